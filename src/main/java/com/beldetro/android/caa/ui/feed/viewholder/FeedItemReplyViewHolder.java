/*
 * Shows one reply as a full row in a reply list, on top of the shared feed item holder. It manages
 * the row's own divider and a border around attached content, and when an action strip exists it
 * moves the separation onto that strip's borders. It tracks likes as COMMENT.
 */
package com.beldetro.android.caa.ui.feed.viewholder;

import android.view.View;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.home.feed.json.FeedContent;
import com.beldetro.android.caa.tvrooms.models.data.MetaContent;
import com.beldetro.android.caa.tvrooms.models.data.UserGeneratedContent;
import com.beldetro.android.caa.ui.shared.ViewUtils;

import tracking.easytracker.beldetro.GaLikeType;

public class FeedItemReplyViewHolder extends FeedItemViewHolderBase {

    private final View mDivider;
    private final View mUgcBorder;

    /**
     * A null convertView is inflated from the reply layout; a holder already stored in the view's
     * tag is reused.
     */
    public static FeedItemReplyViewHolder get(FeedItemViewHolderFactory factory, View convertView) {
        if (convertView == null) {
            convertView = View.inflate(factory.getContext(), R.layout.feed_item_reply, null);
        }

        FeedItemReplyViewHolder viewHolder = (FeedItemReplyViewHolder) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new FeedItemReplyViewHolder(factory, convertView);
        }
        return viewHolder;
    }

    protected FeedItemReplyViewHolder(FeedItemViewHolderFactory factory, View view) {
        super(factory, view);
        mDivider = view.findViewById(R.id.feed_item_divider);
        mUgcBorder = view.findViewById(R.id.feed_item_ugc_border);
    }

    /**
     * When the row has an action strip, the row's own divider and the strip's top border are
     * hidden, and the bottom border separates rows. For example, every reply except the last shows
     * it, so the list does not end with a trailing line.
     */
    public void setContentModel(FeedContent content, int position, boolean isLastContent) {
        super.setContentModel(content, position);

        FeedItemActionsViewHolder actionsViewHolder = getActionsViewHolder();
        if (actionsViewHolder != null) {
            mDivider.setVisibility(View.GONE);
            actionsViewHolder.setBorderTopVisibility(View.GONE);
            actionsViewHolder.setBorderBottomVisibility(!isLastContent ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void setUGCorArticle(UserGeneratedContent ugc, MetaContent meta, boolean isHeader) {
        super.setUGCorArticle(ugc, meta, isHeader);
        // The border is drawn only around attached content that is not an image, an animated GIF
        // or a poll; with no UGC it is hidden.
        boolean showBorder = ugc != null && !ugc.isImage() && !ugc.isAnimatedGifImage() && !ugc.isPoll();
        ViewUtils.setVisibilityIfPresent(mUgcBorder, showBorder ? View.VISIBLE : View.GONE);
    }

    public void setDividerVisibility(int visibility) {
        mDivider.setVisibility(visibility);
    }

    @Override
    public boolean isReply() {
        return true;
    }

    @Override
    protected GaLikeType getGaLikeType() {
        return GaLikeType.COMMENT;
    }
}
