/*
 * Shows one reply as a compact preview row inside the inline replies block, on top of the shared
 * feed item holder. It adds a panel for attached UGC, a top divider controlled by the replies
 * block and a smaller author label. It reports itself as a reply without mentions and tracks likes
 * as COMMENT. get reuses a holder found in the view's tag.
 */
package com.beldetro.android.caa.ui.feed.viewholder;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.home.feed.json.FeedAuthor;
import com.beldetro.android.caa.tvrooms.models.data.MetaContent;
import com.beldetro.android.caa.tvrooms.models.data.UserGeneratedContent;
import com.beldetro.android.caa.ui.shared.ViewUtils;

import tracking.easytracker.beldetro.GaLikeType;

public class FeedItemReplyPreviewViewHolder extends FeedItemViewHolderBase {

    private final View mUgcContainer;
    private final FeedItemUGCViewHolder mUgcHolder;
    private final View mTopDivider;

    /**
     * A null convertView is inflated from the preview layout; a holder already stored in the
     * view's tag is returned instead of building a new one.
     */
    public static FeedItemReplyPreviewViewHolder get(FeedItemViewHolderFactory factory, View convertView) {
        if (convertView == null) {
            convertView = View.inflate(factory.getContext(), R.layout.feed_item_reply_preview, null);
        }

        FeedItemReplyPreviewViewHolder viewHolder = (FeedItemReplyPreviewViewHolder) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new FeedItemReplyPreviewViewHolder(factory, convertView);
        }
        return viewHolder;
    }

    protected FeedItemReplyPreviewViewHolder(FeedItemViewHolderFactory factory, View view) {
        super(factory, view);
        mUgcContainer = ViewUtils.findViewById(view, R.id.feed_item_reply_ugc_container);
        mTopDivider = ViewUtils.findViewById(view, R.id.feed_item_reply_preview_top_divider);
        // The UGC holder is given the feed context and content fields as they are when the base
        // constructor has finished.
        mUgcHolder = new FeedItemUGCViewHolder(mUgcContainer, false, mFeedContext, mContent);
    }

    @Override
    protected void setUGCorArticle(UserGeneratedContent ugc, MetaContent meta, boolean isHeader) {
        // A reply without UGC hides the attachment panel and leaves the main text as it is.
        if (ugc == null) {
            mUgcContainer.setVisibility(View.GONE);
        } else {
            mUgcContainer.setVisibility(View.VISIBLE);

            mUgcHolder.setContent(ugc, mUgcContainer);

            // If the reply has no text of its own, the main text describes the attachment. With
            // both site and title it shows "site · title", with only one it shows that one, and
            // with neither it is hidden. For example, a titled link from a named site appears as
            // both joined by a middle dot.
            if (TextUtils.isEmpty(mContent.getContent())) {
                final String siteName = FeedItemUGCViewHolder.getSiteName(mContext, ugc);
                String title = ugc.getTitle();
                if (TextUtils.isEmpty(title)) {
                    if (TextUtils.isEmpty(siteName)) {
                        mMainTextView.setVisibility(View.GONE);
                    } else {
                        mMainTextView.setText(siteName);
                        mMainTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (TextUtils.isEmpty(siteName)) {
                        mMainTextView.setText(title);
                    } else {
                        mMainTextView.setText(siteName + " \u00b7 " + title);
                    }
                    mMainTextView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    protected void setUserLabel(FeedAuthor feedAuthor, TextView titleView) {
        super.setUserLabel(feedAuthor, titleView);

        if (mAuthorLabel != null) {
            // After the base class sets the label, its size is reset to a pixel dimension so
            // crossposted-style labels fit the compact row.
            mAuthorLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R.dimen.user_label_crosspost));
        }
    }

    /**
     * Called by the inline replies holder, which shows the divider only when the "show all" link
     * is shown.
     */
    protected void setTopDividerVisibility(int visibility) {
        mTopDivider.setVisibility(visibility);
    }

    @Override
    public boolean isReply() {
        return true;
    }

    @Override
    public boolean allowsMentions() {
        return false;
    }

    @Override
    protected GaLikeType getGaLikeType() {
        return GaLikeType.COMMENT;
    }
}
