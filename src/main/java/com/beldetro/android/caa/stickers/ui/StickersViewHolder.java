/*
 * Builds and drives the sticker picker for a reply screen: a ViewPager of sticker sets with a tab
 * strip, shown or hidden inside a wrapper view. Nothing is built in the constructor; the first
 * toggle or init call supplies the wrapper and creates the adapter, pager and tabs. Opening the
 * panel asks StickersManager for the user's sets and fills the adapter from
 * StickersManager.userStickers in the callback. Bus events refresh the pages, and a page change or
 * a load sends an analytics event.
 */
package com.beldetro.android.caa.stickers.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.events.stickers.StickerAddedToRecentStickers;
import com.beldetro.android.caa.events.stickers.StickersSetAddedEvent;
import com.beldetro.android.caa.stickers.StickersManager;
import com.beldetro.android.caa.stickers.json.StickersResponse;
import com.beldetro.android.caa.ui.feed.FeedContext;
import com.beldetro.android.caa.ui.feed.FeedItemRepliesActivity;
import com.beldetro.android.caa.ui.shared.PagerSlidingTabStrip;
import com.beldetro.android.caa.utils.collections.Maps;

import java.util.Map;

import javax.inject.Inject;

import tracking.easytracker.beldetro.EasyTracker;
import tracking.easytracker.beldetro.GaFeature;

public class StickersViewHolder {

    /**
     * Log tag taken from the class's simple name.
     */
    private static final String TAG = StickersViewHolder.class.getSimpleName();
    @Inject
    protected StickersManager mStickersManager;
    @Inject
    protected EasyTracker mEasyTracker;
    private final Bus mBus;
    private final Context mContext;
    private final FeedContext mFeedContext;
    private ViewPager mViewPager;
    private PagerSlidingTabStrip mIndicator;
    private View mStickersWrapper;
    private StickersPagerAdapter mPagerAdapter;
    private String mOriginalPostID;

    /**
     * Injection runs before bus registration, so the injected managers are set before any event
     * handler can run; the instance stays registered on the shared Bus from then on.
     */
    public StickersViewHolder(final Context context, FeedContext feedContext) {
        BeldetroApplication.inject(this);
        mBus = BeldetroApplication.get(Bus.class);
        mBus.register(this);
        mContext = context;
        mFeedContext = feedContext;
    }

    /**
     * Handles a newly added sticker set. It does nothing until init has created the pager. Setting
     * the adapter again makes the ViewPager rebuild its pages, and the tab strip redraws its tabs.
     */
    @Subscribe
    public void onEvent(StickersSetAddedEvent e) {
        if (mViewPager != null) {
            getPagerAdapter().setStickerSets(mStickersManager.userStickers);
            mViewPager.setAdapter(getPagerAdapter());
            mIndicator.notifyDataSetChanged();
            Log.i(TAG, "new StickersSet added " + e.stickerSetID);
        }
    }

    /**
     * Only the pages are refreshed here, since the set list itself is unchanged.
     */
    @Subscribe
    public void onEvent(StickerAddedToRecentStickers e) {
        if (mViewPager != null && mViewPager.getAdapter() != null) {
            mViewPager.getAdapter().notifyDataSetChanged();
            Log.i(TAG, "sticker added to most recent " + e.stickerID);
        }
    }

    /**
     * Calls init first, so the first call binds the wrapper and every later call only flips
     * visibility.
     */
    public void toggle(View stickersWrapper) {
        init(stickersWrapper);
        if (isHidden()) {
            openStickers();
        } else {
            closeStickers();
        }
    }

    /**
     * Requires init to have run; each opening reloads the user's sticker sets.
     */
    public void openStickers() {
        mStickersWrapper.setVisibility(View.VISIBLE);
        getStickerSetForCurrentUser();
    }

    public void closeStickers() {
        mStickersWrapper.setVisibility(View.GONE);
    }

    /**
     * Position indexes StickersManager.userStickers directly, so the adapter's pages must keep
     * that list's order. Selecting page 2 stores and tracks the id of userStickers.get(2).
     */
    private final ViewPager.SimpleOnPageChangeListener mOnPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            String id = mStickersManager.userStickers.get(position).getId();
            mStickersManager.currentlySelectedStickersSetId = id;
            trackStickersKeyboardOpened(id);
            Log.i(TAG, "onPageSelected: " + id);
        }
    };

    /**
     * The null check makes setup run once; a wrapper passed later is ignored and the first one
     * stays in use.
     */
    public void init(View stickersWrapper) {
        if (mStickersWrapper == null) {
            mStickersWrapper = stickersWrapper;
            int tabPadding = (int) mContext.getResources().getDimension(
                R.dimen.stickers_tab_padding_left_right);
            int tabHeight = (int) mContext.getResources().getDimension(
                    R.dimen.stickers_tab_height);
            initPagerAdapter();
            mViewPager = (ViewPager) mStickersWrapper.findViewById(R.id.view_pager);
            mViewPager.setAdapter(getPagerAdapter());
            mIndicator = (PagerSlidingTabStrip) mStickersWrapper
                    .findViewById(R.id.view_pager_indicator);
            mIndicator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, tabHeight));
            mIndicator.setViewPager(mViewPager);
            mIndicator.setTabPaddingLeftRight(tabPadding);
            mIndicator.setOnPageChangeListener(mOnPageChangeListener);
        }
    }

    private void initPagerAdapter() {
        int cellSize = (int) mContext.getResources().getDimension(R.dimen.stickers_grid_sticker_size);
        int gridPadding = (int) mContext.getResources().getDimension(R.dimen.stickers_grid_padding);
        mPagerAdapter = new StickersPagerAdapter(mContext, cellSize, gridPadding, R.layout.stickers_item);
    }

    /**
     * Creates the adapter on first use if init has not done so yet.
     */
    private StickersPagerAdapter getPagerAdapter() {
        if (mPagerAdapter == null) {
            initPagerAdapter();
        }
        return mPagerAdapter;
    }

    /**
     * Both outcomes end in setStickersSetAdapter. On success the manager's sets are cleared and
     * rebuilt from the response; on error the adapter is filled from whatever userStickers already
     * holds.
     */
    private void getStickerSetForCurrentUser() {
        mStickersManager.getStickerSetsForCurrentUser(new StickersManager.Callback() {
            @Override
            public void onStickersLoaded(final StickersResponse response) {
                mStickersManager.resetStickersSets();
                mStickersManager.setUserStickersWithMoreRecentAndDefaults(response.getStickerSets());
                setStickersSetAdapter();
            }

            @Override
            public void onStickersError() {
                Log.e(TAG, "onStickersError()");
                setStickersSetAdapter();
            }
        });
    }

    /**
     * Uses mPagerAdapter and mIndicator directly, so init must have run. mContext has to be a
     * FeedItemRepliesActivity, or the cast throws; its original post id is then used in every
     * later tracking event.
     */
    private void setStickersSetAdapter() {
        mPagerAdapter.setStickerSets(mStickersManager.userStickers);
        mViewPager = (ViewPager) mStickersWrapper.findViewById(R.id.view_pager);
        mIndicator.notifyDataSetChanged();
        mOriginalPostID = ((FeedItemRepliesActivity) mContext).getOriginalPost().getId();

        // Only the first set is tracked here because page 0 is the one shown after loading; with
        // three sets, the id of set 0 is sent.
        if (mStickersManager.userStickers != null && mStickersManager.userStickers.size() > 0) {
            String id = mStickersManager.userStickers.get(0).getId();
            trackStickersKeyboardOpened(id);
        }
    }

    /**
     * Sends one FEATURE_CLICK event with five parameters: feature, the feed's location, the set id
     * as token, the post id and the keyboard-opened action. The post id is null until
     * setStickersSetAdapter has run once.
     */
    private void trackStickersKeyboardOpened(String stickerSetID) {

        // send EasyTracker event
        final Map<String, Object> gaParams = Maps.newHashMap();
        gaParams.put(EasyTracker.GaParams.FEATURE.getLabel(), GaFeature.SOCIAL.getLabel());
        gaParams.put(EasyTracker.GaParams.LOCATION.getLabel(), mFeedContext.getGaLocation().getLabel());
        gaParams.put(EasyTracker.GaParams.TOKEN.getLabel(), stickerSetID);
        gaParams.put(EasyTracker.GaParams.ID.getLabel(), mOriginalPostID);
        gaParams.put(EasyTracker.GaParams.ACTION.getLabel(),
                EasyTracker.GaEvent.SOCIAL_STICKERS_KEYBOARD_OPENED.getLabel());

        mEasyTracker.trackEvent(EasyTracker.GaEvent.FEATURE_CLICK, gaParams);
    }

    /**
     * Needs init first; any state other than VISIBLE, such as GONE after closeStickers, counts as
     * hidden.
     */
    public boolean isHidden() {
        return mStickersWrapper.getVisibility() != View.VISIBLE;
    }

    /**
     * True once init has bound a wrapper, so callers can check it before isHidden.
     */
    public boolean isAvailable() {
        return mStickersWrapper != null;
    }

}
