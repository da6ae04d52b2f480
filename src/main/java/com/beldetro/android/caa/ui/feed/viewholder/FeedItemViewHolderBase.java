/*
 * Binds one FeedContent model into the views of a feed list row and wires up the row's taps,
 * tracking and sticker loading. get() reuses the holder stored as the row view's tag, or inflates
 * a row and builds a holder. The constructor finds the child views once and creates the UGC,
 * actions and replies sub-holders only when their containers exist in the layout. setContentModel
 * is the binding entry point: it calls setContent, which stores mContent, and the click handlers,
 * updateInfo and trackFeatureClick later read that shared model. removeUnwantedViewsForCrosspost
 * detaches the interactive views and nulls their fields, so the null checks elsewhere treat them
 * as absent.
 */
package com.beldetro.android.caa.ui.feed.viewholder;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Bus;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.entity.EntityFeedContext;
import com.beldetro.android.caa.entity.EntityType;
import com.beldetro.android.caa.entity.ui.EntityMasterDetailActivity;
import com.beldetro.android.caa.events.feed.UgcClickEvent;
import com.beldetro.android.caa.home.feed.FeedApi;
import com.beldetro.android.caa.home.feed.FeedContentMenu;
import com.beldetro.android.caa.home.feed.json.FeedAuthor;
import com.beldetro.android.caa.home.feed.json.FeedContent;
import com.beldetro.android.caa.home.feed.json.FeedContentType;
import com.beldetro.android.caa.like.json.FeedContentSentimentsSummary;
import com.beldetro.android.caa.stickers.volley.StickersVolleyImageLoader;
import com.beldetro.android.caa.tvrooms.controllers.TvRCurrentRoomManager;
import com.beldetro.android.caa.tvrooms.models.data.ContextualHeader;
import com.beldetro.android.caa.tvrooms.models.data.MetaContent;
import com.beldetro.android.caa.tvrooms.models.data.TvRoomsRoom;
import com.beldetro.android.caa.tvrooms.models.data.UserGeneratedContent;
import com.beldetro.android.caa.ui.feed.FeedContext;
import com.beldetro.android.caa.ui.feed.FeedItemRepliesActivity;
import com.beldetro.android.caa.ui.feed.TvRoomContext;
import com.beldetro.android.caa.ui.openbox.WebViewActivity;
import com.beldetro.android.caa.ui.openbox.ZeeWebView;
import com.beldetro.android.caa.ui.posts.CommentViewUtils;
import com.beldetro.android.caa.ui.shared.TextViewMultilineEllipse;
import com.beldetro.android.caa.ui.shared.UserLabelView;
import com.beldetro.android.caa.ui.shared.ViewUtils;
import com.beldetro.android.caa.ui.shared.links.ContinueReadingSpan;
import com.beldetro.android.caa.ui.shared.links.LinkMovementMethodWithHitState;
import com.beldetro.android.caa.ui.tvrooms.LikesActivity;
import com.beldetro.android.caa.user.CurrentUserManager;
import com.beldetro.android.caa.utils.DateFormatter;
import com.beldetro.android.caa.utils.LoginChecker;
import com.beldetro.android.caa.utils.BeldetroURIRouter;
import com.beldetro.android.caa.utils.collections.Maps;

import images.ImageUtils;
import images.ZeeNetworkImageView;

import java.text.MessageFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import tracking.easytracker.beldetro.EasyTracker;
import tracking.easytracker.beldetro.GaFeature;
import tracking.easytracker.beldetro.GaLikeType;
import tracking.easytracker.beldetro.GaLocation;
import tracking.easytracker.beldetro.GaType;

/**
 * Subclasses can change behaviour by overriding isReply, allowsMentions, showReplies, setHeader,
 * setUGCorArticle and getGaLikeType; the protected view fields are shared with them.
 */
public class FeedItemViewHolderBase implements FeedItemViewHolder {

    private static final String LOG_TAG = FeedItemViewHolderBase.class.getSimpleName();
    /**
     * Replaced with a new instance each time setStickerURL runs, and passed to the sticker loader
     * by loadStickerImage.
     */
    private ImageLoader.ImageListener imageListener;
    protected final Context mContext;
    protected final FeedContext mFeedContext;
    protected final UserLabelView mAuthorLabel;
    protected final TextView mMainTextView;
    protected final ImageView mStickerImageView;
    protected final View mUGCContainer;
    protected final ZeeNetworkImageView mAuthorImageView;
    /**
     * This field and the four that follow are not final because removeUnwantedViewsForCrosspost
     * sets them to null after detaching their views.
     */
    protected TextView mTimeTextView;
    protected View mSocialCountsContainer;
    protected TextView mLikesTextView;
    protected TextView mCommentsTextView;
    protected FeedItemActionsViewHolder mActionsHolder;
    protected FeedItemInlineRepliesViewHolder mRepliesHolder;
    /**
     * The model last passed to setContent. updateInfo, trackFeatureClick and the click handlers
     * dereference it, so they rely on setContent having run first.
     */
    protected FeedContent mContent;
    private View mView;
    private FeedContentMenu mContentMenu;
    private final View mAuthorHeader;
    private final TextView mAuthorTextView;
    private final View mFeaturedPostHeader;
    private final TextView mAuthorAndExtraTextView;
    private final ImageView mFeaturedPostPin;
    private final ViewStub mArticleWebViewStub;
    private final TextView mShareTextView;
    private final View mMetaHeaderContainerView;
    private final TextView mMetaTextView;
    private FeedItemUGCViewHolder mUGCHolderLarge;
    private FeedItemUGCViewHolder mUGCHolderSmall;
    /**
     * Built once, on the first setMaxLines call on a TextViewMultilineEllipse, then reused on
     * every later call.
     */
    private CharSequence mMainTextEllipsis;
    /**
     * Copied from getReplyCount in setRepliesSummary. trackFeatureClick sends it as the value for
     * COMMENT_PREVIEW events.
     */
    private int mRepliesCount;
    /**
     * Sticker width and height in pixels, computed by setStickerURL and used both for the request
     * and for the image view's layout size.
     */
    private int stickerWidth;
    private int stickerHeight;
    private String stickerImageURL;
    /**
     * Set only when a non-null bitmap for the current stickerImageURL arrives, and reset to null
     * whenever a new listener is created.
     */
    private String stickerLoadedURL;
    /**
     * Holds the bound position, like mPosition, but it is only used in the sticker error log
     * message.
     */
    private int index;
    private int mPosition;
    /**
     * Used by the "continue reading" span in setMaxLines. It opens the replies screen for the
     * currently bound mContent with the keyboard closed.
     */
    private View.OnClickListener mOnContinueReadingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onCommentClicked(mContext, mContent, false);
        }
    };

    /**
     * A null convertView gets a freshly inflated feed_item layout. A view that is already tagged
     * returns its existing holder unchanged, so the caller must still bind content to it. The cast
     * assumes any tag on the view is a holder of this class.
     */
    public static FeedItemViewHolderBase get(FeedItemViewHolderFactory factory, View convertView) {
        if (convertView == null) {
            convertView = View.inflate(factory.getContext(), R.layout.feed_item, null);
        }
        FeedItemViewHolderBase holder = (FeedItemViewHolderBase)convertView.getTag();
        if (holder == null) {
            holder = new FeedItemViewHolderBase(factory, convertView);
        }
        return holder;
    }

    /**
     * Stores itself as the view's tag first, so later get() calls on the same recycled view find
     * this holder instead of building another.
     */
    protected FeedItemViewHolderBase(FeedItemViewHolderFactory factory, View view) {
        mContext = factory.getContext();
        mView = view;
        view.setTag(this);

        mFeedContext = factory.getFeedContext();
        mContentMenu = factory.getContentMenu();

        //Find the views and save to fields for later updating.
        mAuthorHeader = ViewUtils.findViewById(view, R.id.feed_item_header);
        mAuthorImageView = (ZeeNetworkImageView) ViewUtils.findViewById(view, R.id.feed_item_img);
        mAuthorTextView = (TextView) ViewUtils.findViewById(view, R.id.feed_item_title);
        mAuthorLabel = (UserLabelView) ViewUtils.findViewById(view, R.id.feed_item_user_label);
        mFeaturedPostHeader = ViewUtils.findViewById(view, R.id.feed_item_featured_post_header);
        mAuthorAndExtraTextView = (TextView) ViewUtils.findViewById(view, R.id.feed_item_title_and_text);
        mTimeTextView = (TextView) ViewUtils.findViewById(view, R.id.feed_item_time);
        mFeaturedPostPin = (ImageView) ViewUtils.findViewById(view, R.id.feed_item_pin);
        mMainTextView = (TextView) ViewUtils.findViewById(view, R.id.feed_item_text);
        mStickerImageView = (ImageView) ViewUtils.findViewById(view, R.id.feed_item_sticker);
        mUGCContainer = ViewUtils.findViewById(view, R.id.feed_item_ugc_container);
        mArticleWebViewStub = (ViewStub) ViewUtils.findViewById(view, R.id.feed_item_article_webview_stub);
        mSocialCountsContainer = ViewUtils.findViewById(view, R.id.social_counts);
        mLikesTextView = (TextView) ViewUtils.findViewById(view, R.id.feed_item_likes);
        mCommentsTextView = (TextView) ViewUtils.findViewById(view, R.id.feed_item_comments);
        mShareTextView = (TextView) ViewUtils.findViewById(view, R.id.feed_item_shares);
        mMetaHeaderContainerView = ViewUtils.findViewById(view, R.id.feed_item_crosspost_header);
        mMetaTextView = (TextView)ViewUtils.findViewById(view, R.id.feed_item_crosspost_text);


        // The UGC tap listener and both UGC sub-holders exist only when the layout has a UGC
        // container. setUGCorArticle checks for the container before it uses the sub-holders.
        if (mUGCContainer != null) {
            mUGCContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchUGC(v);
                }
            });

            // The large and small sub-holders live inside the same container; setUGCorArticle
            // shows one and hides the other.
            mUGCHolderLarge = new FeedItemUGCViewHolder(mUGCContainer.findViewById(R.id.feed_item_ugc_large), true, mFeedContext, mContent);
            mUGCHolderSmall = new FeedItemUGCViewHolder(mUGCContainer.findViewById(R.id.feed_item_ugc_small), false, mFeedContext, mContent);
        }

        View actionsContainer = view.findViewById(R.id.feed_item_actions);
        if (actionsContainer != null) {
            // Built from the whole row view, not from actionsContainer, and only when an actions
            // container was found in the layout.
            mActionsHolder = new FeedItemActionsViewHolder(mFeedContext, view, factory.getLikeManager(), getGaLikeType(), mFeedContext.getGaLocation());
        }

        View repliesContainer = view.findViewById(R.id.feed_item_replies_preview);
        if (repliesContainer != null) {
            // The replies preview sub-holder gets this holder as its parent so it can call back
            // into it. Rows without the preview container leave mRepliesHolder null, which
            // setRepliesSummary checks for.
            mRepliesHolder = new FeedItemInlineRepliesViewHolder(factory, repliesContainer, this);
        }
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public void setContentModel(final FeedContent content, int position) {
        // mPosition is set first because the click listeners and tracking registered below read
        // it. The steps then run in order: crosspost header, main content, listeners, replies
        // summary.
        mPosition = position;
        setMetaContentHeaderText(content);
        setContent(content, false);
        setClickListeners(content, position);
        setRepliesSummary(content);

        index = position;
    }

    /**
     * Shows the crosspost header only when the model has a contextual header. Its text is turned
     * into clickable mention spans built from the header's embedded entities; with no header, the
     * container is hidden.
     */
    private void setMetaContentHeaderText(FeedContent content) {
        final ContextualHeader contextualHeader = content.getContextualHeader();
        if(contextualHeader != null) {
            ViewUtils.setVisibilityIfPresent(mMetaHeaderContainerView, View.VISIBLE);
            CharSequence spannedContent = CommentViewUtils.createClickableMentionSpan(mMetaTextView, contextualHeader.getText(), content.getContentId(), content.getContentType(), contextualHeader.getEmbeddedEntities() , mFeedContext.getGaLocation());
            ViewUtils.setTextIfPresent(mMetaTextView, spannedContent);
        } else {
            ViewUtils.setVisibilityIfPresent(mMetaHeaderContainerView, View.GONE);
        }
    }

    private void setClickListeners(final FeedContent content, final int position) {
        setupOnLikeCountClickListener(content);
        // Taps on the comment count open the replies screen only while a network connection
        // exists; without one, the tap does nothing.
        setOnCommentCountClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean hasNetworkConnection = BeldetroApplication.get(CurrentUserManager.class).isNetworkConnected();
                if (hasNetworkConnection) {
                    FeedItemViewHolderBase.this.showReplies(v.getContext(), content, false);
                }
            }
        });
        setOnCommentClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCommentClicked(v.getContext(), content, true);
                    }
                }
        );
        if (mActionsHolder != null) {
            mActionsHolder.setOnOverflowButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position passed to the menu is the one captured when the listener was
                    // set, that is, at the last bind.
                    mContentMenu.show(mView, v, content, isReply(), false, position);
                }
            });
        }
    }

    /**
     * Nothing happens without a network connection. In TV room comment feeds the replies screen
     * opens through the room manager's joined-action dialog flow. In other feeds it opens only
     * after LoginChecker reports that the user has connections; if not, the tap is dropped.
     */
    private void onCommentClicked(final Context context, final FeedContent content, final boolean startWithKeyboardOpen) {
        final CurrentUserManager currentUserManager = BeldetroApplication.get(CurrentUserManager.class);
        boolean hasNetworkConnection = currentUserManager.isNetworkConnected();
        if (hasNetworkConnection) {
            if (mFeedContext.getEntityType() == FeedContentType.TV_ROOM_COMMENT) {
                final Runnable action = new Runnable() {
                    public void run() {
                        FeedItemViewHolderBase.this.showReplies(context, content, startWithKeyboardOpen);
                    }
                };
                context.getResources();
                final TvRCurrentRoomManager currentRoomManager = BeldetroApplication.get(TvRCurrentRoomManager.class);
                currentRoomManager.executeDialoggedJoinedAction(context, action);
            } else {
                LoginChecker loginChecker = BeldetroApplication.get(LoginChecker.class);
                loginChecker.checkUserConnected(context, new LoginChecker.LoginCheckerCallback() {
                    @Override
                    public void onUserHasConnections() {
                        FeedItemViewHolderBase.this.showReplies(context, content, startWithKeyboardOpen);
                    }

                    @Override
                    public void onUserDoesNotHaveConnections() {
                        // do nothing
                    }
                });
            }
        }
    }

    /**
     * The content passed in is the one opened, which need not be the bound mContent.
     */
    protected void showReplies(Context context, FeedContent content, boolean startWithKeyboardOpen) {
        // Opens the replies screen for the given content id. The content object is also attached,
        // and the keyboard flag decides whether the reply input starts focused.
        new FeedItemRepliesActivity.IntentBuilder(context, mFeedContext, content.getContentId())
                .setContent(content)
                .setStartWithKeyboardOpen(startWithKeyboardOpen)
                .startActivity();
    }

    /**
     * Does nothing when the row has no replies preview. The actions bar's bottom border shows only
     * when the model carries a non-empty list of reply previews. The stored count comes from
     * getReplyCount, which need not match that list's size.
     */
    public void setRepliesSummary(FeedContent contentModel) {
        // Set the comment count.
        if (mRepliesHolder != null) {
            List<FeedContent> replies = contentModel.getReplies();
            mRepliesCount = contentModel.getReplyCount();
            if (mActionsHolder != null) {
                if (replies == null || replies.isEmpty()) {
                    mActionsHolder.setBorderBottomVisibility(View.GONE);
                } else {
                    mActionsHolder.setBorderBottomVisibility(View.VISIBLE);
                }
            }
            mRepliesHolder.setRepliesSummary(contentModel);
        }
    }

    public void setContent(final FeedContent model, boolean isHeader) {
        // Assigned before any other step, because setUGCorArticle (for polls) and updateInfo read
        // mContent rather than the model argument.
        mContent = model;

        setHeader(model);
        // isHeader is forwarded so that only header rows embed an article web view.
        setUGCorArticle(model.getUGC(), model.getMeta(), isHeader);
        updateInfo();

        if (mActionsHolder != null) {
            mActionsHolder.setContent(model, isReply());
        }
    }

    public FeedContent getContent() {
        return mContent;
    }

    protected boolean isReply() {
        return false;
    }

    protected boolean allowsMentions() {
        return true;
    }

    /**
     * Fills the author avatar, name and user label, the featured or time line, the main text or
     * sticker, and sets whether the author header can be tapped.
     */
    protected void setHeader(final FeedContent model) {
        final FeedAuthor commentAuthor = model.getAuthor();

        if (mAuthorImageView != null) {
            // Load the comment author's avatar.
            if (commentAuthor == null) {
                mAuthorImageView.setImageResource(R.drawable.avatar_default);
                ViewUtils.setTextIfPresent(mAuthorTextView, "");
            } else {
                mAuthorImageView.setDefaultImageResId(R.drawable.avatar_default);
                mAuthorImageView.setImageUrl(commentAuthor.getProfileImageUrl(false));
                ViewUtils.setTextIfPresent(mAuthorTextView, commentAuthor.getName());
            }
            setUserLabel(commentAuthor, mAuthorTextView);
        }

        // Featured items show the header strip and pin tinted with the room or default colour.
        // Only non-featured items refresh the time text.
        if (model.isFeatured()) {
            int headerColour = getFeaturedHeaderColour();
            if (mFeaturedPostHeader != null) {
                mFeaturedPostHeader.setVisibility(View.VISIBLE);
                mFeaturedPostHeader.setBackgroundColor(headerColour);
            }
            if (mFeaturedPostPin != null) {
                mFeaturedPostPin.setVisibility(View.VISIBLE);
                // mutate() gives this drawable its own state, so the tint does not spread to other
                // views that share the same drawable.
                mFeaturedPostPin.getDrawable().mutate().setColorFilter(new PorterDuffColorFilter(headerColour, PorterDuff.Mode.SRC_IN));
            }
        } else {
            ViewUtils.setVisibilityIfPresent(mFeaturedPostHeader, View.GONE);
            ViewUtils.setVisibilityIfPresent(mFeaturedPostPin, View.GONE);
            if (mTimeTextView != null) {
                // Date(long) reads getCreated as milliseconds since the epoch, and the value is
                // formatted in the SHORT style.
                mTimeTextView.setText(DateFormatter.getInstance().formatCreatedDate(new Date(model.getCreated()), DateFormatter.DateFormat.SHORT));
            }
        }

        // Main feed item text.
        String content = model.getContent();
        // For text items the sticker view is hidden and the main text shows only when the content
        // is non-empty. allowsMentions decides between rich population through CommentViewUtils
        // and plain text.
        if (!model.isStickerContent()) {
            if (mStickerImageView != null) {
                mStickerImageView.setVisibility(View.GONE);
            }

            if (mMainTextView != null) {
                if (!TextUtils.isEmpty(content)) {
                    mMainTextView.setVisibility(View.VISIBLE);

                    if (allowsMentions()) {
                        CommentViewUtils.populateContentTextView(mMainTextView, model, mFeedContext.getGaLocation());
                    } else {
                        mMainTextView.setText(content);
                    }
                } else {
                    mMainTextView.setVisibility(View.GONE);
                }
            }
        } else {
            // For sticker items, the text is hidden and the sticker is sized and requested. This
            // happens only when the layout has a sticker view.
            if (mStickerImageView != null) {
                mMainTextView.setVisibility(View.GONE);
                mStickerImageView.setVisibility(View.VISIBLE);
                setStickerURL(model.getCommentStickerURL(), model.getCommentStickerAspectRatio());
                loadStickerImage();
            }
        }

        UserGeneratedContent ugc = model.getUGC();
        boolean isBeamlyArticle = ugc != null && ugc.isBeamlyArticle();

        if (mAuthorHeader != null) {
            // Only allow the author header to be clicked if the author is not the focus of the feed, or the item is an article.
            if (!(commentAuthor == null || mFeedContext.isAuthorFocusOfFeed(commentAuthor) && !isBeamlyArticle)) {
                // Make the header clickable to go to the author's page.
                mAuthorHeader.setEnabled(true);
                mAuthorHeader.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // User authors open their profile. Any other author opens an
                                // entity page of type FEED keyed by its network id. Both paths
                                // then log an ITEMHEADER click.
                                if (commentAuthor.isUser()) {
                                    commentAuthor.launchProfile(v.getContext());
                                } else {
                                    new EntityMasterDetailActivity.IntentBuilder(mContext, EntityType.FEED, commentAuthor.getNetworkId(), GaLocation.FEED_ITEM).
                                            setName(commentAuthor.getName()).startActivity();
                                }
                                trackFeatureClick(GaType.ITEMHEADER);
                            }
                        }
                );

            } else {
                mAuthorHeader.setClickable(false);
                mAuthorHeader.setEnabled(false);
            }
        }
    }

    /**
     * A ratio of 0 is treated as 1. The height starts at the max height for the current screen
     * type and the width follows from the ratio, capped at the max width. Example: max height 200,
     * max width 300, ratio 2.0 gives a width of 400, which is capped to 300, and the height
     * becomes 300/2.0 = 150.
     */
    private void setStickerURL(String stickerURL, double aspectRatio) {
        if (aspectRatio == 0.0)
            aspectRatio = 1.0;
        int maxWidth;
        if (ViewUtils.isFeedActivity(mContext)) {
            stickerHeight = mContext.getResources().getDimensionPixelSize(R.dimen.stickers_feed_item_max_height);
            maxWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.stickers_feed_item_max_width);
        } else {
            stickerHeight = mContext.getResources().getDimensionPixelSize(R.dimen.stickers_feed_replies_max_height);
            maxWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.stickers_feed_replies_max_width);
        }
        stickerWidth = (int) (stickerHeight * aspectRatio);
        if (stickerWidth > maxWidth) {
            stickerWidth = maxWidth;
            stickerHeight = (int) (stickerWidth / aspectRatio);
        }
        // The request URL carries the computed pixel size, and that size is also passed to the
        // loader in loadStickerImage.
        stickerImageURL = ImageUtils.replaceUrlParams(stickerURL, stickerWidth, stickerHeight);
        newStickerImageListener();
    }

    /**
     * Does nothing until setStickerURL has set a URL. The loader then calls imageListener with the
     * result.
     */
    public void loadStickerImage() {

        if (stickerImageURL != null) {
            StickersVolleyImageLoader loader = BeldetroApplication.get(StickersVolleyImageLoader.class);
            loader.get(stickerImageURL, imageListener, stickerWidth, stickerHeight);
        }
    }

    /**
     * Clears the loaded-URL marker and builds a listener that checks every response against the
     * current stickerImageURL field.
     */
    private void newStickerImageListener() {
        stickerLoadedURL = null;
        if (imageListener != null)
            imageListener = null;
        imageListener = new ImageLoader.ImageListener() {

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

                // Responses whose request URL differs from the current stickerImageURL are
                // ignored. They may come from an earlier binding of this recycled row, and
                // applying them would show the wrong sticker.
                if (response != null && response.getRequestUrl() != null) {
                    boolean isEqualToStickerURL = response.getRequestUrl().equals(stickerImageURL);
                    if (isEqualToStickerURL) {
                        // The view is resized to the computed sticker size before the bitmap is
                        // set.
                        mStickerImageView.getLayoutParams().height = stickerHeight;
                        mStickerImageView.getLayoutParams().width = stickerWidth;

                        mStickerImageView.setImageBitmap(response.getBitmap());
                        // Volley can call back with a null bitmap before the image arrives. That
                        // clears the view, and only a real bitmap marks the URL as loaded.
                        if (response.getBitmap() != null)
                            stickerLoadedURL = stickerImageURL;
                    }

                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Load failures are only logged with the bound position; the view is left as it
                // is.
                Log.e(LOG_TAG, index + " onResponse: " + error.toString());
            }
        };
    }


    /**
     * Inside a TV room feed that has a room, the room accent colour is used. Otherwise, or if the
     * accent equals -1, the default action bar colour is used.
     */
    private int getFeaturedHeaderColour() {
        int roomColour = -1;
        if (mFeedContext instanceof TvRoomContext) {
            TvRoomContext roomContext = (TvRoomContext)mFeedContext;
            TvRoomsRoom room = roomContext.getRoom();
            if (room != null) {
                roomColour = room.getAccentColor();
            }
        }

        if (roomColour == -1) {
            roomColour = mContext.getResources().getColor(R.color.default_actionbar_bg);
        }

        return roomColour;
    }

    /**
     * Builds "name extra" with the extra part, including the separating space, in grey. Example:
     * "Ann" and "liked this" give "Ann liked this" with the span from 3 to 14. A null author gives
     * an empty name, so the whole string, leading space included, is grey.
     */
    protected void populateAuthorNameWithExtraText(final FeedAuthor author, String extraText) {
        String name = "";

        if (author != null) {
            name = author.getName();
        }

        String string = name + " " + extraText;

        Spannable s = new SpannableString(string);

        int activityTextStart = name.length();
        final ForegroundColorSpan greySpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.zbxMediumGrayColor));

        s.setSpan(greySpan, activityTextStart, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ViewUtils.setTextIfPresent(mAuthorAndExtraTextView, s);
        setUserLabel(author, mAuthorAndExtraTextView);
    }

    /**
     * Determines if the UserLabel should be shown and reconfigures the layout params relative to that viewing state
     */
    protected void setUserLabel(FeedAuthor feedAuthor, TextView titleView) {
        // The label is hidden for a null author, an author without a label, or the author who is
        // the focus of this feed. It is also hidden for replies shown in the activity feed.
        boolean showUserLabel = true;

        if (feedAuthor == null || !feedAuthor.hasUserLabel() || mFeedContext.isAuthorFocusOfFeed(feedAuthor)) {
            showUserLabel = false;
        }

        //Don't show user label on replies in activity feed.
        if (isReply() && ViewUtils.isFeedActivity(mContext)) {
            showUserLabel = false;
        }

        ViewUtils.setVisibilityIfPresent(mAuthorLabel, showUserLabel ? View.VISIBLE : View.GONE);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) titleView.getLayoutParams();

        // addRule with 0 removes vertical centring, so the title moves up and leaves room for the
        // label. Without a label the title is centred again.
        if (showUserLabel) {
            // Bind the userlabel
            mAuthorLabel.bind(feedAuthor);
            // Prevent the title from being centred
            lp.addRule(RelativeLayout.CENTER_VERTICAL, 0);
        } else if (titleView != null) {
            // Reset the rule so the title is centred vertically
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
        }

        titleView.setLayoutParams(lp);
    }

    /**
     * @param ugc       used to get the preview/text/image for the UGC
     * @param meta      used for the poll data
     * @param isHeader  if true and the ugc is a beamly article, it will show the beamly article embedded webview
     */
    protected void setUGCorArticle(UserGeneratedContent ugc, MetaContent meta, boolean isHeader) {
        // With no UGC, both the UGC container and the article stub are hidden.
        if (ugc == null) {
            ViewUtils.setVisibilityIfPresent(mUGCContainer, View.GONE);
            ViewUtils.setVisibilityIfPresent(mArticleWebViewStub, View.GONE);
        } else {
            // Articles are embedded only in header rows. In other rows an article falls through to
            // the ordinary UGC preview.
            boolean isArticle = ugc.isBeamlyArticle() && isHeader;
            boolean isPoll = ugc.isPoll();

            //If it is an article, and we have a ViewStub to inflate, use the viewStub
            if (isArticle && mArticleWebViewStub != null) {
                // inflate() removes the stub from the layout and puts the web view in its place.
                // The web view then loads the UGC URI and the preview container is hidden.
                ZeeWebView articleWebView = (ZeeWebView) mArticleWebViewStub.inflate();
                ViewUtils.setVisibilityIfPresent(mUGCContainer, View.GONE);
                articleWebView.loadUrl(ugc.getUri());

                //Otherwise we'll use the old logic.
            } else if (mUGCContainer != null) {
                ViewUtils.setVisibilityIfPresent(mArticleWebViewStub, View.GONE);
                mUGCContainer.setVisibility(View.VISIBLE);
                // Poll containers are made non-clickable, so taps on them never reach launchUGC.
                mUGCContainer.setClickable(!isPoll);

                // UGC with a presentation uses the large sub-holder, and polls also get their meta
                // data there. UGC without one uses the small sub-holder. The unused sub-holder is
                // hidden in each case.
                if (ugc.hasPresentation()) {
                    mUGCHolderLarge.setContent(ugc, mUGCContainer);

                    if (isPoll) {
                        // For polls the main text is shown only when the bound model has non-empty
                        // text.
                        mMainTextView.setVisibility(TextUtils.isEmpty(mContent.getContent())?View.GONE:View.VISIBLE);
                        mUGCHolderLarge.setPollViewHolderData(meta, mContent);
                    }

                    mUGCHolderSmall.hide();
                } else {
                    mUGCHolderSmall.setContent(ugc, mUGCContainer);

                    mUGCHolderLarge.hide();
                }
            }
        }
    }

    /**
     * Refreshes the like, share and comment counts from mContent, so it must run after setContent.
     * A comment count of 0 hides the comments text; above 0 the count is formatted into the string
     * resource with MessageFormat.
     */
    public void updateInfo() {
        updateLikeSentiment(mContent.getLikeSentiment());

        // Update comment count text.
        int commentsCount = mContent.getReplyCount();
        if (commentsCount > 0) {
            String commentsText = MessageFormat.format(mContext.getString(R.string.feed_item_info_comments), commentsCount);
            ViewUtils.setTextIfPresent(mCommentsTextView, commentsText);
            ViewUtils.setVisibilityIfPresent(mCommentsTextView, View.VISIBLE);
        } else {
            ViewUtils.setVisibilityIfPresent(mCommentsTextView, View.GONE);
        }

    }

    /**
     * Does nothing before any content is bound or when the row has no actions bar.
     */
    public void refreshLikeButtonContent() {
        if (mContent != null && mActionsHolder != null) {
            mActionsHolder.setLikeSentiment(mContent.getLikeSentiment(),  mContent.getContentId(), mContent.getContentType());
        }
    }

    /**
     * Articles open the replies screen and post a UgcClickEvent. Any other UGC URI is routed to an
     * intent; when the router returns null, nothing opens and no tracking or event is sent.
     */
    private void launchUGC(View view) {
        if (mContent != null) {
            UserGeneratedContent ugc = mContent.getUGC();
            if (ugc != null) {
                Bus bus = BeldetroApplication.get(Bus.class);

                if (ugc.isBeamlyArticle()) {
                    showReplies(view.getContext(), mContent, false);
                    bus.post(new UgcClickEvent(ugc, mContent.getContentId(), mFeedContext.getGaLocation()));
                } else {
                    BeldetroURIRouter uriRouter = BeldetroApplication.get(BeldetroURIRouter.class);
                    Intent intent = uriRouter.getIntentForAction(view.getContext(), ugc.getUri(), true, BeldetroURIRouter.DefaultIntentType.WEBVIEW, mFeedContext.getGaLocation());
                    if (intent != null) {
                        // The social actions extra is added only when the feed context asks for it
                        // and the resolved component is WebViewActivity, compared by class name.
                        if (mFeedContext.shouldAddSocialOptionsToUGC()) {
                            ComponentName intentComponent = intent.getComponent();
                            if (intentComponent != null && WebViewActivity.class.getName().equals(intentComponent.getClassName())) { // Only internal links should get prepopulated with this data
                                WebViewActivity.SocialActionsData data = new WebViewActivity.SocialActionsData(mFeedContext, mContent.getContentId(), mContent.getLikeSentiment());
                                intent.putExtra("socialActionsData", data);
                            }
                        }
                        // The activity starts before the FEEDITEM click is tracked and the
                        // UgcClickEvent is posted on the bus.
                        view.getContext().startActivity(intent);
                        trackFeatureClick(GaType.FEEDITEM);
                        bus.post(new UgcClickEvent(ugc, mContent.getContentId(), mFeedContext.getGaLocation()));
                    }
                }
            }
        }
    }

    /**
     * The like and share counts are captured when the listeners are created, so the likes screen
     * gets the counts from the last bind.
     */
    public void setupOnLikeCountClickListener(final FeedContent contentModel) {
        ViewUtils.setOnClickListenerIfPresent(mLikesTextView, createSentimentClickListener(contentModel, contentModel.getLikeCount(), GaType.FEEDITEM_LIKECOUNT, FeedApi.SentimentType.LIKE));
        ViewUtils.setOnClickListenerIfPresent(mShareTextView, createSentimentClickListener(contentModel, contentModel.getShareCount(), GaType.FEEDITEM_SHARECOUNT, FeedApi.SentimentType.SHARE));
    }

    /**
     * Each tap asks LoginChecker; only users with connections get the likes or shares list for
     * this content and sentiment type. The feature click is tracked right after the check is
     * started, whatever its outcome.
     */
    private View.OnClickListener createSentimentClickListener(final FeedContent contentModel, final int count, final GaType featureClickType, final FeedApi.SentimentType sentimentType) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final Context context = v.getContext();
                LoginChecker loginChecker = BeldetroApplication.get(LoginChecker.class);
                loginChecker.checkUserConnected(context, new LoginChecker.LoginCheckerCallback() {
                    @Override
                    public void onUserHasConnections() {
                        Intent intent = new LikesActivity.IntentBuilder(context, contentModel.getContentType(), contentModel.getContentId(), sentimentType)
                                .setLikesCount(count)
                                .setOrigin(mFeedContext.getGaLocation())
                                .getIntent();
                        context.startActivity(intent);
                    }
                    @Override
                    public void onUserDoesNotHaveConnections() {
                        // do nothing
                    }
                });
                trackFeatureClick(featureClickType);
            }
        };
    }

    /**
     * Without a comments count view, the listener is dropped.
     */
    public void setOnCommentCountClickListener(View.OnClickListener onClickListener) {
        if (mCommentsTextView != null) {
            mCommentsTextView.setOnClickListener(onClickListener);
        }
    }

    /**
     * Passes the tracking data to the actions bar when one exists, and always sets the location on
     * the content menu.
     */
    public void setGaData(GaLikeType likeType, GaLocation gaLocation) {
        if (mActionsHolder != null) {
            mActionsHolder.setGaData(likeType, gaLocation);
        }
        mContentMenu.setGaLocation(gaLocation);
    }

    public FeedItemActionsViewHolder getActionsViewHolder() {
        return mActionsHolder;
    }

    /**
     * Track if the user clicks on the comment.
     * Since there is no count that shows next to the comment button, this method allows
     * to attach an onClickListener to see if the user clicks on the comment.
     */
    public void setOnCommentClickListener(final View.OnClickListener onClickListener) {
        // The given listener runs before the COMMENTVIEW click is tracked. Rows without an actions
        // bar drop the listener.
        if (mActionsHolder != null) {
            mActionsHolder.setOnCommentClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickListener.onClick(v);
                    trackFeatureClick(GaType.COMMENTVIEW);
                }
            });
        }
    }

    /**
     * The sentiment is written into mContent first, so the like and share counts shown below are
     * read from the updated model.
     */
    public void updateLikeSentiment(FeedContentSentimentsSummary.FeedContentSentiment likeSentiment) {
        mContent.setLikeSentiment(likeSentiment);
        if (mActionsHolder != null) {
            mActionsHolder.setLikeSentiment(likeSentiment, mContent.getContentId(), mContent.getContentType());
        }

        //Display like and share count
        displaySentiment(mContent.getLikeCount(), R.plurals.tvrooms_like_s, mLikesTextView);
        displaySentiment(mContent.getShareCount(), R.plurals.tvrooms_share_s, mShareTextView);
    }

    protected GaLikeType getGaLikeType() {
        return mFeedContext.getGaLikeType();
    }

    /**
     * The count picks the plural form and also fills the format argument; for example 1 and 3
     * select different forms. A count of 0 or less hides the view.
     */
    private void displaySentiment(int sentimentCount, int pluralsResId, TextView textView) {
        if(sentimentCount > 0) {
            String likeText = mContext.getResources().getQuantityString(pluralsResId, sentimentCount, sentimentCount);
            ViewUtils.setTextIfPresent(textView, likeText);
            ViewUtils.setVisibilityIfPresent(textView, View.VISIBLE);
        } else {
            ViewUtils.setVisibilityIfPresent(textView, View.GONE);
        }
    }

    /**
     * Sends a FEATURE_CLICK event built from the feed location, the click type and the bound
     * content's id and type. mContent must be bound first.
     */
    public void trackFeatureClick(GaType gaType) {
        Map<String, Object> params = Maps.newHashMap();
        params.put("ft", GaFeature.FEEDS.getLabel());
        params.put("loc", mFeedContext.getGaLocation().getLabel());
        params.put("typ", gaType.getLabel());
        // COMMENT_PREVIEW clicks report the reply count; every other type reports the row
        // position.
        params.put("val", gaType==GaType.COMMENT_PREVIEW ? mRepliesCount : mPosition);
        params.put("id", mContent.getId());
        params.put("item-type", mContent.getContentType());
        // brid stays "-1" unless the context is an EntityFeedContext with a non-empty brand id.
        // Only entity contexts add the feed id.
        String brandId = "-1";
        if(mFeedContext instanceof EntityFeedContext) {
            EntityFeedContext entityFeedContext = (EntityFeedContext) mFeedContext;
            if (!TextUtils.isEmpty(entityFeedContext.getBrandId())) {
                brandId = entityFeedContext.getBrandId();
            }
            params.put("feedid", entityFeedContext.getEntityId());
        }
        params.put("brid", brandId);
        BeldetroApplication.get(EasyTracker.class).trackEvent(EasyTracker.GaEvent.FEATURE_CLICK, params);
    }

    /**
     * Multiline-ellipse text views get the "continue reading" ellipsis, which opens the replies
     * screen when tapped.
     */
    @Override
    public void setMaxLines(int maxLines) {
        if (mMainTextView != null) {
            if (mMainTextView instanceof TextViewMultilineEllipse) {
                if (mMainTextEllipsis == null) {
                    SpannableString ellipsis = new SpannableString(mContext.getString(R.string.contine_reading));
                    final ContinueReadingSpan span = new ContinueReadingSpan(mOnContinueReadingClickListener, mContext);
                    // The clickable span starts at index 2, so the first two characters of the
                    // string resource are not part of the link.
                    ellipsis.setSpan(span, 2, ellipsis.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    mMainTextEllipsis = ellipsis;
                }
                ((TextViewMultilineEllipse) mMainTextView).setEllipsis(mMainTextEllipsis);
            }
            mMainTextView.setMaxLines(maxLines);
            // The link movement method is what lets taps on the spans in the text, including the
            // ellipsis span, reach their handlers.
            mMainTextView.setMovementMethod(LinkMovementMethodWithHitState.getInstance());
        }
    }

    /**
     * When the views are correctly configured, this method reduces the source size of the author image and also removes certain interactive fields
     * that should not be in the crosspost (e.g. actions)
     */
    @Override
    public void removeUnwantedViewsForCrosspost() {
        // Shrinks the author image and title to the crosspost sizes and pins the title to the top.
        // It then detaches the time, social counts, actions and replies views and nulls their
        // fields.
        int imgSize = mContext.getResources().getDimensionPixelSize(R.dimen.feed_item_crosspost_img_size);

        //Resize the author image and notify the view that we have changed layout parameters.
        mAuthorImageView.getLayoutParams().height = imgSize;
        mAuthorImageView.getLayoutParams().width = imgSize;
        mAuthorImageView.requestLayout();

        //Set font padding and font size to reduced copies for the crosspost
        mAuthorTextView.setIncludeFontPadding(false);
        // The dimension is read in pixels, so the size is applied with COMPLEX_UNIT_PX to avoid
        // scaling it a second time.
        mAuthorTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R.dimen.feed_item_header_title_crosspost));

        //Reposition the alignment of the text views to align to the top
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mAuthorTextView.getLayoutParams();
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mAuthorTextView.setLayoutParams(lp);
        if (mAuthorLabel != null) {
            mAuthorLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R.dimen.user_label_crosspost));
        }
        //Remove all of the interactive elements.
        removeFromParent(mTimeTextView);
        mTimeTextView = null;

        removeFromParent(mSocialCountsContainer);
        mSocialCountsContainer = null;
        mLikesTextView = null;
        mCommentsTextView = null;

        removeFromParent(mActionsHolder.getView());
        mActionsHolder = null;

        removeFromParent(mRepliesHolder.getView());
        mRepliesHolder = null;

        if (mUGCContainer != null) {
            // Removes the UGC container's top padding and keeps the other three sides.
            mUGCContainer.setPadding(mUGCContainer.getPaddingLeft(), 0, mUGCContainer.getPaddingRight(), mUGCContainer.getPaddingBottom());
        }
    }

    /**
     * A null view is ignored. Otherwise the view is removed from its parent, which is cast to
     * ViewGroup.
     */
    private void removeFromParent(View view) {
        if (view != null) {
            ((ViewGroup)view.getParent()).removeView(view);
        }
    }
}
