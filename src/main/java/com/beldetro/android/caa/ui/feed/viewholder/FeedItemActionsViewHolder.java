/*
 * Binds the action strip of one feed post: like, comment, share, overflow and follow controls plus
 * top and bottom borders, each looked up under the given root and each allowed to be absent. The
 * constructor caches these views and the like button's default text colour. setContent then shows
 * or hides comment, share and overflow, and sets up following. setLikeSentiment binds the like
 * button, whose taps pass network and login checks before going to LikeManager and an animated
 * icon swap. As a FollowableViewHolder it is called back by FollowManager to show, hide and wire
 * the follow button, and the stored analytics values are read when a like or share happens.
 */
package com.beldetro.android.caa.ui.feed.viewholder;

import android.animation.Animator;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.follow.FollowManager;
import com.beldetro.android.caa.follow.Followable;
import com.beldetro.android.caa.home.feed.json.FeedAuthor;
import com.beldetro.android.caa.home.feed.json.FeedContent;
import com.beldetro.android.caa.like.LikeManager;
import com.beldetro.android.caa.like.json.FeedContentSentimentsSummary;
import com.beldetro.android.caa.share.FeedItemShare;
import com.beldetro.android.caa.share.ShareHelper;
import com.beldetro.android.caa.ui.feed.FeedContext;
import com.beldetro.android.caa.ui.follow.FollowableViewHolder;
import com.beldetro.android.caa.ui.shared.AnimationUtils;
import com.beldetro.android.caa.ui.shared.ViewUtils;
import com.beldetro.android.caa.user.CurrentUserManager;
import com.beldetro.android.caa.utils.LoginChecker;

import tracking.easytracker.beldetro.FollowTracker;
import tracking.easytracker.beldetro.GaLikeType;
import tracking.easytracker.beldetro.GaLocation;
import tracking.easytracker.beldetro.event.GaFollowEvent;

public class FeedItemActionsViewHolder implements FollowableViewHolder {
    private static final String LOG_TAG = FeedItemActionsViewHolder.class.getSimpleName();

    private final FeedContext mFeedContext;
    private final View mRootView;
    private final View mLikeButton;
    private final View mCommentButton;
    private final View mShareButton;
    private final View mOverflowButton;
    private final View mFollowButton;
    private final View mBorderBottom;
    private final View mBorderTop;
    /**
     * Read from the layout's colour state list at construction so that an unliked button can be
     * restored to it; black is used when the like view is not a TextView.
     */
    private final int mLikeButtonDefaultTextColour;
    private LikeManager mLikeManager;
    private GaLikeType mGaLikeType;
    private GaLocation mGaLocation;

    /**
     * Set on every setContent; setupFollowButton compares incoming followables against it, so
     * callbacks meant for a different author are ignored.
     */
    private FeedAuthor mAuthor;

    public FeedItemActionsViewHolder(FeedContext feedContext, View rootView, GaLikeType gaLikeType,
            GaLocation gaLocation) {
        // Passing a null LikeManager makes the main constructor build a new one tied to this
        // holder and the feed context's entity type.
        this(feedContext, rootView, null, gaLikeType, gaLocation);
    }

    public FeedItemActionsViewHolder(FeedContext feedContext, View rootView, LikeManager likeManager,
            GaLikeType gaLikeType, GaLocation gaLocation) {
        BeldetroApplication.inject(this);
        mFeedContext = feedContext;
        View actionsParent = ViewUtils.findViewById(rootView, R.id.feed_item_actions);
        mLikeButton = ViewUtils.findViewById(rootView, R.id.feed_item_like);
        mCommentButton = ViewUtils.findViewById(rootView, R.id.feed_item_comment);
        mShareButton = ViewUtils.findViewById(rootView, R.id.feed_item_share);
        mOverflowButton = ViewUtils.findViewById(rootView, R.id.feed_item_overflow);
        mFollowButton = ViewUtils.findViewById(rootView, R.id.feed_item_follow);
        mBorderBottom = ViewUtils.findViewById(rootView, R.id.feed_item_border_bottom);
        mBorderTop = ViewUtils.findViewById(rootView, R.id.feed_item_border_top);
        // When the layout has a dedicated actions container, that container is what getView
        // returns and where resources come from; otherwise the whole root is used.
        if (actionsParent == null) {
            mRootView = rootView;
        } else {
            mRootView = actionsParent;
        }
        if (mLikeButton instanceof TextView) {
            mLikeButtonDefaultTextColour = ((TextView) mLikeButton).getTextColors().getDefaultColor();
        } else {
            mLikeButtonDefaultTextColour = Color.BLACK;
        }
        // A LikeManager supplied by the caller is used as it is; a new one is created only when
        // none is given.
        mLikeManager = likeManager == null ? new LikeManager(this, feedContext.getEntityType()) : likeManager;
        mGaLikeType = gaLikeType;
        mGaLocation = gaLocation;
    }

    public View getView() {
        return mRootView;
    }

    public void setGaData(GaLikeType gaLikeType, GaLocation gaLocation) {
        mGaLikeType = gaLikeType;
        mGaLocation = gaLocation;
    }

    public void setContent(final FeedContent contentModel, boolean isReply) {
        mAuthor = contentModel.getAuthor();

        // Without a feed context, comment and share are removed and following is skipped. Overflow
        // is set INVISIBLE rather than GONE, so it still takes up its space in the layout.
        if(mFeedContext == null) {
            ViewUtils.setVisibilityIfPresent(mCommentButton, View.GONE);
            ViewUtils.setVisibilityIfPresent(mShareButton, View.GONE);
            ViewUtils.setVisibilityIfPresent(mOverflowButton, View.INVISIBLE);
        } else {
            setupCommenting(isReply);
            setupSharing(contentModel);
            ViewUtils.setVisibilityIfPresent(mOverflowButton, View.VISIBLE);
        }
        if (mFollowButton != null && mFeedContext != null) {
            setupFollowing(contentModel);
        }
    }

    private void setupFollowing(FeedContent contentModel) {
        // The follow button is offered only for a non-null author who is a user, and only when the
        // feed context enables following from each post; in every other case it is hidden.
        // FollowManager then reports back through setupFollowButton or setIsCurrentUser.
        if (mAuthor != null && mFeedContext.isFollowingEnabledFromEachPost() && mAuthor.isUser()) {
            FollowManager followManager = BeldetroApplication.get(FollowManager.class);
            GaLocation gaLocation = getGaLocation(contentModel);
            GaFollowEvent gaData = FollowTracker.createPostTemplate(gaLocation);
            followManager.setupFollowButton(this, mAuthor, true, gaData);
            Log.i(LOG_TAG, "setupFollowing: " + mAuthor.getName());
        } else {
            ViewUtils.setVisibilityIfPresent(mFollowButton, View.GONE);
        }
    }

    private void setupCommenting(boolean isReply) {
        // Replies never get a comment button, whatever the feed context allows.
        final boolean commentingAllowed = !isReply && mFeedContext.isCommentingEnabled();

        ViewUtils.setVisibilityIfPresent(mCommentButton, commentingAllowed ? View.VISIBLE : View.GONE);
    }


    private void setupSharing(final FeedContent contentModel) {
        final boolean shareable = contentModel.isShareable();
        ViewUtils.setVisibilityIfPresent(mShareButton, shareable ? View.VISIBLE : View.GONE);
        if (shareable) {
            // The listener keeps the bound content, but it reads mGaLocation when the tap happens,
            // so a later setGaData changes the location sent with the share.
            ViewUtils.setOnClickListenerIfPresent(mShareButton, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareHelper.share(v.getContext(), new FeedItemShare(contentModel, mGaLocation));
                }
            });
        }
    }

    /**
     * The feed context's location is used unless the content's UGC is flagged as an article, in
     * which case EDITORIAL is used. For example, an article shared into a feed that reports its
     * own location is tracked as EDITORIAL instead.
     */
    private GaLocation getGaLocation(final FeedContent contentModel) {
        GaLocation gaLocation = mFeedContext.getGaLocation();
        if (contentModel.getUGC() != null && contentModel.getUGC().isBeamlyArticle()) {
            gaLocation = GaLocation.EDITORIAL;
        }
        return gaLocation;
    }

    @Override
    public void setIsFollowing(boolean isFollowing) {
        // The follow button is visible only while the author is not yet followed.
        ViewUtils.setVisibilityIfPresent(mFollowButton, isFollowing ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setIsFollowingWithoutAnimation(boolean isFollowing) {
        setIsFollowing(isFollowing);
    }

    @Override
    public void setIsCurrentUser(boolean isCurrentUser) {
        // The button is hidden whatever the argument is, so no follow button is offered on the
        // current user's own posts.
        ViewUtils.setVisibilityIfPresent(mFollowButton, View.GONE);
    }

    @Override
    public void setupFollowButton(final FollowManager followManager, final Followable followable,
            final GaFollowEvent gaData, final String brandId, final FollowManager.FollowCallback callback) {
        // Requests for anything other than the currently bound author are dropped, because the row
        // may have been rebound to another post.
        if (mAuthor != null && mAuthor.equals(followable)) {
            if (followable.isFollowing()) {
                mFollowButton.setVisibility(View.GONE);
            } else {
                mFollowButton.setVisibility(View.VISIBLE);
                mFollowButton.setEnabled(true);
                // A recycled row may still hold the bounce-out of an earlier follow tap.
                mFollowButton.setAlpha(1f);
                mFollowButton.setScaleX(1f);
                mFollowButton.setScaleY(1f);
                mFollowButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // The button is disabled before the bounce-out so that repeated taps
                        // cannot send more follow requests while one is still pending.
                        v.setEnabled(false);
                        AnimationUtils.createBounceOutAnim(v).start();
                        FollowManager.FollowCallback callbackWrapper = new FollowManager.FollowCallback() {
                            @Override
                            public void onFollowComplete(boolean isFollowing) {
                                // If the result is "following", a toast naming the followable is
                                // shown and the button stays disabled. Otherwise it is re-enabled
                                // and bounced back in so the user can tap it again. The caller's
                                // callback, if there is one, gets the result in both cases.
                                if (isFollowing) {
                                    String confirmationMessage = v.getContext().getString(R.string.feed_item_following_confirmation, followable.getName());
                                    Toast.makeText(v.getContext(), confirmationMessage, Toast.LENGTH_SHORT).show();
                                } else {
                                    v.setEnabled(true);
                                    AnimationUtils.createBounceInAnim(v).start();
                                }
                                if (callback != null) {
                                    callback.onFollowComplete(isFollowing);
                                }
                            }
                        };
                        followManager.follow(followable, gaData, brandId, callbackWrapper);
                    }
                });
            }
        }
    }

    public void setOnCommentClickListener(View.OnClickListener onClickListener) {
        ViewUtils.setOnClickListenerIfPresent(mCommentButton, onClickListener);
    }

    public void setOnOverflowButtonClickListener(View.OnClickListener onClickListener) {
        ViewUtils.setOnClickListenerIfPresent(mOverflowButton, onClickListener);
    }

    public void setBorderBottomVisibility(int visibility) {
        ViewUtils.setVisibilityIfPresent(mBorderBottom, visibility);
    }

    public void setBorderTopVisibility(int visibility) {
        ViewUtils.setVisibilityIfPresent(mBorderTop, visibility);
    }

    /**
     * A null sentiment is ignored. Otherwise the like is toggled according to hasUserExpressed,
     * and the icon is redrawn with animation from whatever hasUserExpressed reports after the
     * manager call.
     */
    private void onLikeClicked(FeedContentSentimentsSummary.FeedContentSentiment likeSentiment, String contentId, String contentType) {
        if (likeSentiment == null) {
            return;
        }
        if (likeSentiment.hasUserExpressed()) {
            mLikeManager.unlikeContent(contentId, contentType, likeSentiment, mGaLocation);
        } else {
            mLikeManager.likeContent(contentId, contentType, likeSentiment, mGaLikeType, mGaLocation);
        }
        updateLikeDrawable(likeSentiment, true);
    }

    /**
     * The icon is set at once without animation, and the click listener is replaced on every bind,
     * so it always holds the latest sentiment and ids.
     */
    public void setLikeSentiment(final FeedContentSentimentsSummary.FeedContentSentiment likeSentiment, final String contentId, final String contentType) {
        updateLikeDrawable(likeSentiment, false);

        mLikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made while offline are dropped silently. The login check runs the like only
                // when the user has connections; the other branch does nothing.
                if (BeldetroApplication.get(CurrentUserManager.class).isNetworkConnected()) {
                    BeldetroApplication.get(LoginChecker.class).checkUserConnected(mLikeButton.getContext(), new LoginChecker.LoginCheckerCallback() {
                        @Override
                        public void onUserHasConnections() {
                            onLikeClicked(likeSentiment, contentId, contentType);
                        }

                        @Override
                        public void onUserDoesNotHaveConnections() {

                        }
                    });
                }
            }
        });

        // perform a like that was requested to happen after launch
        if (likeSentiment != null && likeSentiment.shouldLikeAfterLaunch() && !likeSentiment.hasUserExpressed()) {
            // performClick goes through the same listener, so the network and login checks still
            // apply. The flag is cleared straight afterwards, even if the click was dropped, so
            // rebinding the row does not like the post again.
            mLikeButton.performClick();
            likeSentiment.setLikeAfterLaunch(false);
        }
    }

    /**
     * A liked state uses the coral colour; any other state, including a null sentiment, uses the
     * cached default. When animating, the button stays disabled from the start of the bounce-out
     * until the bounce-in ends, and the drawable is swapped between the two, so taps cannot
     * overlap the transition.
     */
    public void updateLikeDrawable(FeedContentSentimentsSummary.FeedContentSentiment likeSentiment, boolean animate) {
        boolean hasLiked = likeSentiment != null && likeSentiment.hasUserExpressed();

        final int likeDrawable = hasLiked ? R.drawable.ic_social_like_active : R.drawable.ic_social_like_default;
        Resources res = mRootView.getResources();
        final Drawable drawable = res.getDrawable(likeDrawable);
        final int textColour = hasLiked ? res.getColor(R.color.bmy_coral) : mLikeButtonDefaultTextColour;
        if (animate) {
            mLikeButton.setEnabled(false);

            AnimationUtils.runAnimatorWithEndCallback(AnimationUtils.createBounceOutAnim(mLikeButton), new AnimationUtils.AnimatorEndCallback() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    updateLikeDrawableInner(drawable, textColour);
                    AnimationUtils.runAnimatorWithEndCallback(AnimationUtils.createBounceInAnim(mLikeButton), new AnimationUtils.AnimatorEndCallback() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            mLikeButton.setEnabled(true);
                        }
                    });
                }
            });
        } else {
            updateLikeDrawableInner(drawable, textColour);
        }
    }

    /**
     * A TextView gets the drawable on its left and the text colour. An ImageView gets only the
     * image, so the colour is ignored. Other view types are left as they are.
     */
    private void updateLikeDrawableInner(Drawable drawable, int textColour) {
        if (mLikeButton instanceof TextView) {
            ((TextView) mLikeButton).setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            ((TextView) mLikeButton).setTextColor(textColour);
        } else if (mLikeButton instanceof ImageView) {
            ((ImageView) mLikeButton).setImageDrawable(drawable);
        }
    }
}
