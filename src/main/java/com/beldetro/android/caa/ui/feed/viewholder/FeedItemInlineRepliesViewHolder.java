/*
 * Fills the inline replies block under a post with up to two reply previews, plus a "show all"
 * link when the post's total reply count is above two. The two preview holders are taken from
 * child views at construction and reused on each bind. Tapping the block asks the parent item
 * holder to open the full reply list and records a feature click.
 */
package com.beldetro.android.caa.ui.feed.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.home.feed.json.FeedContent;
import com.beldetro.android.caa.ui.shared.ViewUtils;
import com.beldetro.android.caa.user.CurrentUserManager;

import java.util.List;

import tracking.easytracker.beldetro.GaType;

public class FeedItemInlineRepliesViewHolder {

    private final FeedItemViewHolderBase mParentItemHolder;
    private final View mRepliesContainer;
    private final FeedItemReplyPreviewViewHolder mTopReplyHolder;
    private final FeedItemReplyPreviewViewHolder mBottomReplyHolder;
    private final TextView mMoreCommentsTextView;
    private final Context mContext;

    public FeedItemInlineRepliesViewHolder(FeedItemViewHolderFactory factory, View repliesContainer, FeedItemViewHolderBase parentItemHolder) {
        mContext = factory.getContext();
        mRepliesContainer = repliesContainer;
        mParentItemHolder = parentItemHolder;
        mMoreCommentsTextView = (TextView) ViewUtils.findViewById(repliesContainer, R.id.feed_item_replies_show_all);
        // get reuses the holder stored in the child view's tag if there is one; otherwise it
        // builds a new holder for that view.
        mTopReplyHolder = FeedItemReplyPreviewViewHolder.get(factory, repliesContainer.findViewById(R.id.feed_item_replies_first_reply));
        mBottomReplyHolder = FeedItemReplyPreviewViewHolder.get(factory, repliesContainer.findViewById(R.id.feed_item_replies_second_reply));
    }

    public View getView() {
        return mRepliesContainer;
    }

    public void setRepliesSummary(final FeedContent contentModel) {
        // A layout without a replies container is allowed; then nothing is bound.
        if (mRepliesContainer != null) {
            final List<FeedContent> replies = contentModel.getReplies();
            // A null or empty preview list hides the whole block, whatever the reply count says.
            if (replies != null && !replies.isEmpty()) {
                mRepliesContainer.setVisibility(View.VISIBLE);
                // The total comes from getReplyCount, separate from the preview list. For example,
                // with 5 replies and 2 previews, both previews show and the link is formatted with
                // 5.
                final int replyCount = contentModel.getReplyCount();
                mRepliesContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Taps made while offline are ignored, so neither the reply screen nor the
                        // tracking event is triggered.
                        if (BeldetroApplication.get(CurrentUserManager.class).isNetworkConnected()) {
                            mParentItemHolder.showReplies(view.getContext(), contentModel, false);
                            mParentItemHolder.trackFeatureClick(GaType.COMMENT_PREVIEW);
                        }
                    }
                });

                mTopReplyHolder.setContent(replies.get(0), false);
                if (replies.size() > 1) {
                    mBottomReplyHolder.getView().setVisibility(View.VISIBLE);
                    mBottomReplyHolder.setContent(replies.get(1), false);
                } else {
                    mBottomReplyHolder.getView().setVisibility(View.GONE);
                }

                // The top reply's divider appears only together with the "show all" link;
                // otherwise it is INVISIBLE, so the spacing stays the same.
                if(replyCount > 2) {
                    mTopReplyHolder.setTopDividerVisibility(View.VISIBLE);
                    mMoreCommentsTextView.setVisibility(View.VISIBLE);
                    String showAllComments = mContext.getString(R.string.feed_item_show_all_comments);
                    mMoreCommentsTextView.setText(String.format(showAllComments, contentModel.getReplyCount()));
                } else {
                    mTopReplyHolder.setTopDividerVisibility(View.INVISIBLE);
                    mMoreCommentsTextView.setVisibility(View.GONE);
                }
            } else {
                mRepliesContainer.setVisibility(View.GONE);
            }
        }
    }
}
