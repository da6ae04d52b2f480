/*
 * Drives the live programme screen: a zeetag list whose header holds a showtime programme zone and
 * a spot-sync ad slot. onAttach takes the host activity as the consumer and reads its zeetag
 * manager. onCreateView builds the views once and reuses them. onStart registers this fragment
 * with the zeetag and ad managers and pushes the current programme through onProgrammeUpdated,
 * which refreshes the header time and requests the showtime config once. That config, when it
 * arrives, decides from the mode whether the programme zone and ads are shown, and releases any ad
 * held back while it was missing. A handler on the fragment's thread carries two delayed actions:
 * re-reading the current ad and re-rendering the header time.
 */
package com.beldetro.android.caa.ui.programme.live;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.TimeReference;
import com.beldetro.android.caa.showtime.ShowtimeManager;
import com.beldetro.android.caa.showtime.model.ShowtimeConfig;
import com.beldetro.android.caa.showtime.model.ShowtimeSkin;
import com.beldetro.android.caa.ui.programme.latestzeetag.LatestZeetagFragment;
import com.beldetro.android.caa.ui.programme.show.ProgrammeFragment;
import com.beldetro.android.caa.ui.programme.show.ZeetagsTracker;
import com.beldetro.android.caa.utils.DateFormatter;
import com.beldetro.android.caa.utils.Logger;
import com.beldetro.android.caa.utils.TimeUtils;
import com.beldetro.android.caa.zeetags.SpotSynchManager;
import com.beldetro.android.caa.zeetags.ZeetagItem;
import com.beldetro.android.caa.zeetags.ZeetagManager;

import data.DataSource;

import epg.Epg;
import epg.EpgProgramme;

import images.ZeeNetworkImageView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Fragment to show the live programme screen, containing a {@link ZeetagsTracker} and zeetaglists.
 * Consumers should implement {@link ProgrammeLiveFragment.LiveFragmentConsumer}
 */
public class ProgrammeLiveFragment extends ProgrammeFragment implements ZeetagManager.ZeetagsListener,
        ShowtimeManager.LoadShowtimeConfigCallback, DataSource.DataListener, SpotSynchManager.AdLifeCycleListener,
        Handler.Callback {

    private static final String TAG = ProgrammeLiveFragment.class.getSimpleName();
    /**
     * Tracking-related log lines are written under the tracker's class name instead of this
     * fragment's.
     */
    private static final String TAG_TRACKER = ZeetagsTracker.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Message ids handled in handleMessage: the first re-reads the current spot-sync ad, the
     * second re-renders the header time text.
     */
    private static final int MSG_ID_SYNC_AD = 1;
    private static final int MSG_ID_REFRESH_TIME = 2;

    private View mViewRootLayout;
    private ZeeNetworkImageView mImageViewBg;
    private TolerantListView mZeetagsListView;
    private ZeetagsAdapter mZeetagsAdapter;

    private ZeetagsTracker mZeetagsTracker;
    private ProgrammeLiveHeaderWrapper mViewHeader;

    private boolean mIsAttached;
    private View mProgressLayout;
    private View mViewAlphaBg;
    private View mViewNoZeetagsLayout;
    private EpgProgramme mLiveProgramme;
    private Activity mActivity;
    private boolean mViewCreated;
    private ShowtimeConfig mConfig;
    private String mBroadcastEventId;
    private boolean mIsFirstZeetagsLoad;
    private boolean mIsShowtimeLoaded;
    private ZeetagManager mZeetagManager;

    private boolean mShowtimeConfigReceived;
    private ZeetagItem mPendingAd;
    /**
     * The fragment itself is the handler callback, so posted messages end up in handleMessage on
     * the thread that created the fragment.
     */
    private final Handler handler = new Handler(this);
    private TextView mTextTime;

    /**
     * Set only to true, from mMode, once the showtime config arrives; they stay false before that.
     */
    boolean mWantProgrammeZone = false;
    boolean mWantAds = false;
    boolean mWantZeetags = false;
    /**
     * Read in onGotShowtimeConfig, so setMode has to be called before the config is delivered.
     */
    private ShowtimeMode mMode = ShowtimeMode.ALL;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mIsAttached = true;
        mActivity = activity;

        // Fails fast when the host does not implement the consumer contract, because most
        // callbacks here call the consumer.
        if (activity instanceof LiveFragmentConsumer) {
            mConsumer = (LiveFragmentConsumer) activity;
        } else {
            throw new IllegalStateException("The parent activity for ProgrammeLiveFragment wasn't a " +
                    "LiveFragmentConsumer!");
        }

        // May be null; onStart, onStop and setSyncAd each check for null before using it.
        mZeetagManager = mConsumer.getZeetagManager();
        if (mZeetagManager == null) {
            Logger.w(TAG, "zeetag manager is null");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mIsAttached = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mViewCreated = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The root view is inflated once and kept across onDestroyView, so the list, adapter,
        // tracker and header survive view recreation; on later calls it is detached from its old
        // parent, since a view can only have one parent.
        if (mViewRootLayout == null) {

            mViewRootLayout = inflateRootView(inflater);

            mImageViewBg = (ZeeNetworkImageView) mViewRootLayout.findViewById(R.id.programme_live_bg);
            if (mImageViewBg != null) {
                mImageViewBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            mViewAlphaBg = mViewRootLayout.findViewById(R.id.programme_live_alpha_background);

            mZeetagsListView = (TolerantListView) mViewRootLayout.findViewById(R.id.programme_live_zeetagslist);
            mZeetagsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                    // Visible zeetags are tracked only when scrolling comes to rest, not on every
                    // scroll step.
                    if (SCROLL_STATE_IDLE == scrollState) {
                        Log.v(TAG_TRACKER, "trackVisibleZeetags from onScrollStateChanged");
                        mZeetagsTracker.trackVisibleZeetags();
                    }
                }

                @Override
                public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                        int totalItemCount) {

                }
            });

            mTextTime = (TextView) mViewRootLayout.findViewById(R.id.programme_live_header_time);

            // The header may come from the layout; if the layout has none, one is built in code
            // and added as a list header.
            mViewHeader = (ProgrammeLiveHeaderWrapper) mViewRootLayout.findViewById(R.id.programme_live_header);
            if (mViewHeader == null) {
                mViewHeader = new ProgrammeLiveHeaderWrapper(mActivity);
                mZeetagsListView.addHeaderView(mViewHeader);
            }
            // Both header parts start hidden; the showtime config or an ad makes them visible
            // later.
            mViewHeader.setShowTimeVisibility(View.GONE);
            mViewHeader.setSpotSyncAdVisibility(View.GONE);

            mZeetagsAdapter = new ZeetagsAdapter(mActivity);
            mZeetagsAdapter.setRemoveDuplicates(true);
            mZeetagsAdapter.setUnfurlingAllowed(true);
            mZeetagsListView.setAdapter(mZeetagsAdapter);
            // The adapter also serves as the list's pausable.
            mZeetagsListView.setPausable(mZeetagsAdapter);

            // The tracker is given the header's showtime view as well as the list and adapter.
            mZeetagsTracker = new ZeetagsTracker(mZeetagsListView, mZeetagsAdapter, mViewHeader.showTimeView);

            mProgressLayout = mViewRootLayout.findViewById(R.id.loading_spinner);
            mViewNoZeetagsLayout = mViewRootLayout.findViewById(R.id.programme_live_empty);
            // Makes the next zeetag batch fade in and be added all at once in onGotZeetags.
            mIsFirstZeetagsLoad = true;

        } else {
            if (mViewRootLayout.getParent() != null) {
                ((ViewManager) mViewRootLayout.getParent()).removeView(mViewRootLayout);
            }
        }

        mViewCreated = true;
        // A config that arrived before the view existed was stored in mConfig and is replayed
        // here; on view recreation, a config already kept for the programme zone is re-applied the
        // same way.
        if (mConfig != null) {
            onGotShowtimeConfig(mBroadcastEventId, mConfig);
        }

        return mViewRootLayout;
    }

    @Override
    public void onStart() {
        // Unless the consumer reports that it is restarting, the latest-zeetag fragment tracks its
        // current zeetag out and resets its last-shown time before this fragment starts.
        LatestZeetagFragment latestZeetagFragment = mConsumer.getLatestZeetagFragment();
        if (latestZeetagFragment != null && !mConsumer.isRestarting()) {
            latestZeetagFragment.trackCurrentZeetagOut();
            latestZeetagFragment.resetGaLastTimeShown();
        }

        super.onStart();
        if (mZeetagManager != null) {
            mZeetagManager.addListener(this);
            SpotSynchManager adManager = mZeetagManager.getSyncAdsManager();
            if (adManager != null) {
                // The ad manager is bound and listened to here; onStop removes only the listener.
                adManager.bind(this);
                adManager.addListener(this);
            }
        }

        // Pushing the current programme right away fills the header and starts the showtime load
        // without waiting for the next programme update.
        EpgProgramme programme = mConsumer.getProgramme();
        if (programme != null) {
            onProgrammeUpdated(programme);
        }

        mZeetagsAdapter.start();

    }

    /**
     * Protected so a subclass can supply another layout; inflated with no parent because
     * onCreateView returns it for attachment.
     */
    protected View inflateRootView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.programme_live, null);
    }

    /**
     * Call before any of the onX methods on the fragment to specify which items to load.
     */
    public void setMode(ShowtimeMode mode) {
        mMode = mode;
    }

    /**
     * Fills the header time text from the state of the EpgProgramme and schedules the next refresh
     * of it when the state is due to change.
     *
     * @param programme the programme to render
     */
    private void setHeaderTime(EpgProgramme programme) {
        // The first matching branch wins: paused, finished, on now, starting today, or within the
        // 7-day EPG. Example: start 20:00 with the reference clock at 19:30 gives 1,800,000 ms, so
        // the refresh fires at the start time, and the on-air branch then schedules the next
        // refresh for the end time. If no branch matches, the text is set to null and no refresh
        // is scheduled.
        String s = null;
        boolean hasProgrammeFinished = false;
        long refreshInterval = 0L;

        TimeReference timeReference = mConsumer.getTimeReference();
        if (mConsumer.getTimeReference().isPaused()) {
            s = mActivity.getString(R.string.programme_live_header_time_paused);

        } else if (TimeUtils.hasProgrammeFinished(programme)) {
            hasProgrammeFinished = true;

        } else if (TimeUtils.isProgrammeOnNow(programme, timeReference)) {
            s = mActivity.getString(R.string.programme_live_header_time_on_air);
            refreshInterval = programme.getEndTime() - timeReference.getCurrentTimeMillis();

        } else if (TimeUtils.isStartingToday(programme)) {
            String date = DateFormatter.getInstance().formatTime(programme.getStartTime(), "h:mma");
            // The localized string carries a {time} placeholder that receives the formatted start
            // time.
            s = mActivity.getString(R.string.programme_live_header_time_starts_at).replace("{time}", date);
            refreshInterval = programme.getStartTime() - timeReference.getCurrentTimeMillis();

        } else if (Epg.isIn7DayEPG(programme.getStartTime(), programme.getEndTime())) {
            String date = DateFormatter.getInstance().formatTime(programme.getStartTime(), "EEE h:mma");
            s = mActivity.getString(R.string.programme_live_header_time_starts).replace("{time}", date);
            refreshInterval = programme.getStartTime() - timeReference.getCurrentTimeMillis();
        }

        if (mTextTime != null) {
            if (!hasProgrammeFinished) {
                mTextTime.setText(s);
            } else {
                // A finished programme hides the time line instead of showing text.
                mTextTime.setVisibility(View.GONE);
            }
        }

        // Only positive intervals are scheduled, so paused, finished or already-passed times set
        // no refresh.
        if (refreshInterval > 0) {
            handler.sendEmptyMessageDelayed(MSG_ID_REFRESH_TIME, refreshInterval);
        }
    }

    @Override
    public void onProgrammeUpdated(EpgProgramme programme) {
        // Updates are ignored while detached, because the header time uses the activity and
        // consumer.
        if (!mIsAttached) {
            return;
        }

        if (mIsFirstZeetagsLoad) {
            setEmptyViewVisibility(View.GONE);
        }

        if ( mTextTime != null) {
            setHeaderTime(programme);
        }

        // A different broadcast event resets the list: the adapter is cleared, stopped, retargeted
        // and restarted, the next batch is flagged to fade in, and the old programme zone is
        // hidden.
        if (mLiveProgramme != null
                && !programme.getBroadcastEventId().equals(mLiveProgramme.getBroadcastEventId())) {
            mZeetagsAdapter.clear();
            mZeetagsAdapter.stop();
            mZeetagsAdapter.setProgramme(programme);
            mZeetagsAdapter.start();
            mZeetagsListView.invalidate();
            mIsFirstZeetagsLoad = true;

            mViewHeader.setShowTimeVisibility(View.GONE);
        }

        mLiveProgramme = programme;

        // The showtime config is requested once per fragment instance; later programme changes do
        // not request it again.
        if (!mIsShowtimeLoaded) {
            ShowtimeManager instance = BeldetroApplication.get(ShowtimeManager.class);
            instance.load(programme, this, mConsumer.getOpenboxParams(), mConsumer.getPreviewCode());
            mIsShowtimeLoaded = true;
        }

    }

    private void showNoZeetagsView() {
        setEmptyViewVisibility(View.VISIBLE);
        // The list shrinks to wrap its content so the empty layout can show; onGotZeetags restores
        // full height.
        mZeetagsListView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    private void setEmptyViewVisibility(int visibility) {
        // The empty layout stays hidden whenever the showtime view is visible, whatever visibility
        // is asked for.
        if (mViewHeader.isShowTimeShowing()) {
            mViewNoZeetagsLayout.setVisibility(View.GONE);
        } else {
            mViewNoZeetagsLayout.setVisibility(visibility);
        }
    }

    @Override
    public synchronized void onGotShowtimeConfig(String broadcastEventId, ShowtimeConfig config) {

        if (config == null) {
            return;
        }

        // Before the view exists the config is only stored; mShowtimeConfigReceived stays false,
        // so arriving ads keep waiting in mPendingAd.
        if (!mViewCreated) {
            mConfig = config;
            return;
        }

        mShowtimeConfigReceived = true;

        // ALL falls through to set both flags, NO_PROGRAMME_ZONE sets only ads, and
        // PROGRAMME_ZONE_ONLY sets only the programme zone.
        switch (mMode) {
            case NO_PROGRAMME_ZONE:
                mWantAds = true;
                break;
            case ALL:
                mWantAds = true;
            case PROGRAMME_ZONE_ONLY:
                mWantProgrammeZone = true;
                break;
        }

        if (mWantProgrammeZone) {
            mConfig = config;
            mBroadcastEventId = broadcastEventId;
            if (mViewRootLayout != null) {
                // The zone is loaded only when it has a URL; loading it also hides the spinner and
                // the empty layout.
                if (config.getProgrammeZone() != null && config.getProgrammeZone().getUrl() != null) {
                    mViewHeader.loadShowTime(config.getProgrammeZone(), mConsumer.getProgramme());
                    mProgressLayout.setVisibility(View.GONE);
                    setEmptyViewVisibility(View.GONE);
                } else {
                    mViewHeader.setShowTimeVisibility(View.GONE);
                }
            }
        }

        // An ad that arrived before the config is shown now that ads are known to be wanted.
        if (mWantAds && mPendingAd != null) {
            displaySpotSynchAd(mPendingAd);
        }

        ShowtimeSkin skin = config.getSkin();
        if (skin != null) {
            if (mImageViewBg != null) {
                String bgUrl = skin.getMobileBackgroundImage();
                if (bgUrl != null) {
                    mImageViewBg.setImageUrl(bgUrl);
                }
            }

            setBgAlpha(skin.getRightColumnBackgroundOpacity());
        }
    }

    private void setBgAlpha(float alpha) {
        // The overlay's alpha is animated only when it differs from the skin's opacity.
        if (mViewAlphaBg != null && alpha != mViewAlphaBg.getAlpha()) {
            mViewAlphaBg.animate().alpha(alpha);
        }
    }

    @Override
    public void onGotZeetags(List<ZeetagItem> zeetags) {
        mProgressLayout.setVisibility(View.GONE);
        setEmptyViewVisibility(View.GONE);

        // The first batch fades the list in, is added all at once, and is tracked when the
        // animation ends so visible items are measured after they appear.
        if (mIsFirstZeetagsLoad) {
            Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.tab_fade_in);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Log.v(TAG_TRACKER, "trackVisibleZeetags from onGotZeetags.isFirstZeetagsLoad");
                    mZeetagsTracker.trackVisibleZeetags();
                }
            });

            mZeetagsListView.startAnimation(animation);
            mZeetagsAdapter.addInstantly(zeetags);

            mIsFirstZeetagsLoad = false;
        } else {
            // Later batches are sorted by descending offset, e.g. offsets 30, 90, 60 become 90,
            // 60, 30, then added gradually and tracked at once.
            Collections.sort(zeetags, new Comparator<ZeetagItem>() {

                @Override
                public int compare(ZeetagItem lhs, ZeetagItem rhs) {
                    return rhs.getOffsetSeconds() - lhs.getOffsetSeconds();
                }
            });
            mZeetagsAdapter.addGradually(zeetags);
            Log.v(TAG_TRACKER, "trackVisibleZeetags from onGotZeetags.else");
            mZeetagsTracker.trackVisibleZeetags();
        }

        mZeetagsListView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public void onNoZeetags() {
        // An empty result and an error are handled alike; clearing the flag makes a later batch be
        // added gradually.
        mIsFirstZeetagsLoad = false;
        mProgressLayout.setVisibility(View.GONE);
        showNoZeetagsView();
    }

    @Override
    public void onZeetagsError() {
        mIsFirstZeetagsLoad = false;
        mProgressLayout.setVisibility(View.GONE);
        showNoZeetagsView();
    }

    @Override
    public void onPause() {
        super.onPause();
        mViewHeader.onPause();
        // Tracked zeetags are handed to the tracker's GA send on every pause.
        mZeetagsTracker.sendZeetagsToGA();
    }

    @Override
    public void onResume() {
        super.onResume();
        mViewHeader.onResume();
        // The current ad is re-read on resume, so the slot reflects whatever the ad manager holds
        // now.
        setSyncAd();
    }

    @Override
    public void onStop() {
        // The ad slot is hidden and this fragment stops listening; pending header-time refreshes
        // are dropped after the adapter stops.
        mViewHeader.setSpotSyncAdVisibility(View.GONE);
        if (mZeetagManager != null) {
            mZeetagManager.removeListener(this);
            if (mZeetagManager.getSyncAdsManager() != null) {
                mZeetagManager.getSyncAdsManager().removeListener(this);
            }
        }
        super.onStop();

        mZeetagsAdapter.stop();
        handler.removeMessages(MSG_ID_REFRESH_TIME);
    }

    @Override
    public boolean onDataChanged() {
        // A data change asks for a new ad only when the slot exists and no ad is visible, so a
        // running ad is not replaced; the work is posted through the handler.
        if (mViewHeader.isSpotSyncViewAvailable() && !isAdInProgress()) {
            handler.sendEmptyMessage(MSG_ID_SYNC_AD);
        }
        return true;
    }

    @Override
    public boolean handleMessage(Message message) {
        // Unknown message ids return false so the handler's default handling can run.
        boolean consumed = true;
        switch (message.what) {
            case MSG_ID_SYNC_AD:
                setSyncAd();
                break;
            case MSG_ID_REFRESH_TIME:
                if (mTextTime != null) {
                    setHeaderTime(mLiveProgramme);
                }
                break;
            default:
                consumed = false;
        }
        return consumed;
    }

    private boolean isAdInProgress() {
        // An ad counts as in progress while the ad slot is visible.
        return mViewHeader.isSpotSyncAdVisible();
    }

    public void hideSpotSyncView() {
        mViewHeader.setSpotSyncAdVisibility(View.GONE);
        // Hiding the ad lets list items unfurl again.
        mZeetagsAdapter.setUnfurlingAllowed(true);
    }

    private void setSyncAd() {
        if (mZeetagManager != null && mZeetagManager.getSyncAdsManager() != null) {
            SpotSynchManager adManager = mZeetagManager.getSyncAdsManager();
            // The returned ad is removed from the list so it does not appear in both the list and
            // the header; no ad hides the slot.
            ZeetagItem ad = adManager.getAndConditionallyRunAd();
            if (ad != null) {
                mZeetagsAdapter.remove(ad);
            }
            if (ad != null) {
                displaySpotSynchAd(ad);
            } else {
                hideSpotSyncView();
            }
        }
    }

    private synchronized void displaySpotSynchAd(ZeetagItem ad) {
        // Until the showtime config arrives the ad is kept to be shown later; after it, the ad is
        // shown in the header when ads are wanted, and unfurling in the list waits until it is gone.
        if (!mShowtimeConfigReceived) {
            // A later ad overwrites an earlier pending one; with the config received but ads not
            // wanted, the ad is neither shown nor kept.
            mPendingAd = ad;
        } else if (mWantAds) {
            mPendingAd = null;
            mViewHeader.setSpotSyncAd(ad, mConsumer.getProgramme());
            mZeetagsAdapter.setUnfurlingAllowed(false);
        }
    }

    @Override
    public void onAdStarted(ZeetagItem ad) {
        displaySpotSynchAd(ad);

    }

    @Override
    public void onAdFinished(ZeetagItem ad) {
        // When an ad finishes, the manager is asked again; it may give the next ad or none, which
        // hides the slot.
        setSyncAd();
    }

    @Override
    public boolean supportsLatestZeetagFragment() {
        return true;
    }

    @Override
    public void deleteZeetag(ZeetagItem target) {
        mZeetagsAdapter.remove(target);
    }

    /**
     * Contract the host activity must implement; onAttach checks for it.
     */
    public interface LiveFragmentConsumer {

        ZeetagManager getZeetagManager();

        LatestZeetagFragment getLatestZeetagFragment();

        boolean isRestarting();

        String getOpenboxParams();

        String getPreviewCode();

        EpgProgramme getProgramme();

        TimeReference getTimeReference();
    }

    /**
     * Selects which parts of the showtime config are used; applied when the config arrives.
     */
    public enum ShowtimeMode {
        ALL,
        NO_PROGRAMME_ZONE,
        PROGRAMME_ZONE_ONLY, // no adz
    }
}
