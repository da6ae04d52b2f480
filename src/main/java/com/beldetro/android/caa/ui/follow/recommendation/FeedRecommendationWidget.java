/*
 * Builds a feed item that shows three follow suggestions side by side, taken in order from the
 * data source of a RecommendationWidgetContext. Factory injects the shared services, picks the
 * context for a widget type and starts the first load. getView inflates the layout and hands one
 * slot to each view holder. Each holder keeps its current Followable, and on follow or dismiss it
 * animates and then pulls the next one from getNext. getNext walks mCurrentIndex through the data
 * source and asks for more data ahead of need. The data source reports back through
 * onLoadFinished, and the widget asks FeedDownloadManager to remove it by mId once nothing is left
 * to show.
 */
package com.beldetro.android.caa.ui.follow.recommendation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.otto.Bus;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.follow.FollowManager;
import com.beldetro.android.caa.follow.Followable;
import com.beldetro.android.caa.home.feed.FeedApi;
import com.beldetro.android.caa.home.feed.FeedDownloadManager;
import com.beldetro.android.caa.home.feed.FeedListItem;
import com.beldetro.android.caa.ui.follow.FollowMoreActivity;
import com.beldetro.android.caa.ui.shared.AnimationUtils;
import com.beldetro.android.caa.utils.adapter.AdapterDataSource;

import images.ZeeNetworkImageView;

import java.util.UUID;

import javax.inject.Inject;

import tracking.easytracker.beldetro.EasyTracker;
import tracking.easytracker.beldetro.GaLocation;
import tracking.easytracker.beldetro.event.FeatureClickEvent;

public class FeedRecommendationWidget implements FeedListItem, AdapterDataSource.DataSourceListener {

    /**
     * Prefetch distance: after an item is taken, more data is requested when fewer than this many
     * items remain past the index.
     */
    private static final int PREFETCH_NUMBER = 5;

    /**
     * Builds widgets for one feed. The injected fields must stay package-private so the generated
     * inject adapter can assign them.
     */
    public static class Factory {

        @Inject
        FeedApi mFeedApi;
        @Inject
        FollowManager mFollowManager;
        @Inject
        Bus mBus;
        @Inject
        EasyTracker mEasyTracker;
        private final Context mContext;
        private final String mFeedId;
        private final String mFeedName;

        public Factory(Context context, String feedid, String feedName) {
            // Injection runs first so that create can use the service fields.
            BeldetroApplication.inject(this);
            this.mContext = context;
            this.mFeedId = feedid;
            this.mFeedName = feedName;
        }

        public FeedRecommendationWidget create(RecommendationWidgetContext.WidgetType widgetType,
                FeedDownloadManager downloadManager) {
            RecommendationWidgetContext widgetContext = null;
            // Each of the four WidgetType values has a case. Only USERS_FOR_FEED uses the feed id
            // and name given to this Factory.
            switch (widgetType) {
                case SHOWS:
                    widgetContext = new ShowRecommendationWidgetContext(mContext, mFeedApi, mFollowManager, mBus);
                    break;
                case USERS:
                    widgetContext = new UserRecommendationWidgetContext(mContext, mFeedApi);
                    break;
                case USERS_FOR_FEED:
                    widgetContext = new UserRecommendationForFeedWidgetContext(mContext, mFeedApi, mFeedId, mFeedName);
                    break;
                case CELEBRITIES:
                    widgetContext = new CelebRecommendationWidgetContext(mFeedApi, mFollowManager, mBus);
                    break;
                default:
                    break;
            }
            FeedRecommendationWidget widget = new FeedRecommendationWidget(mContext, downloadManager, widgetContext,
                    mFollowManager, mEasyTracker);
            // Starts loading at once. Items reach the slots through onLoadFinished before any view
            // exists, or through getView later.
            widget.reload();
            return widget;
        }
    }

    /**
     * One of the three item slots. mFollowable is the item the slot currently shows, and it
     * outlives the inflated view, so inflating again shows the same items instead of using up new
     * ones.
     */
    private class RecommendationViewHolder {
        private View mView;
        private ZeeNetworkImageView mImg;
        private TextView mTitleView;
        private TextView mSubTitleView;
        private ImageView mFollowButton;
        private ImageView mDismissButton;
        private ImageView mButtonChecked;
        private Followable mFollowable;

        public void setView(View v) {
            this.mView = v;
            mImg = (ZeeNetworkImageView) v.findViewById(R.id.img);
            // Icons and border come from the widget context, so all widget types can share the
            // same layout.
            mImg.setBorder(mWidgetContext.getImageBorderRes());
            mTitleView = (TextView) v.findViewById(R.id.title);
            mSubTitleView = (TextView) v.findViewById(R.id.subtitle);
            mFollowButton = (ImageView) v.findViewById(R.id.follow_btn);
            mDismissButton = (ImageView) v.findViewById(R.id.dismiss_button);
            mButtonChecked = (ImageView) v.findViewById(R.id.button_followed);
            mFollowButton.setImageResource(mWidgetContext.getFollowButtonResource());
            mButtonChecked.setImageResource(mWidgetContext.getCheckMarkResource());
            // A slot that already holds an item keeps it. Only an empty slot takes the next item
            // from the data source.
            fillViewAndGetNextIfNecessary();
        }

        private void fillViewAndGetNextIfNecessary() {
            if (null == mFollowable) {
                mFollowable = getNext();
            }
            fillView(mFollowable);
        }

        private void fillView(Followable f) {
            // Before getView binds a view there is nothing to draw. The item stays stored and is
            // drawn once a view is set.
            if (null == mView) {
                return;
            }

            if (null == f) {
                // INVISIBLE rather than GONE, so an empty slot still holds its place in the row of
                // three.
                mView.setVisibility(View.INVISIBLE);
                return;
            }

            mView.setVisibility(View.VISIBLE);

            mImg.setImageUrl(f.getImageUrl());
            mTitleView.setText(f.getName());
            String subTitle = mWidgetContext.getSubtitleForItem(mContext, f);
            if (!TextUtils.isEmpty(subTitle)) {
                mSubTitleView.setVisibility(View.VISIBLE);
                mSubTitleView.setText(subTitle);
            } else {
                mSubTitleView.setVisibility(View.GONE);
            }

            // Preparing for transition
            mButtonChecked.setScaleX(0f);
            // The check mark starts at scale zero, so it is hidden until the follow animation
            // bounces it in.
            mButtonChecked.setScaleY(0f);
            mButtonChecked.setVisibility(View.VISIBLE);

            // The listeners are created again on every fill, and they act on mFollowable, the item
            // shown at click time.
            mFollowButton.setOnClickListener(createOnFollowClickListener());
            mDismissButton.setOnClickListener(createOnDismissClickListener());

            if (mWidgetContext.isItemClickEnabled()) {
                mView.setEnabled(true);
                mView.setOnClickListener(mWidgetContext.getItemClickListener(f));
            } else {
                mView.setEnabled(false);
            }

        }

        /**
         * Clears the slot, so the next fill takes a fresh item from getNext.
         */
        public void reset() {
            mFollowable = null;
            fillView(null);
        }

        /**
         * The widget removes itself only when this slot got nothing, no other slot holds an item
         * (isEmpty checks every holder, this one now included) and the data source has no more
         * pages. Otherwise the slot is filled, or hidden if getNext still gives null.
         */
        private void fillNext() {
            mFollowable = getNext();
            if (null == mFollowable && isEmpty() && !mDataSource.hasMore()) {
                mFeedDownloadManager.removeRecommendationWidget(mId);
            } else {
                fillViewAndGetNextIfNecessary();
            }
        }

        private void follow() {
            mFollowManager.follow(mFollowable, mWidgetContext.getGaData(), null, null);
        }

        private void dismiss() {
            mFollowManager.dismiss(mFollowable);
        }

        private View.OnClickListener createOnFollowClickListener() {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The buttons are disabled for the whole animation chain so that a second tap
                    // cannot follow or refill twice. follow() runs before the animation, while
                    // mFollowable is still the tapped item.
                    AnimatorSet animation = createFollowAnimation(mFollowButton, mButtonChecked);
                    setButtonsEnabled(false);
                    follow();
                    AnimationUtils.runAnimatorWithEndCallback(animation, new AnimationUtils.AnimatorEndCallback() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // The next item is swapped in only after the bounce and fade-out have
                            // finished, so the change happens while the slot is invisible.
                            fillNext();
                            Animator fadeInAnim = AnimationUtils.createFadeInAnim(mView, 300, 300);
                            AnimationUtils.runAnimatorWithEndCallback(fadeInAnim, new AnimationUtils.AnimatorEndCallback() {
                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    setButtonsEnabled(true);
                                }

                            });
                        }

                    });
                }

            };
        }

        private View.OnClickListener createOnDismissClickListener() {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setButtonsEnabled(false);
                    // The slot slides right by its own width over 500 ms, and the next item is
                    // filled in once it is off-screen.
                    AnimatorSet createSlideOutBeforeDismissAnim = createSlideOutBeforeDismissAnim(mView);
                    createSlideOutBeforeDismissAnim.setDuration(500);
                    AnimationUtils.runAnimatorWithEndCallback(createSlideOutBeforeDismissAnim, new AnimationUtils.AnimatorEndCallback() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            fillNext();
                            AnimatorSet createFadeInAfterDismissAnim = createFadeInAfterDismissAnim(mView);
                            AnimationUtils.runAnimatorWithEndCallback(createFadeInAfterDismissAnim,
                                    new AnimationUtils.AnimatorEndCallback() {
                                        @Override
                                        public void onAnimationEnd(Animator animator) {
                                            setButtonsEnabled(true);
                                        }

                                    });
                        }

                    });
                    // This call runs right after the animation starts, but before its end callback
                    // runs fillNext, so mFollowable is still the dismissed item.
                    dismiss();

                    mEasyTracker.trackEvent(FeatureClickEvent.createRecommendedWidgetDismissEvent(
                            mWidgetContext.getWidgetType(), mWidgetContext.getGaData().getLocation()));
                }

            };
        }

        private void setButtonsEnabled(boolean enabled) {
            mFollowButton.setEnabled(enabled);
            mDismissButton.setEnabled(enabled);
        }

        private AnimatorSet createSlideOutBeforeDismissAnim(View view) {
            AnimatorSet animationSet = new AnimatorSet();

            Animator xMover = ObjectAnimator.ofFloat(view, "translationX", 0f, view.getWidth());
            animationSet.playTogether(xMover);

            return animationSet;
        }

        private AnimatorSet createFadeInAfterDismissAnim(View view) {
            AnimatorSet animationSet = new AnimatorSet();

            Animator fader = ObjectAnimator.ofFloat(view, "alpha", 0, 1f);
            // Animating translationX from 0 to 0 moves the slot back from its slid-out position
            // while it fades in.
            Animator xResetter = ObjectAnimator.ofFloat(view, "translationX", 0f, 0f);

            animationSet.playTogether(fader, xResetter);

            animationSet.setDuration(500);
            return animationSet;
        }

        private AnimatorSet createFollowAnimation(View originalView, View checkedView) {
            AnimatorSet animationSet = new AnimatorSet();

            Animator bounceOutAnim = AnimationUtils.createBounceOutAnim(originalView);
            Animator bounceInAnim = AnimationUtils.createBounceInAnim(checkedView);
            AnimatorSet fadeOutView = createFadeOutAnim(originalView, checkedView);

            // Steps run in order: the follow button bounces out, the check mark bounces in, then
            // the combined fade-out runs.
            animationSet.playSequentially(bounceOutAnim, bounceInAnim, fadeOutView);

            return animationSet;
        }

        private AnimatorSet createFadeOutAnim(View originalView, View checkedView) {
            AnimatorSet fadeOutView = new AnimatorSet();
            Animator disappearAnim = ObjectAnimator.ofFloat(checkedView, "scaleY", 1f, 0f);
            Animator disappearAnim2 = ObjectAnimator.ofFloat(checkedView, "scaleX", 1f, 0f);
            Animator appearAnim = ObjectAnimator.ofFloat(originalView, "alpha", 0f, 1f);
            Animator appearAnim2 = ObjectAnimator.ofFloat(originalView, "scaleX", 0f, 1f);
            Animator appearAnim3 = ObjectAnimator.ofFloat(originalView, "scaleY", 0f, 1f);
            // The whole slot fades to transparent along with the icon swap, which hides the
            // content change that follows in fillNext.
            Animator fadeOutParentAnim = ObjectAnimator.ofFloat(mView, "alpha", 1f, 0f);

            fadeOutView.playTogether(disappearAnim, disappearAnim2, appearAnim, appearAnim2, appearAnim3,
                    fadeOutParentAnim);

            fadeOutView.setDuration(300);
            // The 1000 ms delay keeps the check mark on screen for a moment before everything
            // fades.
            fadeOutView.setStartDelay(1000);

            return fadeOutView;
        }

    }

    /**
     * The three slot ids in layout order. Its length sets how many holders exist and how many
     * items must be loaded before filling.
     */
    private final int[] ITEM_RES_IDS = { R.id.first, R.id.second, R.id.third };

    private AdapterDataSource<Followable> mDataSource;
    private int mCurrentIndex = 0;
    /**
     * A random UUID per instance. It serves as the feed item id and as the key for
     * removeRecommendationWidget.
     */
    private String mId = UUID.randomUUID().toString();
    private FollowManager mFollowManager;
    private Context mContext;
    private FeedDownloadManager mFeedDownloadManager;
    private RecommendationWidgetContext mWidgetContext;
    private RecommendationViewHolder[] mRecoViews;
    private EasyTracker mEasyTracker;

    public FeedRecommendationWidget(Context context, FeedDownloadManager feedDownloadManager,
            RecommendationWidgetContext widgetContext, FollowManager followManager, EasyTracker easyTracker) {
        this.mWidgetContext = widgetContext;
        this.mFeedDownloadManager = feedDownloadManager;
        this.mDataSource = widgetContext.getDataSource();
        // This widget becomes the data source's listener, so load results arrive through
        // onLoadFinished and notifyDataSetChanged.
        mDataSource.setDataSourceListener(this);
        this.mContext = context;
        this.mFollowManager = followManager;
        this.mEasyTracker = easyTracker;
        this.mRecoViews = new RecommendationViewHolder[ITEM_RES_IDS.length];
        for (int i = 0; i < ITEM_RES_IDS.length; i++) {
            mRecoViews[i] = new RecommendationViewHolder();
        }
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public String getContentId() {
        return null;
    }

    @Override
    public long getUpdated() {
        return 0;
    }

    @Override
    public boolean isFeatured() {
        return false;
    }

    public void setWidgetContext(RecommendationWidgetContext widgetContext) {
        this.mWidgetContext = widgetContext;
    }

    public RecommendationWidgetContext.WidgetType getWidgetType() {
        return mWidgetContext.getWidgetType();
    }

    public void reset() {
        for (RecommendationViewHolder holder : mRecoViews) {
            holder.reset();
        }
    }

    public View getView() {
        // Each call inflates a new view and binds all three holders to it. The holders keep their
        // items, so the content carries over.
        View v = View.inflate(mContext, R.layout.news_feed_recommendation_widget, null);

        TextView title = (TextView) v.findViewById(R.id.widget_title);
        TextView subTitle = (TextView) v.findViewById(R.id.widget_subtitle);
        title.setText(mWidgetContext.getTitle(mContext));
        subTitle.setText(mWidgetContext.getSubTitle(mContext));

        View moreButton = v.findViewById(R.id.more_button);

        if (mWidgetContext.shouldShowMoreButton()) {
            moreButton.setVisibility(View.VISIBLE);
            v.findViewById(R.id.widget_header).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FollowMoreActivity.startActivity(mContext, GaLocation.FEEDS, mWidgetContext.getFollowMoreSelectedTab());
                }
                
            });
        }
        else{
            moreButton.setVisibility(View.GONE);
        }

        for (int i = 0; i < ITEM_RES_IDS.length; i++) {
            mRecoViews[i].setView(v.findViewById(ITEM_RES_IDS[i]));
        }

        // This covers slots that are still empty after setView, such as when the data arrived
        // before the view existed.
        fillFromDataSourceIfPossible();

        return v;
    }

    private boolean isEmpty() {
        for (RecommendationViewHolder f : mRecoViews) {
            if (null != f.mFollowable) {
                return false;
            }
        }
        return true;
    }

    /**
     * Clears every slot and resets the index before reloading, so the list starts from the first
     * item again.
     */
    public void reload() {
        reset();
        mCurrentIndex = 0;
        mDataSource.reload();
    }

    private Followable getNext() {
        Followable toReturn;
        // Past the loaded items this returns null and asks for the next page if one exists. The
        // empty slot is then filled from onLoadFinished.
        if (mCurrentIndex >= mDataSource.getCount()) {
            toReturn = null;
            if (mDataSource.hasMore()) {
                mDataSource.loadMoreData();
            }
        } else {
            toReturn = mDataSource.getItem(mCurrentIndex);
            // A null item gives null without moving the index, so the same position is tried again
            // on the next call.
            if (null == toReturn) {
                toReturn = null;
            } else {
                mCurrentIndex++;
                // Example: with 10 items loaded and the index moved to 6, 6 + 5 = 11 > 10, so the
                // next page is requested while four items remain.
                if (mCurrentIndex + PREFETCH_NUMBER > mDataSource.getCount() && mDataSource.hasMore()) {
                    mDataSource.loadMoreData();
                }
            }
        }
        return toReturn;
    }

    private void fillFromDataSourceIfPossible() {
        for (RecommendationViewHolder holder : mRecoViews) {
            holder.fillViewAndGetNextIfNecessary();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        mFeedDownloadManager.notifyDataSetChanged();
    }

    @Override
    public void onLoadFinished() {
        // Slots are filled only once at least three items are loaded. If the load ends with fewer
        // and no more pages exist, the widget removes itself. With fewer items and more pages, it
        // waits for the next load.
        if (mDataSource.getCount() >= ITEM_RES_IDS.length) {
            fillFromDataSourceIfPossible();
        } else if (!mDataSource.hasMore()) {
            mFeedDownloadManager.removeRecommendationWidget(mId);
        }
    }

    @Override
    public void onLoadError() {

    }

}
