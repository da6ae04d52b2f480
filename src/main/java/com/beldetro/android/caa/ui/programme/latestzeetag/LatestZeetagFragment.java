/*
 * Shows a programme's zeetags one at a time in a swipeable card, and swaps in a synced ad card
 * when the ad manager starts an ad. Zeetag batches arrive through onGotZeetags and are
 * deduplicated. Each batch is queued in pendingItems and slid in one per second, newest ending at
 * index 0 of zeetagList. zeetagIndex selects the card on screen, and flings move it. While an ad
 * plays, queued items are parked in mPendingPendingItems and replayed after onAdFinished. Fragment
 * visibility goes through showFragment, gated by dataLoaded, mAdsOnly and the activity. Per-item
 * show counts and on-screen time are accumulated and flushed to analytics on pause.
 */
package com.beldetro.android.caa.ui.programme.latestzeetag;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppGlobals;
import com.beldetro.android.caa.showtime.ShowtimeManager;
import com.beldetro.android.caa.showtime.model.ShowtimeConfig;
import com.beldetro.android.caa.ui.programme.ProgrammeActivity;
import com.beldetro.android.caa.ui.programme.live.AdZeetagView;
import com.beldetro.android.caa.ui.programme.live.ZeetagTrackingTask;
import com.beldetro.android.caa.ui.programme.live.ZeetagView;
import com.beldetro.android.caa.ui.programme.show.ZeetagsTracker;
import com.beldetro.android.caa.ui.shared.TypefaceUtil;
import com.beldetro.android.caa.ui.shared.ZeeFragmentBase;
import com.beldetro.android.caa.utils.collections.Lists;
import com.beldetro.android.caa.utils.collections.Maps;
import com.beldetro.android.caa.zeetags.SpotSynchManager;
import com.beldetro.android.caa.zeetags.ZeetagItem;
import com.beldetro.android.caa.zeetags.ZeetagManager;

import data.DataSource;

import images.ZeeNetworkImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tracking.easytracker.beldetro.EasyTracker;

public class LatestZeetagFragment extends ZeeFragmentBase implements ZeetagManager.ZeetagsListener,
        ShowtimeManager.LoadShowtimeConfigCallback, ZeetagView.ZeetagFlingListener, DataSource.DataListener,
        SpotSynchManager.AdLifeCycleListener {

    /**
     * Drives addNewItemsTask's one-second repeat; callbacks are removed before each restart so
     * only one chain of posts runs at a time.
     */
    private final Handler itemsUpdateHandler = new Handler();

    private FrameLayout zeetagContainer;
    private TextView errorView;

    private static final String TAG = ZeetagsTracker.class.getSimpleName();

    /**
     * Set in onAttach and used by almost every method, so the fragment can only work while
     * attached to a ProgrammeActivity.
     */
    private ProgrammeActivity programmeActivity;
    private ZeeNetworkImageView bg;
    private View fragmentView;

    private Animation animationSlideOutZeetagToLeft;
    private Animation animationSlideOutZeetagToRight;
    private Animation animationSlideInZeetagFromLeft;
    private Animation animationSlideInZeetagFromRight;
    private Animation animationSlideUpZeetag;

    /**
     * True from displayAd with a non-null ad until onAdFinished or a null-ad displayAd; while set,
     * new zeetags are stored but not animated.
     */
    private boolean adBeingShown;
    /**
     * Either a plain ZeetagView or an AdZeetagView; the runtime type is what isCurrentAnAd checks.
     */
    private ZeetagView currentZeetagView;
    private static final boolean DEBUG = false;

    private String mName;
    private boolean mAdsOnly;
    /**
     * Records the last visibility decided by showFragment, even when the transaction was not
     * committed.
     */
    private boolean mShowing;
    private boolean mEnabled;
    /**
     * Stays false until the first zeetag, empty or error-free delivery; showFragment refuses to
     * show before then.
     */
    private boolean dataLoaded;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // With assertions disabled, a non-ProgrammeActivity host instead fails at the cast below
        // with a ClassCastException.
        assert activity instanceof ProgrammeActivity : "LatestZeetagFragment should only be added to an instance of " +
                "ProgrammeActivity";
        programmeActivity = (ProgrammeActivity) activity;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Mirrors the two addListener calls in onCreateView, so callbacks stop reaching views that
        // are no longer on screen.
        programmeActivity.getZeetagManager().removeListener(this);
        programmeActivity.getZeetagManager().getSyncAdsManager().removeListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view and its animations are built once and kept across view recreation. The
        // slide distances therefore use the screen width measured at that first inflate.
        if (fragmentView == null) {
            fragmentView = inflater.inflate(R.layout.programme_latest_zeetags_fragment, null);

            bg = (ZeeNetworkImageView) fragmentView.findViewById(R.id.programme_latest_zeetags_bg);
            bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            zeetagContainer = (FrameLayout) fragmentView.findViewById(R.id.programme_latest_zeetags_container);

            errorView = (TextView) fragmentView.findViewById(R.id.programme_latest_zeetags_error);
            errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    programmeActivity.getZeetagManager().refresh();
                }
            });
            TypefaceUtil.setRobotoMedium(errorView);

            animationSlideOutZeetagToLeft = createAnimationSlideOutZeetagToLeft();
            animationSlideOutZeetagToRight = createAnimationSlideOutZeetagToRight();
            animationSlideInZeetagFromLeft = createAnimationSlideInZeetagFromLeft();
            animationSlideInZeetagFromRight = createAnimationSlideInZeetagFromRight();
            animationSlideUpZeetag = createAnimationSlideUpZeetag();
        } else {
            // A cached view may still be attached to its previous container, and Android rejects
            // adding a view that already has a parent, so it is detached first.
            if (fragmentView.getParent() != null) {
                ((ViewManager) fragmentView.getParent()).removeView(fragmentView);
            }
        }

        // Listeners are registered on the first inflate, and again when the cached view is
        // returned.
        programmeActivity.getZeetagManager().addListener(this);
        programmeActivity.getZeetagManager().getSyncAdsManager().addListener(this);

        return fragmentView;
    }

    private List<ZeetagItem> pendingItems = new ArrayList<ZeetagItem>();

    /**
     * Takes one item per run from the end of pendingItems and slides it in, then reposts itself
     * after 1000 ms until the queue is empty. Batches are prepended, so for a batch [A, B] the
     * task shows B first, then A. That leaves zeetagList as [A, B, ...] in the batch's own order.
     */
    private Runnable addNewItemsTask = new Runnable() {
        @Override
        public void run() {
            if (pendingItems.size() > 0) {
                trackCurrentZeetagOut();
                // The item is only inserted into zeetagList when the slide-out finishes, about 333
                // ms later, well before the next run.
                ZeetagItem newZeetag = pendingItems.remove(pendingItems.size() - 1);
                animateSlideOutZeetagThenSlideNextIn(animationSlideOutZeetagToLeft, animationSlideInZeetagFromRight,
                        newZeetag);
                itemsUpdateHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Holds queued items set aside by displayAd so they are not animated over an ad; onAdFinished
     * moves them back to pendingItems.
     */
    private List<ZeetagItem> mPendingPendingItems = new ArrayList<ZeetagItem>();

    @Override
    public void onGotZeetags(List<ZeetagItem> zeetags) {
        // In ads-only mode incoming zeetags are ignored entirely, but dataLoaded() below still
        // runs.
        if (!mAdsOnly) {
            List<ZeetagItem> list = dedup(zeetags);
            if (list.size() > 0) {
                // A plain card is replaced by a fresh ZeetagView on every non-empty batch, while
                // an ad card is kept so the ad is not interrupted.
                if (currentZeetagView == null || !isCurrentAnAd(false)) {
                    currentZeetagView = null;
                    currentZeetagView = new ZeetagView(programmeActivity);
                    currentZeetagView.setFlingListener(this);
                    zeetagContainer.removeAllViews();
                    zeetagContainer.addView(currentZeetagView);
                }

                // first time, in case
                if (zeetagIndex == -1) {
                    zeetagIndex = 0;
                }

                // EmptyList -> Has_Items
                if (!hasZeetags()) {
                    // First batch into an empty list: all items go in at once and the card slides
                    // up from below instead of queueing.
                    zeetagList.addAll(0, list);
                    animateSlideInZeetag(animationSlideUpZeetag);
                } else if ((isVisible() && !adBeingShown)) {
                    // queue the zeetags and slide them in one by one
                    pendingItems.addAll(0, list);
                    // Restarting the chain here shows the first queued item immediately instead of
                    // waiting for a pending repost.
                    itemsUpdateHandler.removeCallbacks(addNewItemsTask);
                    addNewItemsTask.run();
                } else {
                    if (adBeingShown) {
                        // don't update the currently displayed zeetag, just add them to the list
                        zeetagList.addAll(0, list);
                    } else {
                        // When the fragment is not visible there is no animation. The list is
                        // updated and the card at zeetagIndex is redrawn directly.
                        zeetagList.addAll(0, list);
                        itemsUpdateHandler.removeCallbacks(addNewItemsTask);
                        currentZeetagView.setZeetag(zeetagList.get(zeetagIndex), programmeActivity.getProgramme());
                    }
                }
                errorView.setVisibility(View.GONE);
            }
        }
        // Called for ads-only mode and for batches with nothing new too, so each delivery marks
        // data as loaded and reloads the skin.
        dataLoaded();
    }

    /**
     * Keeps only items not already in zeetagList, compared by ZeetagItem.equals. Items waiting in
     * pendingItems are not checked. An empty or all-duplicate batch returns an empty list, which
     * makes onGotZeetags skip every UI change.
     */
    private List<ZeetagItem> dedup(List<ZeetagItem> zeetags) {
        ArrayList<ZeetagItem> deduped = new ArrayList<ZeetagItem>();
        for (ZeetagItem tag : zeetags) {
            if (!zeetagList.contains(tag)) {
                deduped.add(tag);
            }
        }
        return deduped;
    }


    @Override
    public void onNoZeetags() {
        // An empty result still counts as loaded, which lets showFragment show the fragment in
        // ads-only mode.
        dataLoaded();
    }

    @Override
    public void onZeetagsError() {
        // The error view stays visible until a later non-empty batch or refresh() hides it;
        // tapping it asks the zeetag manager to refresh.
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * Resets the background to the default drawable, then asks ShowtimeManager for the programme's
     * config. The skin image arrives later in onGotShowtimeConfig. Without a programme the default
     * background stays.
     */
    private void refresh() {
        errorView.setVisibility(View.GONE);
        bg.setImageResource(R.drawable.zeetags_bg);
        if (programmeActivity.getProgramme() != null) {
            final ShowtimeManager showtimeManager = BeldetroApplication.get(ShowtimeManager.class);
            showtimeManager.load(programmeActivity.getProgramme(), this, programmeActivity.getOpenboxParams(),
                    programmeActivity.getPreviewCode());
        }
    }

    @Override
    public void onGotShowtimeConfig(String configUrl, ShowtimeConfig config) {
        // Results that come back after the fragment is removed are ignored. A missing skin or
        // image URL leaves the default background set by refresh().
        if (isAdded()) {
            // skin may be null
            if (config.getSkin() != null) {
                String bgUrl = config.getSkin().getSlitherBackgroundImage();
                if (bgUrl != null) {
                    bg.setImageUrl(bgUrl);
                }
            }
        }
    }

    /**
     * Newest zeetag at index 0. zeetagIndex is -1 until the first item is added and otherwise
     * points at the card on screen.
     */
    private List<ZeetagItem> zeetagList = new ArrayList<ZeetagItem>();
    private int zeetagIndex = -1;

    private void addZeetag(ZeetagItem newZeetag) {
        // Inserting at the front does not shift zeetagIndex. At index 0 the new item becomes
        // current; at index 2 the card there becomes the one previously at index 1.
        zeetagList.add(0, newZeetag);
        if (zeetagIndex == -1) {
            zeetagIndex++;
        }
    }

    /**
     * Slides the current card out, then slides the card at zeetagIndex in. Queued items pass
     * newZeetag, which is inserted when the slide-out ends. Flings pass null because they have
     * already moved zeetagIndex. The Animation objects are shared, so the listener is set per call
     * and cleared once it has run. Nothing happens without a current view.
     */
    private void animateSlideOutZeetagThenSlideNextIn(final Animation slideOutAnimation,
            final Animation slideInAnimation, final ZeetagItem newZeetag) {
        if (currentZeetagView != null) {
            currentZeetagView.clearAnimation();
            slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(final Animation animation) {
                }

                @Override
                public void onAnimationRepeat(final Animation animation) {
                }

                @Override
                public void onAnimationEnd(final Animation animation) {
                    // [!newZeetag & falls through to here] means user is attempting to fling, don't add
                    if (newZeetag != null) {
                        addZeetag(newZeetag);
                    }
                    animateSlideInZeetag(slideInAnimation);
                    slideOutAnimation.setAnimationListener(null);
                }
            });
            currentZeetagView.startAnimation(slideOutAnimation);
        }
    }

    /**
     * Binds the current item, counts an impression, and restarts the animation. It is skipped when
     * there is no view, no selected item or no programme.
     */
    private void animateSlideInZeetag(final Animation animation) {
        ZeetagItem currentZeetag = getCurrentZeetag();
        if (currentZeetagView != null && currentZeetag != null
                && programmeActivity.getProgramme() != null) {
            currentZeetagView.setZeetag(currentZeetag, programmeActivity.getProgramme());
            trackCurrentZeetagIn();
            currentZeetagView.clearAnimation();
            currentZeetagView.startAnimation(animation);
        }
    }

    private Animation createAnimationSlideOutZeetagToLeft() {

        DisplayMetrics dm = BeldetroApplication.getInstance().getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        // Moves the card one full screen width left over 333 ms. Fill is disabled, so the view
        // does not keep the off-screen end position; the slide-in started from the end listener
        // takes over.
        Animation a = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, -width, Animation.ABSOLUTE,
                0f, Animation.ABSOLUTE, 0f);
        a.setFillEnabled(false);
        a.setDuration(333);
        return a;
    }

    private Animation createAnimationSlideOutZeetagToRight() {
        DisplayMetrics dm = BeldetroApplication.getInstance().getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        // Same as the left slide-out but ending one screen width to the right.
        Animation a = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, width, Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, 0f);
        a.setFillEnabled(false);
        a.setDuration(333);

        return a;
    }

    private Animation createAnimationSlideInZeetagFromLeft() {
        DisplayMetrics dm = BeldetroApplication.getInstance().getResources().getDisplayMetrics();
        int width = dm.widthPixels;

        // Starts one screen width to the left and ends at the card's normal position.
        Animation a = new TranslateAnimation(Animation.ABSOLUTE, -width, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE,
                0f, Animation.ABSOLUTE, 0f);
        a.setFillEnabled(false);
        a.setDuration(333);

        return a;
    }

    private Animation createAnimationSlideInZeetagFromRight() {
        DisplayMetrics dm = BeldetroApplication.getInstance().getResources().getDisplayMetrics();
        int width = dm.widthPixels;

        // Starts one screen width to the right; used for queued items, left flings and ads.
        Animation a = new TranslateAnimation(Animation.ABSOLUTE, width, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, 0f);
        a.setFillEnabled(false);
        a.setDuration(333);

        return a;
    }

    private Animation createAnimationSlideUpZeetag() {
        // Starts twice the latest-zeetag height below its position and rises over one second; with
        // a 60 px height the card starts 120 px down.
        Animation a = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, this
                .getResources().getDimensionPixelOffset(R.dimen.zeetags_latest_height) * 2, Animation.ABSOLUTE, 0f);
        a.setFillEnabled(false);
        a.setDuration(1000);

        return a;
    }

    public ZeetagItem getCurrentZeetag() {
        // Returns null only for the -1 sentinel; callers rely on zeetagIndex otherwise being a
        // valid index.
        return zeetagIndex != -1 ? zeetagList.get(zeetagIndex) : null;
    }

    private boolean hasZeetags() {
        return zeetagList.size() != 0;
    }

    @Override
    public void onFlingLeft() {
        // Flings are blocked only while an ad card is up and the ad manager still holds an ad. An
        // ad card left over after the ad ended can be flung away.
        if (!isCurrentAnAd(true)) {
            // Moving left lowers the index toward 0, the newest item; at 0 the fling does nothing.
            if (zeetagIndex > 0) {
                trackCurrentZeetagOut();
                zeetagIndex--;
                animateSlideOutZeetagThenSlideNextIn(animationSlideOutZeetagToLeft, animationSlideInZeetagFromRight,
                        null);
            }
        }
    }

    @Override
    public void onFlingRight() {
        if (!isCurrentAnAd(true)) {
            // Moving right raises the index toward older items, stopping at the last one.
            if (zeetagIndex < zeetagList.size() - 1) {
                trackCurrentZeetagOut();
                zeetagIndex++;
                animateSlideOutZeetagThenSlideNextIn(animationSlideOutZeetagToRight, animationSlideInZeetagFromLeft,
                        null);
            }
        }
    }

    private void dataLoaded() {
        dataLoaded = true;
        refresh();
        // In ads-only mode the fragment is not shown here; onAdStarted does that.
        boolean show = !mAdsOnly && hasZeetags() && programmeActivity.shouldShowLatestZeetag();
        if (show) {
            showFragment(true, true);
        }
    }

    public void hide(boolean animate) {
        showFragment(false, animate);
    }

    public void show(boolean animate) {
        // In ads-only mode show() does nothing unless an ad is already being displayed.
        boolean show = !mAdsOnly || adBeingShown;
        // if ads-only, don't show unless there's an ad
        if (show) {
            showFragment(true, animate);
            // Also checks the ad manager so a waiting ad is displayed or requested.
            setContent();
        }
    }

    private void showFragment(boolean shouldShowFragment, boolean animate) {
        // Shows only after data has loaded, and outside ads-only mode only with at least one
        // zeetag. For example show=true with dataLoaded=false produces a hide transaction.
        boolean shown = shouldShowFragment && dataLoaded && (mAdsOnly || hasZeetags());
        // Without mActivity nothing happens and mShowing keeps its old value.
        if (mActivity != null) {
            FragmentManager fm = mActivity.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            if (shown) { // show
                if (animate) {
                    ft.setCustomAnimations(R.anim.latest_zeetag_slide_in_from_bottom, 0);
                }
                ft.show(this);
            } else { // hide
                if (animate) {
                    ft.setCustomAnimations(0, R.anim.latest_zeetag_slide_out_to_bottom);
                }
                ft.hide(this);
            }
            mShowing = shown;
            // The transaction is built but only committed when the activity allows it; mShowing is
            // updated either way.
            if (programmeActivity.allowFragmentsToResume) {
                ft.commit();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ad views receive the pause and resume calls themselves.
        if (currentZeetagView != null && isCurrentAnAd(false)) {
            ((AdZeetagView) currentZeetagView).onPause();
        }

        // Leaving the screen closes the current timing and flushes accumulated analytics, only
        // when the view is on screen and there are items to report.
        if (getView().isShown() && zeetagList.size() > 0) {
            sendZeetagsToGA();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (currentZeetagView != null && isCurrentAnAd(false)) {
            ((AdZeetagView) currentZeetagView).onResume();
        }

        // Restarts the on-screen timer and counts a new impression for the card visible on return.
        if (this.isVisible() && zeetagList.size() > 0) {
            trackCurrentZeetagIn();
        }
    }

    @Override
    public boolean onDataChanged() {
        setContent();
        return true;
    }

    /**
     * Displays the ad the manager already holds, or otherwise calls getAndConditionallyRunAd,
     * whose result is not used here.
     */
    private void setContent() {
        if (allPresentAndCorrect()) {
            SpotSynchManager adManager = programmeActivity.getZeetagManager().getSyncAdsManager();
            ZeetagItem ad = adManager.get();
            if (ad != null) {
                displayAd(ad);
            } else {
                adManager.getAndConditionallyRunAd();
            }
        }
    }

    /**
     * A non-null item makes the ad card current and slides it in from the right. Queued zeetags
     * are parked so the one-second task cannot replace the ad. A null item clears adBeingShown and
     * furls an ad card if one is up.
     */
    private void displayAd(ZeetagItem adItem) {
        if (allPresentAndCorrect()) {
            // no-op if showing
            if ((!mShowing) && programmeActivity.shouldShowLatestZeetag()) {
                showFragment(true, false);
            }
            if (adItem != null) {
                adBeingShown = true;
                mPendingPendingItems.addAll(pendingItems);
                pendingItems.clear();

                if (!isCurrentAnAd(false)) {
                    zeetagContainer.removeAllViews();
                    currentZeetagView = new AdZeetagView(programmeActivity);
                    currentZeetagView.setFlingListener(this);
                    zeetagContainer.addView(currentZeetagView);
                }

                itemsUpdateHandler.removeCallbacks(addNewItemsTask);

                ((AdZeetagView) currentZeetagView).setZeetag(adItem, programmeActivity.getProgramme(),
                        AppGlobals.ADS_MIN_HEIGHT);
                currentZeetagView.clearAnimation();
                currentZeetagView.startAnimation(animationSlideInZeetagFromRight);
            } else {
                adBeingShown = false;
                if (currentZeetagView != null && isCurrentAnAd(false)) {
                    currentZeetagView.furl();
                }
            }
        }
    }

    private boolean isCurrentAnAd(boolean interactive) {
        // Without interactive checking, any AdZeetagView counts as an ad. With it, the manager
        // must also still hold an ad, which the fling handlers need.
        boolean result = true;
        if (currentZeetagView instanceof AdZeetagView) {
            if (interactive) {
                SpotSynchManager adManager = programmeActivity.getZeetagManager().getSyncAdsManager();
                if (adManager.get() == null) {
                    result = false;
                }
            }
        } else {
            result = false;
        }
        return result;
    }

    private boolean allPresentAndCorrect() {
        return programmeActivity != null && programmeActivity.getZeetagManager() != null
                && programmeActivity.getZeetagManager().getSyncAdsManager() != null;
    }

    @Override
    public void onAdStarted(ZeetagItem ad) {
        // mEnabled is only consulted here: an ads-only fragment shows itself for a new ad only
        // when enabled.
        if (mEnabled && mAdsOnly && !mShowing) {
            showFragment(true, true);
        }
        // The ad is displayed only if the fragment ended up showing; showFragment can still refuse
        // before data has loaded.
        if (mShowing) {
            displayAd(ad);
        }
    }

    @Override
    public void onAdFinished(ZeetagItem ad) {
        adBeingShown = false;
        // An ads-only fragment simply hides when its ad ends.
        if (mAdsOnly) {
                showFragment(false, true);
        } else if (currentZeetagView != null && isCurrentAnAd(false)) {
            currentZeetagView.furl();
            // The finished ad is kept at the front of the zeetag list so it can still be browsed,
            // and the card at zeetagIndex is slid in.
            addZeetag(ad);
            animateSlideInZeetag(animationSlideInZeetagFromRight);
            // Drops any slide-out listener left from before the ad so it cannot insert an item or
            // animate again.
            animationSlideOutZeetagToLeft.setAnimationListener(null);
            if (!mPendingPendingItems.isEmpty()) {
                pendingItems.addAll(mPendingPendingItems);
                mPendingPendingItems.clear();
                itemsUpdateHandler.removeCallbacks(addNewItemsTask);
                // Parked items resume one second later through the usual one-per-second task.
                itemsUpdateHandler.postDelayed(addNewItemsTask, 1000);
            }
        }
    }

    /**
     * Counts one impression and stamps the start time used by trackCurrentZeetagOut. Impression
     * tracker URLs are sent through ZeetagTrackingTask. It reads the item bound to the view, not
     * getCurrentZeetag().
     */
    public void trackCurrentZeetagIn() {
        if (currentZeetagView != null) {
            ZeetagItem zeetag = currentZeetagView.getZeetag();
            if (zeetag != null) {
                zeetag.incrementGaCount();
                long now = System.currentTimeMillis();
                zeetag.setGaLastTimeShown(now);

                List<String> impressionTrackers = zeetag.getImpressionTrackers();
                if (impressionTrackers != null) {
                    new ZeetagTrackingTask().execute(impressionTrackers);
                }

                Log.v(TAG, "trackCurrentZeetagIn " + zeetag.getTitle() + " (" + zeetag.getGaDuration() / 1000 + "s)");
            }
        }
    }

    public void trackCurrentZeetagOut() {
        ZeetagItem zeetag = getCurrentZeetag();
        if (zeetag != null) {
            long now = System.currentTimeMillis();
            long lastTimeShown = zeetag.getGaLastTimeShown();
            // Adds the time since the last trackCurrentZeetagIn; shown at 10,000 ms and out at
            // 25,000 ms adds 15,000 ms, logged as 15s.
            zeetag.incrementGaDuration(now - lastTimeShown);
            Log.v(TAG, "trackCurrentZeetagOut " + zeetag.getTitle() + " (" + zeetag.getGaDuration() / 1000 + "s)");
        }
    }

    public void resetGaLastTimeShown() {
        // Zeroes only the start stamps; counts and durations are left as they are.
        for (ZeetagItem item : zeetagList) {
            item.setGaLastTimeShown(0);
        }
    }

    /**
     * Closes the current card's timing, then reports every item with at least one impression and
     * positive duration in one ZEETAGS_SHOWN event. Stats on all items are reset only after an
     * event is sent, so with nothing to report they keep accumulating.
     */
    public void sendZeetagsToGA() {

        trackCurrentZeetagOut();

        Log.v(TAG, "LatestZeetagFragment GA sender kicked off");

        List<ZeetagItem> toBeTracked = Lists.newArrayList();

        int lenAll = zeetagList.size();
        for (int i = 0; i < lenAll; i++) {
            ZeetagItem zeetag = zeetagList.get(i);
            if (zeetag.getGaCount() > 0 && zeetag.getGaDuration() > 0) {
                Log.v(TAG, zeetag.getTitle() + " " + zeetag.getGaCount() + " " + zeetag.getGaDuration() / 1000 + "s");
                toBeTracked.add(zeetag);
            }
        }
        int lenToBeTracked = toBeTracked.size();

        if (lenToBeTracked > 0) {
            Map<String, Object> gaLabel = createGALabel(toBeTracked);
            mEasyTracker.trackEvent(EasyTracker.GaEvent.ZEETAGS_SHOWN, gaLabel);

            for (ZeetagItem item : zeetagList) {
                item.resetGaStats(true);
            }
        } else {
            Log.v(TAG, "// NOTHING TO TRACK \\\\");
        }
        Log.v(TAG, " ");
    }

    /**
     * Wraps each item's analytics map in a list under the single key "items".
     */
    private Map<String, Object> createGALabel(List<ZeetagItem> zeetags) {
        Map<String, Object> gaParams = Maps.newHashMap();
        List<Map<String, Object>> zeetagDetails = Lists.newArrayList();
        for (ZeetagItem item : zeetags) {
            zeetagDetails.add(item.getGaMap(false));
        }
        gaParams.put("items", zeetagDetails);

        return gaParams;
    }

    @Override
    public void deleteZeetag(ZeetagItem target) {
            // The item is removed from all three lists. zeetagIndex is kept within the list.
            mPendingPendingItems.remove(target);
            zeetagList.remove(target);
            pendingItems.remove(target);
            // For a list of 3 at index 2, deleting one item clamps the index to 1; emptying the
            // list leaves -1. The card on screen is not redrawn here.
            if (zeetagIndex >= zeetagList.size()) {
                zeetagIndex = zeetagList.size() - 1;
            }
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setForAdsOnly(boolean adsOnly) {
        // Switching to ads-only hides the fragment unless an ad is up. Switching back shows it if
        // hidden, still subject to showFragment's data checks.
        mAdsOnly = adsOnly;
        if (adsOnly) {
            if (!adBeingShown) {
                showFragment(false, false);
            }
        } else {
            if (!mShowing) {
                showFragment(true, false);
            }
        }
    }

    public boolean isForAdsOnly() {
        return mAdsOnly;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

}
