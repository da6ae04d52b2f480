/*
 * Counts how often each tracked list item comes into view and reports the counts as one analytics
 * event. Callers register row views by id through putView, and resume starts a main-thread poll,
 * repeated every second, that compares each view's screen rectangle with the parent's. An id's
 * count rises on each NOT_VISIBLE to VISIBLE change. pause stops the poll and marks visible items
 * NOT_VISIBLE, and sendTrackingAndResetSeenCount and clear expect the poll to be paused first.
 * Views change as rows are recycled, while per-id info and counts survive until clear.
 */
package tracking.impressiontracker;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.utils.collections.Maps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import tracking.easytracker.beldetro.EasyTracker;

public class ImpressionTrackerManager<T extends ImpressionTrackerPayload> {

    private static final String TAG = ImpressionTrackerManager.class.getSimpleName();
    /**
     * Left on, so every putView, pause, resume and state change is written to the verbose log.
     */
    private static final boolean DEBUG = true;

    enum ViewState {
        VISIBLE, NOT_VISIBLE
    }

    private final Handler mHandler;
    private final EasyTracker mEasyTracker;
    /**
     * Current view for each id; a view sits under at most one id because putView unbinds it first.
     */
    private final Map<String, View> mViewsById;
    private final Map<String, ImpressionTrackerViewInfo<T>> mInfoById;
    private boolean mIsRunning = false;
    /**
     * Must be set before resume, since every poll measures views against this parent's bounds.
     */
    private ViewGroup mParentView;

    /**
     * One poll pass, for example: an item scrolled off (NOT_VISIBLE) and then back into the
     * parent's bounds goes to VISIBLE and its count rises by one, while VISIBLE to NOT_VISIBLE
     * only records the state.
     */
    private final Runnable mImpressionCounterRunnable = new Runnable() {
        @Override
        public void run() {
            Set<Map.Entry<String, View>> itemViewIdEntries = mViewsById.entrySet();
            for (Map.Entry<String, View> viewEntry : itemViewIdEntries) {
                ImpressionTrackerViewInfo<T> viewData = mInfoById.get(viewEntry.getKey());
                if (viewData != null) {
                    ViewState prevItemViewState = viewData.viewState;
                    ViewState currItemViewState = getViewState(viewEntry.getValue(), mParentView);

                    if (prevItemViewState != currItemViewState) {
                        if (DEBUG)
                            Log.v(TAG, "id: " + viewEntry.getKey() + " changed state to " + currItemViewState.name() + " " + Integer.toHexString(System.identityHashCode(viewEntry.getValue())));
                        if (prevItemViewState == ViewState.NOT_VISIBLE) viewData.seenCount++;
                        viewData.viewState = currItemViewState;
                    }
                } else {
                    // A view with no info fails only in debug mode; otherwise it is skipped.
                    if (BeldetroApplication.get(AppPreferences.class).isDebugMode()) {
                        throw new IllegalStateException("The " + ImpressionTrackerManager.class.getSimpleName() + " polling views has found a view without data!");
                    }
                }
            }

            // Make sure that the previous runnable is removed from the looper queue.
            mHandler.removeCallbacks(this);

            // resume posts the runnable again each time, so the removal above drops any extra
            // queued copy and only one one-second chain keeps running; after pause the chain ends
            // here.
            if (mIsRunning) {
                // Repeat with a one second pace
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    public ImpressionTrackerManager(Context context) {
        mHandler = new Handler(context.getMainLooper());
        mEasyTracker = BeldetroApplication.get(EasyTracker.class);
        mViewsById = new HashMap<String, View>();
        mInfoById = new HashMap<String, ImpressionTrackerViewInfo<T>>();
    }

    public void setParentView(ViewGroup parentView) {
        this.mParentView = parentView;
    }

    /**
     * Binds a row view to an id. A recycled view is first removed from every id it held, so the
     * poll never reports it for its old row. Info is created only for a new id, so a repeated id
     * keeps its first payload and its count.
     */
    public void putView(View view, String id, T payload) {
        if (DEBUG) Log.v(TAG, "putView() id: " + id);

        // Remove this view from any id it was previously stored under
        while (mViewsById.values().remove(view));

        mViewsById.put(id, view);

        if (!mInfoById.containsKey(id)) {
            mInfoById.put(id, new ImpressionTrackerViewInfo<T>(id, payload));
        }
    }

    public void resume() {
        if (DEBUG) Log.v(TAG, "resume()");
        mIsRunning = true;
        mHandler.post(mImpressionCounterRunnable);
    }

    public void pause() {
        if (DEBUG) Log.v(TAG, "pause()");
        mIsRunning = false;

        // Resetting VISIBLE items makes an item still on screen after resume count once more: a
        // count of 1 before pause becomes 2 on the first poll after resume.
        Set<Map.Entry<String, View>> viewEntries = mViewsById.entrySet();
        for (Map.Entry<String, View> viewEntry : viewEntries) {
            ImpressionTrackerViewInfo<T> info = mInfoById.get(viewEntry.getKey());
            if (info != null) {
                // Set this view to not visible so it can be increased when it gets back to visible
                if (info.viewState == ViewState.VISIBLE) {
                    if (DEBUG) Log.v(TAG, "-- id: " + viewEntry.getKey() + " was visible, setting it back to Not_Visible " + Integer.toHexString(System.identityHashCode(viewEntry.getValue())));
                    info.viewState = ViewState.NOT_VISIBLE;
                }
            } else {
                if (BeldetroApplication.get(AppPreferences.class).isDebugMode()) {
                    throw new IllegalStateException("The " + ImpressionTrackerManager.class.getSimpleName() + " pause has found a view without data!");
                }
            }
        }

        // Drops the queued pass so no further polling runs until resume.
        mHandler.removeCallbacks(mImpressionCounterRunnable);
    }

    public boolean isRunning() {
        return mIsRunning;
    }

    public void sendTrackingAndResetSeenCount() {
        if (DEBUG) Log.v(TAG, "sendTrackingAndResetSeenCount");

        // The running check throws only in debug mode; otherwise sending goes ahead while polling.
        if (mIsRunning && BeldetroApplication.get(AppPreferences.class).isDebugMode()) {
            throw new IllegalStateException("The " + ImpressionTrackerManager.class.getSimpleName() + " has to be paused before can return and be reset!");
        }

        // Sends before resetting so the counts still hold their values; only clear removes the
        // ids.
        sendTracking(mInfoById.values());
        resetSeenCountInfo();
    }

    public void clear() {
        if (DEBUG) Log.v(TAG, "clear()");

        if (mIsRunning && BeldetroApplication.get(AppPreferences.class).isDebugMode()) {
            throw new IllegalStateException("The " + ImpressionTrackerManager.class.getSimpleName() + " has to be paused before can be cleared!");
        }

        mViewsById.clear();
        mInfoById.clear();
    }

    private void resetSeenCountInfo() {
        if (DEBUG) Log.v(TAG, "resetSeenCountInfo()");

        Collection<ImpressionTrackerViewInfo<T>> dataList = mInfoById.values();
        for (ImpressionTrackerViewInfo<T> data : dataList) {
            data.seenCount = 0;
        }
    }

    private void sendTracking(Collection<ImpressionTrackerViewInfo<T>> dataList) {
        if (DEBUG) Log.v(TAG, "----------- sendTracking() -----------");

        // Example: three items seen 0, 2 and 1 times give two maps with cnt "2" and "1", sent as
        // one FEATURE_SHOWN event under items; if every count is 0, nothing is sent.
        List<Map<String, String>> itemsTracking = new ArrayList<Map<String, String>>(dataList.size());
        boolean atLeastOneItemSeen = false;
        for (ImpressionTrackerViewInfo<T> data : dataList) {
            int seenCount = data.getSeenCount();
            if (DEBUG) Log.v(TAG, "id: " + data.getId() + ", seen count:  " + seenCount);
            if (seenCount > 0) {
                atLeastOneItemSeen = true;
                Map<String, String> trackingInfo = data.getPayload().getValues();
                trackingInfo.put("cnt", String.valueOf(seenCount));
                itemsTracking.add(trackingInfo);
            }
        }
        if (atLeastOneItemSeen) {
            Map<String, Object> gaParams = Maps.newHashMap();
            gaParams.put("items", itemsTracking);
            mEasyTracker.trackEvent(EasyTracker.GaEvent.FEATURE_SHOWN, gaParams);
        }

        if (DEBUG) Log.v(TAG, "--------------------------------------");
    }

    private ViewState getViewState(View view, ViewGroup parentView) {

        // get the view rect
        int[] viewScreenLocs = new int[2];
        view.getLocationOnScreen(viewScreenLocs);
        Rect viewRect = new Rect(viewScreenLocs[0], viewScreenLocs[1], viewScreenLocs[0] + view.getWidth(), viewScreenLocs[1] + view.getHeight());

        // parent view rect
        int[] parentScreenLocs = new int[2];
        parentView.getLocationOnScreen(parentScreenLocs);
        Rect parentRect = new Rect(parentScreenLocs[0], parentScreenLocs[1], parentScreenLocs[0] + parentView.getWidth(), parentScreenLocs[1] + parentView.getHeight());

        // Any overlap counts: a 1080x1920 parent at the origin and a view spanning y 1900 to 2100
        // give VISIBLE, while a view of zero width or height is always NOT_VISIBLE.
        return (!viewRect.isEmpty() && (parentRect.contains(viewRect) || parentRect.intersect(viewRect)))
                ? ViewState.VISIBLE : ViewState.NOT_VISIBLE;
    }

}
