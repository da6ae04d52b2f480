/*
 * Tracks what a list of zeetags shows the user and sends it to analytics. trackVisibleZeetags maps
 * the list's visible rows to adapter items. For each item it keeps a show count, the on-screen
 * time and the time it was last shown, and it fires any third-party impression URLs once per item
 * in one background task. It runs when the showtime web page finishes loading and when the adapter
 * reports a furl, since the constructor registers this tracker with both. sendZeetagsToGA adds the
 * pending on-screen time, sends every item with a nonzero count and duration as ZEETAGS_SHOWN
 * events in chunks of CHUNK_SIZE, and then resets the stats of all items.
 */
package com.beldetro.android.caa.ui.programme.show;

import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebView;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.ui.openbox.ZeeWebView;
import com.beldetro.android.caa.ui.programme.live.ShowtimeView;
import com.beldetro.android.caa.ui.programme.live.TolerantListView;
import com.beldetro.android.caa.ui.programme.live.ZeetagTrackingTask;
import com.beldetro.android.caa.ui.programme.live.ZeetagsAdapter;
import com.beldetro.android.caa.utils.collections.Lists;
import com.beldetro.android.caa.utils.collections.Maps;
import com.beldetro.android.caa.zeetags.ZeetagItem;

import java.util.List;
import java.util.Map;

import tracking.easytracker.beldetro.EasyTracker;

public class ZeetagsTracker implements ZeetagsAdapter.FurlListener, ZeeWebView.ZeeWebViewListener {

    private final static String TAG = ZeetagsTracker.class.getSimpleName();

    /**
     * The largest number of zeetags put into one ZEETAGS_SHOWN event.
     */
    private final static int CHUNK_SIZE = 5;

    private TolerantListView zeetagsListView;

    private ZeetagsAdapter zeetagsAdapter;

    private EasyTracker easyTracker;

    public ZeetagsTracker(TolerantListView listView, ZeetagsAdapter adapter, ShowtimeView showtimeView) {
        zeetagsListView = listView;
        zeetagsAdapter = adapter;
        // The constructor wires this tracker in as the adapter's furl listener and the showtime
        // view's tracker, so both start calling it straight away.
        zeetagsAdapter.setFurlListener(this);
        showtimeView.setTracker(this);
        easyTracker = BeldetroApplication.get(EasyTracker.class);
    }

    /**
     * Start or stop the duration timer depending on the Zeetag view visibility
     */
    public void trackVisibleZeetags() {
        if (zeetagsAdapter.getCount() == 0) return;
        // List positions include header rows, so the header count is subtracted to get adapter
        // indices, e.g. a first visible position of 2 with 1 header gives adapter index 1.
        int first = zeetagsListView.getFirstVisiblePosition() - zeetagsListView.getHeaderViewsCount();
        int last = zeetagsListView.getLastVisiblePosition() - zeetagsListView.getHeaderViewsCount();

        // While a header is on screen the index goes negative, so both ends are clamped to the
        // first item.
        if (first < 0) {
            first = 0;
        }
        if (last < 0) {
            last = 0;
        }

        Log.v(TAG, "tracking " + ((ZeetagItem) zeetagsAdapter.getItem(first)).getTitle() + " to " +
                ((ZeetagItem) zeetagsAdapter.getItem(last)).getTitle());

        List<ZeetagItem> allZeetags = zeetagsAdapter.getAllItems();
        List<ZeetagItem> visibleZeetags =  zeetagsAdapter.getItems(first, last + 1);

        List<String> zeetagThirdPartyTrackers = null;

        long now = System.currentTimeMillis();
        for (ZeetagItem zeetag:allZeetags) {
            // The visible-range check uses List.contains, so it depends on how ZeetagItem defines
            // equality.
            if (visibleZeetags.contains(zeetag)) {
                // Increase count & start timer if not already counted/started
                if (!zeetag.isGaCountIncremented()) {
                    zeetag.incrementGaCount();
                    zeetag.setIsGaIncremented(true);
                }
                long lastTimeShown = zeetag.getGaLastTimeShown();
                // On-screen time grows in slices between calls, e.g. last shown at 1,000 ms and
                // now at 4,000 ms adds 3,000 ms and moves the mark to 4,000. A mark of 0 means
                // there is no open slice, so nothing is added.
                if (lastTimeShown > 0) {
                    zeetag.incrementGaDuration(now - lastTimeShown);
                }
                zeetag.setGaLastTimeShown(now);
                zeetag.setIsGaOffScreenDurationTracked(false);
                // Impression URLs from every newly visible item are gathered into one list, and
                // the sent flag makes sure each item's trackers fire at most once.
                if (!zeetag.isThirdPartyTrackingEventSent()) {
                    List<String> impressionTrackers = zeetag.getImpressionTrackers();
                    if (impressionTrackers != null) {
                        if (zeetagThirdPartyTrackers == null) {
                            zeetagThirdPartyTrackers = Lists.newArrayList();
                        }
                        zeetagThirdPartyTrackers.addAll(impressionTrackers);
                        zeetag.setIsThirdPartyTrackingEventSent(true);
                    }
                }
            }
            else {
                // Not visible, assume it wasn't in the list at some point so we can
                // count it again
                zeetag.setIsGaIncremented(false);
                long lastTimeShown = zeetag.getGaLastTimeShown();
                // The time up to leaving the screen is added once. The flag and the zeroed mark
                // stop later off-screen calls from adding more until the item is shown again.
                if (!zeetag.isGaOffScreenDurationTracked() && lastTimeShown > 0) {
                    zeetag.incrementGaDuration(now - lastTimeShown);
                    zeetag.setIsGaOffScreenDurationTracked(true);
                    zeetag.setGaLastTimeShown(0);
                }
            }
        }

        if (zeetagThirdPartyTrackers != null) {
            // At most one tracking task is started per call, carrying all the URLs gathered above;
            // none is started when no item had trackers to send.
            new ZeetagTrackingTask().execute(zeetagThirdPartyTrackers);
        }
    }

    /**
     * Uses the same visible-range mapping as trackVisibleZeetags. Items still on screen get their
     * open time slice added, but their mark is not moved, so the reset after sending decides where
     * the next count starts.
     */
    public void sendZeetagsToGA() {
        if (zeetagsAdapter.getCount() == 0) return;
        int first = zeetagsListView.getFirstVisiblePosition() - zeetagsListView.getHeaderViewsCount();
        int last = zeetagsListView.getLastVisiblePosition() - zeetagsListView.getHeaderViewsCount();

        if (first < 0) {
            first = 0;
        }
        if (last < 0) {
            last = 0;
        }

        Log.v(TAG, "---------------------");
        Log.v(TAG, "ProgrammeLive GA sender kicked off");

        List<ZeetagItem> toBeTracked = Lists.newArrayList();
        List<ZeetagItem> allZeetags = zeetagsAdapter.getAllItems();
        List<ZeetagItem> visibleZeetags =  zeetagsAdapter.getItems(first, last + 1);

        long now = System.currentTimeMillis();
        for (ZeetagItem zeetag:allZeetags) {
            if (visibleZeetags.contains(zeetag)) {
                long lastTimeShown = zeetag.getGaLastTimeShown();
                if (lastTimeShown > 0) {
                    zeetag.incrementGaDuration(now - lastTimeShown);
                }
            }

            // If duration or count is 0, skip this
            if(zeetag.getGaCount() > 0 && zeetag.getGaDuration() > 0) {
                // Integer division truncates the log value, e.g. 4,500 ms is logged as 4s.
                Log.v(TAG, zeetag.getTitle() + " " + zeetag.getGaCount() + " " + (zeetag.getGaDuration() / 1000L) +"s");
                toBeTracked.add(zeetag);
            }
        }

        int lenToBeTracked = toBeTracked.size();
        Log.v(TAG, "Tracked " + lenToBeTracked + " zeetags");
        // Stats are reset only when something was sent; when nothing qualifies, the partial counts
        // and durations are kept for the next call.
        if (lenToBeTracked > 0) {
            batchAndSend(toBeTracked);

            for (ZeetagItem zeetag:allZeetags) {
                // Every item is reset, including those skipped for a zero count or duration.
                zeetag.resetGaStats(true);
            }
        }
        else {
            Log.v(TAG, "// NOTHING TO TRACK \\\\");
        }

        Log.v(TAG, "---------------------");
    }
    
    /**
     * Builds the event payload: one map whose "items" key holds the getGaMap(false) map of each
     * zeetag in the chunk, in list order.
     */
    private Map<String, Object> createGALabel(List<ZeetagItem> zeetags) {
        Map<String, Object> gaParams = Maps.newHashMap();
        List<Map<String, Object>> zeetagDetails = Lists.newArrayList();
        for(ZeetagItem item : zeetags) {
            zeetagDetails.add(item.getGaMap(false));
        }
        gaParams.put("items", zeetagDetails);
        return gaParams;
    }

    private void batchAndSend(List<ZeetagItem> toBeTracked) {
        // One ZEETAGS_SHOWN event is sent per sub-list that Lists.partition returns for
        // CHUNK_SIZE.
        List<List<ZeetagItem>> toBeSent = Lists.partition(toBeTracked, CHUNK_SIZE);

        for(List<ZeetagItem> item : toBeSent) {
            easyTracker.trackEvent(EasyTracker.GaEvent.ZEETAGS_SHOWN, createGALabel(item));
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // A finished page load in the showtime view can change what the list shows, so the visible
        // items are re-tracked.
        Log.v(TAG, "trackVisibleZeetags from ShowtimeView.onPageFinished");
        trackVisibleZeetags();
    }

    @Override
    public void onFurl() {
        Log.v(TAG, "trackVisibleZeetags from onFurl");
        trackVisibleZeetags();
    }
}
