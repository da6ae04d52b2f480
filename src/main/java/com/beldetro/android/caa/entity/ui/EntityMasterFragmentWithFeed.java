/*
 * Shows an entity page whose list carries that entity's post feed, plus a banner offering the
 * entity's sticker set. When onDataLoaded gets a response with a feed, it builds mFeedContext,
 * reveals the floating post button and sets up the sticker banner before handing on to the parent.
 * getListAdapter then uses that context to create the feed model, FeedDownloadManager,
 * pull-to-refresh attacher and FeedAdapter, which all share one download manager. onViewCreated
 * adds a hidden empty-state footer and the floating buttons, and the first-download listener later
 * decides whether the footer shows. The fragment listens on the event bus from onStart to onStop,
 * so an added sticker set hides the banner.
 */
package com.beldetro.android.caa.entity.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.squareup.otto.Subscribe;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.config.ServerTime;
import com.beldetro.android.caa.entity.EntityFeedContext;
import com.beldetro.android.caa.entity.json.EntityResponse;
import com.beldetro.android.caa.events.stickers.StickersSetAddedEvent;
import com.beldetro.android.caa.home.feed.FeedAdapter;
import com.beldetro.android.caa.home.feed.FeedDownloadManager;
import com.beldetro.android.caa.home.feed.FeedItemModel;
import com.beldetro.android.caa.home.feed.json.FeedContentType;
import com.beldetro.android.caa.stickers.StickersManager;
import com.beldetro.android.caa.stickers.json.StickerSet;
import com.beldetro.android.caa.stickers.ui.StickersPreviewDialogActivity;
import com.beldetro.android.caa.stickers.volley.StickersVolleyImageLoader;
import com.beldetro.android.caa.tvrooms.controllers.OnFirstDownloadCompletedListener;
import com.beldetro.android.caa.ui.feed.FeedEmptyView;
import com.beldetro.android.caa.ui.feed.FeedPullToRefreshAttacher;
import com.beldetro.android.caa.ui.posts.FloatingFeedButtonsViewHandler;
import com.beldetro.android.caa.utils.collections.Maps;

import images.ImageUtils;
import images.ZeeNetworkImageView;

import java.util.Map;

import javax.inject.Inject;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import misc.DateUtilsISO8601;
import misc.Utils;

import tracking.easytracker.beldetro.EasyTracker;
import tracking.easytracker.beldetro.GaAction;
import tracking.easytracker.beldetro.GaFeature;
import tracking.easytracker.beldetro.GaLocation;

/**
 * @see com.beldetro.android.caa.entity.ui.EntityMasterFragment
 */
public class EntityMasterFragmentWithFeed extends EntityMasterFragment {

    private static final String LOG_TAG = EntityMasterFragmentWithFeed.class.getSimpleName();

    private ListView mList;
    private FeedPullToRefreshAttacher mFeedPullToRefreshAttacher;
    private FeedDownloadManager mFeedDownloadManager;
    private FeedItemModel mFeedModel;
    private EntityFeedContext mFeedContext;
    private FeedEmptyView mEmptyView;
    private FloatingFeedButtonsViewHandler mFloatingFeedButtonsViewHandler;

    private RelativeLayout availableSetContainer;
    private ImageView availableSetContainerImageView;
    private RelativeLayout availableSetContainerBackground;

    /**
     * Runs once the download manager reports its first download. The empty footer is shown only if
     * the model then holds no items: zero items gives VISIBLE, three gives GONE.
     */
    private final OnFirstDownloadCompletedListener mOnFirstDownloadCompleteListener
            = new OnFirstDownloadCompletedListener() {
        @Override
        public void onFirstDownloadCompleted() {
            mEmptyView.setVisibility(
                    mFeedDownloadManager.getModel().isEmpty()
                            ? View.VISIBLE
                            : View.GONE
            );
        }
    };

    /**
     * Filled by BeldetroApplication.inject in onAttach through the matching inject adapter, so it
     * stays null until then; only trackStickersSetAvailableEvent reads it.
     */
    @Inject protected EasyTracker mEasyTracker;

    @Override
    protected int getLayoutResId() {
        return R.layout.master_fragment_with_post_button;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        BeldetroApplication.inject(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mList = getListView();

        //Stickers group
        availableSetContainer = (RelativeLayout) view.findViewById(R.id.stickers_available_set_container);
        final int actionBarHeight = Utils.getActionBarHeight(getActivity());
        Log.w(LOG_TAG, "onViewCreated: actionBarHeight: " + actionBarHeight);

        // The banner's layout params are replaced with fresh ones of the same parent type, full
        // width and wrapped height, with a top margin equal to the action bar height so the banner
        // sits below it; a height of 56 gives a 56-pixel top margin. Any other params type leaves
        // the layout unchanged.
        if (availableSetContainer.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, actionBarHeight, 0, 0);
            availableSetContainer.setLayoutParams(params);
        } else if (availableSetContainer.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, actionBarHeight, 0, 0);
            availableSetContainer.setLayoutParams(params);
        }

        availableSetContainerImageView = (ImageView) view.findViewById(R.id.stickers_available_set_button_icon);
        availableSetContainerBackground = (RelativeLayout) view.findViewById(R.id.stickers_available_set_background);

        // When there is no list view, neither the footer nor the floating buttons are created,
        // which is why later code checks mFloatingFeedButtonsViewHandler for null.
        if (mList != null) {
            mEmptyView = new FeedEmptyView(mActivity);
            mEmptyView.setVisibility(View.GONE);
            mEmptyView.setLayoutType(FeedEmptyView.LayoutType.ENTITY);
            mEmptyView.setBackgroundResource(R.drawable.bg_white_top_bottom_border);
            // The empty view is wrapped in a FrameLayout and added as a list footer, and it stays
            // GONE until mOnFirstDownloadCompleteListener decides otherwise.
            final FrameLayout wrapper = new FrameLayout(mActivity);
            wrapper.addView(mEmptyView);
            mList.addFooterView(wrapper);

            mFloatingFeedButtonsViewHandler = new FloatingFeedButtonsViewHandler(
                    true,
                    mList,
                    view,
                    FeedContentType.ENTITY_FEED,
                    new FloatingFeedButtonsViewHandler.OnFloatingFeedButtonsClickListener() {
                        @Override
                        public void onFloatingPostButtonClicked(final View view) {
                            // Without a feed context there is no entity ID to post to, so a click
                            // does nothing. The two extras are what EntityPostActivity reads in
                            // its onCreate.
                            if (mFeedContext != null) {
                                final Intent intent = new Intent(view.getContext(), EntityPostActivity.class);
                                intent.putExtra(EntityPostActivity.EXTRA_ENTITY_ID, mFeedContext.getEntityId());
                                intent.putExtra(EntityPostActivity.EXTRA_ENTITY_NAME, mFeedContext.getName());
                                startActivity(intent);
                            }
                        }

                        @Override
                        public void onFloatingNewPostsButtonClicked(final View view) {
                            // Staged items are merged into the model before scrolling. With
                            // featured content the target is row 1 instead of row 0.
                            mFeedDownloadManager.addStagedData();
                            mList.smoothScrollToPosition(mFeedModel.hasFeaturedContent() ? 1 : 0);
                        }
                    });

            // onDataLoaded makes the button visible once a feed arrives, so it stays hidden until
            // the data has come.
            if (mFeedContext == null) {
                mFloatingFeedButtonsViewHandler.setPostButtonVisibility(View.GONE);
            }
        }
    }

    @Override
    protected ZeeNetworkImageView createParallaxImageView() {
        return (ZeeNetworkImageView) View.inflate(mMasterActivity, R.layout.master_header_view_image, null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The fragment is registered only while started, so onEvent receives sticker events only
        // between onStart and onStop.
        this.mBus.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        this.mBus.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The download manager and button handler may not exist yet, because getListAdapter and
        // the list check in onViewCreated are what create them; hence the null checks.
        if (mFeedDownloadManager != null) {
            mFeedDownloadManager.onResume();
        }
        if (mFloatingFeedButtonsViewHandler != null) {
            mFloatingFeedButtonsViewHandler.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mFeedDownloadManager != null) {
            mFeedDownloadManager.onPause();
        }
        if (mFloatingFeedButtonsViewHandler != null) {
            mFloatingFeedButtonsViewHandler.onPause();
        }
    }

    @Subscribe
    public void onEvent(final StickersSetAddedEvent event) {
        if (availableSetContainer != null)
            availableSetContainer.setVisibility(View.GONE);
    }

    @Override
    ListAdapter getListAdapter(String feedId) {
        // Each call builds a new model and download manager from the current mFeedContext, so it
        // needs to run after onDataLoaded has set that context. onResume is called directly here
        // because the fragment's own onResume forwards to the manager only if the manager already
        // existed at that moment.
        mFeedModel = new FeedItemModel(mFeedContext);
        mFeedDownloadManager = FeedDownloadManager.newInstance(mActivity, mFeedContext, mFeedModel, true);
        mFeedDownloadManager.addOnFirstDownloadCompletedListener(this.mOnFirstDownloadCompleteListener);
        mFeedDownloadManager.onResume();
        // The attacher is tied to the same download manager, and after a refresh the list scrolls
        // to row 1.
        mFeedPullToRefreshAttacher = new FeedPullToRefreshAttacher(mActivity, mRootView, mFeedDownloadManager).setup();

        mFeedPullToRefreshAttacher.setPullToRefreshListener(new FeedPullToRefreshAttacher.PullToRefreshListener() {
            @Override
            public void onRefreshComplete() {
                getListView().smoothScrollToPosition(1);
            }
        });

        // The adapter gets the same context and download manager as the model and the
        // pull-to-refresh attacher.
        return new FeedAdapter(mActivity, mFeedContext, mFeedDownloadManager);
    }

    @Override
    public void onDataLoaded(final EntityResponse data) {
        if (data.hasFeed()) {

            // The context is set before super.onDataLoaded, so getListAdapter, which reads it,
            // finds a non-null context if it is called after this point.
            mFeedContext = new EntityFeedContext(data.getFeed(), GaLocation.FEED);
            if (mFloatingFeedButtonsViewHandler != null) {
                mFloatingFeedButtonsViewHandler.setPostButtonVisibility(View.VISIBLE);
            }

            //enable stickers
            if (availableSetContainer != null && data.hasStickersSet()) {
                // Only the first sticker set in the response is used, both for tracking and for
                // the banner click and icon.
                final String stickerSetID = data.getStickerSets().get(0).getId();

                //send event to GA
                trackStickersSetAvailableEvent(EasyTracker.GaEvent.FEATURE_SHOWN, stickerSetID, mFeedContext.getEntityId());

                availableSetContainer.setVisibility(View.VISIBLE);
                availableSetContainer.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(final View v) {
                        // The set is read from the response at click time, while the ID checked is
                        // the one captured when the data loaded.
                        final StickerSet mStickerSet = data.getStickerSets().get(0);
                        if (stickerSetID != null)
                            openStickersSetDialog(mStickerSet);
                        else
                            Log.e(LOG_TAG, "StickersSetID unknown.");
                    }
                });

                // This overrides the VISIBLE set above: the banner is hidden when StickersManager
                // reports the set is already in the user's profile. The FEATURE_SHOWN event is
                // still tracked in both cases.
                if (BeldetroApplication.get(StickersManager.class).isStickerSetInUserProfile(stickerSetID))
                    availableSetContainer.setVisibility(View.GONE);
                else
                    availableSetContainer.setVisibility(View.VISIBLE);

                setStickersSetCTAIconAndBackground(availableSetContainerImageView, data);
            } else {
                availableSetContainer.setVisibility(View.GONE);
            }
        } else {
            availableSetContainer.setVisibility(View.GONE);
        }

        super.onDataLoaded(data);

        // The attacher exists only once getListAdapter has run. Its color follows the entity's
        // color, as the banner background does.
        if (mFeedPullToRefreshAttacher != null) {
            mFeedPullToRefreshAttacher.setColor(data.getColor());
        }
    }

    private void setStickersSetCTAIconAndBackground(final ImageView imageView, final EntityResponse data) {
        availableSetContainerBackground.setBackgroundColor(data.getColor());

        // The dimension in pixels is truncated to an int, so 48.75 becomes 48. The same size goes
        // into the icon URL and into the loader's maximum width and height.
        final int size = (int) getResources().getDimension(R.dimen.stickers_set_available_cta_icon_size);
        final String stickersSetIconURL = ImageUtils.replaceUrlParams(data.getStickerSets().get(0).getIcon(), size, size);

        BeldetroApplication.get(StickersVolleyImageLoader.class).get(stickersSetIconURL, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(final ImageLoader.ImageContainer response, final boolean isImmediate) {
                imageView.setImageBitmap(response.getBitmap());
            }

            @Override
            public void onErrorResponse(final VolleyError error) {
                Log.e(LOG_TAG, "onResponse: " + error.toString());
            }
        }, size, size);
    }

    private void trackStickersSetAvailableEvent(final EasyTracker.GaEvent gaEvent, final String stickerSetID, final String  mPageID) {
        // The keys hold the sticker-available action label, the social feature label, the current
        // server time in ISO 8601 form, the value of getTVC, the fixed location feed, the set ID
        // as token and the entity ID as id.
        final Map<String, Object> gaParams = Maps.newHashMap();
        gaParams.put("action", GaAction.STICKER_AVAILABLE.getLabel());
        gaParams.put("ft", GaFeature.SOCIAL.getLabel());
        gaParams.put("zt", DateUtilsISO8601.formatTime(ServerTime.getInstance().getNow()));
        gaParams.put("tvc", BeldetroApplication.get(AppPreferences.class).getTVC());
        gaParams.put("loc", "feed");
        gaParams.put("token", stickerSetID);
        gaParams.put("id", mPageID);

        mEasyTracker.trackEvent(gaEvent, gaParams);
    }

    private void openStickersSetDialog(final StickerSet stickerSet) {
        // Called only from the banner click, which is set up after mFeedContext is assigned, so
        // the entity ID comes from the current feed.
        StickersPreviewDialogActivity.startActivity(getActivity(), stickerSet, mFeedContext.getEntityId());
    }
}
