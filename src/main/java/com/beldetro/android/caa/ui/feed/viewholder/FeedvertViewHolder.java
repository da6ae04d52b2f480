/*
 * Binds a feed item that carries user-generated content to the feedvert layout, reusing the holder
 * stored as the view's tag when there is one. setContentModel fills in the title, subtitle and
 * image, an optional countdown and social bubble, up to two reply rows and a call-to-action. Each
 * of these parts is hidden when its data is absent. Clicks on the whole row and on the
 * call-to-action both go through handleOnClick, which starts the intent the URI router returns, if
 * any, and posts a click event with the id of the content from the most recent bind, so a bind
 * must come before any click.
 */
package com.beldetro.android.caa.ui.feed.viewholder;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.squareup.otto.Bus;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.events.feed.FeedvertClickEvent;
import com.beldetro.android.caa.home.feed.json.FeedContent;
import com.beldetro.android.caa.tvrooms.models.data.CallToAction;
import com.beldetro.android.caa.tvrooms.models.data.UserGeneratedContent;
import com.beldetro.android.caa.ui.feed.FeedvertReplyView;
import com.beldetro.android.caa.ui.shared.CountdownTextView;
import com.beldetro.android.caa.ui.shared.bubble.ZeeBubbleView;
import com.beldetro.android.caa.utils.BeldetroURIRouter;

import images.ZeeNetworkImageView;

import java.util.List;

import tracking.easytracker.beldetro.GaLocation;

/**
 * Handles displaying FeedVert from UGC content
 */
public class FeedvertViewHolder implements FeedItemViewHolder {


    private final View mView;
    private final ZeeNetworkImageView mImage;
    private final CountdownTextView mTime;
    private final TextView mTitle;
    private final TextView mSubtitle;
    private final ZeeBubbleView mBubble;
    /**
     * Shown and hidden together with mBubble in every branch of setContentModel.
     */
    private final View mBubbleSpacer;
    private final TextView mSocialCount;
    private final TextView mSocialUnit;
    private final FeedvertReplyView mReplyView1;
    private final FeedvertReplyView mReplyView2;
    private final View mReplyView1Separator;
    /**
     * Shared by the second reply row and the call-to-action, so it is set by both setReply2Content
     * and setCallToActionVisibility.
     */
    private final View mReplyView2Separator;
    private final TextView mCallToAction;

    /**
     * The content from the last setContentModel call; handleOnClick reads its id when a click
     * happens, not when the listener is created.
     */
    private FeedContent mContent;


    /**
     * With a null convertView, a fresh feedvert layout is inflated with no parent. A holder is
     * then looked up on the view's tag, and a new one is built only if the tag is empty.
     */
    public static FeedvertViewHolder get(final FeedItemViewHolderFactory factory, final View convertView){
        View convertView_ = convertView;
        if(convertView_ == null){
            convertView_ = View.inflate(factory.getContext(), R.layout.feedvert, null);
        }
        FeedvertViewHolder holder = (FeedvertViewHolder) convertView_.getTag();
        if(holder == null){
            holder = new FeedvertViewHolder(factory, convertView_);
        }
        return holder;
    }

    private FeedvertViewHolder(final FeedItemViewHolderFactory factory, final View convertView){

        mView = convertView;
        mImage = (ZeeNetworkImageView) mView.findViewById(R.id.image);
        mTime = (CountdownTextView) mView.findViewById(R.id.time);
        mTitle = (TextView) mView.findViewById(R.id.title);
        mSubtitle = (TextView) mView.findViewById(R.id.subtitle);
        mBubble = (ZeeBubbleView) mView.findViewById(R.id.bubble);
        mBubbleSpacer = mView.findViewById(R.id.bubble_spacer);
        mSocialCount = (TextView) mView.findViewById(R.id.social_count);
        mSocialUnit = (TextView) mView.findViewById(R.id.social_unit);
        mReplyView1 = (FeedvertReplyView) mView.findViewById(R.id.reply1);
        mReplyView2 = (FeedvertReplyView) mView.findViewById(R.id.reply2);
        mReplyView1Separator = mView.findViewById(R.id.reply1_separator);
        mReplyView2Separator = mView.findViewById(R.id.reply2_separator);
        mCallToAction = (TextView) mView.findViewById(R.id.call_to_action);

    }

    @Override
    public void setContentModel(FeedContent content, int position) {
        mContent = content;
        // A recycled row may still hold the previous item's listener. Clearing it here leaves the
        // row inert unless an internal URI is found below, because setting a listener makes the
        // view clickable again.
        mView.setOnClickListener(null);
        mView.setClickable(false);
        final UserGeneratedContent ugc = content.getUGC();
        if(ugc != null){
            mTitle.setText(ugc.getTitle());
            mSubtitle.setText(ugc.getSubtitle());
            mImage.setImageUrl(ugc.getImageUrl());
            // Held in a final local so the listener keeps this bind's URI even after the holder is
            // rebound.
            final String internalUrl = ugc.getInternalUri();
            if(internalUrl != null){
                mView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        handleOnClick(v.getContext(), internalUrl);
                    }
                });

            }
            if(ugc.getPresentation() != null){
                final UserGeneratedContent.UGCFeedvert ugcFeedvert = ugc.getPresentation().getFeedvert();
                if(ugcFeedvert != null){
                    // Without valid timestamps the countdown is hidden rather than bound.
                    if(ugcFeedvert.hasValidTimestamps()){
                        mTime.setVisibility(View.VISIBLE);
                        mTime.bind(ugcFeedvert);
                    } else {
                        mTime.setVisibility(View.GONE);
                    }
                    final UserGeneratedContent.UGCFeedvert.UGCSocialBubble socialBubble = ugcFeedvert.getSocialBubble();
                    if(socialBubble != null){
                        final int count = socialBubble.getCount();
                        // A zero or negative count hides the bubble and its spacer. A count of 12
                        // is shown as the text "12", next to the unit from the bubble.
                        if(count > 0 ){
                            mBubbleSpacer.setVisibility(View.VISIBLE);
                            mBubble.setVisibility(View.VISIBLE);
                            mBubble.setFillColor(socialBubble.getColor());
                            mSocialCount.setText(Integer.toString(count));
                            mSocialUnit.setText(socialBubble.getUnit());
                        } else {
                            mBubble.setVisibility(View.GONE);
                            mBubbleSpacer.setVisibility(View.GONE);
                        }
                    } else {
                        mBubble.setVisibility(View.GONE);
                        mBubbleSpacer.setVisibility(View.GONE);
                    }
                } else {
                    mTime.setVisibility(View.GONE);
                    mBubble.setVisibility(View.GONE);
                    mBubbleSpacer.setVisibility(View.GONE);
                }
            }
        }

        final List<FeedContent> replies = content.getReplies();
        if(replies != null && !replies.isEmpty()){
            // Only the first two replies are shown. With three replies, the third is dropped.
            if(replies.size() >= 2){
                setReply1Content(replies.get(0));
                setReply2Content(replies.get(1));
            } else if (replies.size() == 1){
                setReply1Content(replies.get(0));
                setReply2Content(null);
            }
            // The call-to-action is considered only when there is at least one reply; with no
            // replies it stays hidden.
            final CallToAction callToAction = content.getCallToAction();
            if(callToAction != null){
                // This runs after setReply2Content, so it overrides that method's setting of the
                // shared separator. With one reply and a call-to-action, the separator is visible
                // even though the second reply row is gone.
                setCallToActionVisibility(View.VISIBLE);
                // The listener is replaced on every bind that shows a call-to-action, so it always
                // points at the current item's URI.
                mCallToAction.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        handleOnClick(v.getContext(), callToAction.getUri());
                    }
                });
                mCallToAction.setText(callToAction.getCopy());
            } else {
                setCallToActionVisibility(View.GONE);
            }
        } else {
            setReply1Content(null);
            setReply2Content(null);
            setCallToActionVisibility(View.GONE);
        }


    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public void setMaxLines(int maxLines) {

        // no max lines for this particular viewholder, title, subtitle can have pretty much any number of lines at this stage.
    }

    @Override
    public void removeUnwantedViewsForCrosspost() {


    }

    /**
     * The router may return null, and then no activity is started. The click event is posted in
     * either case.
     */
    private void handleOnClick(final Context context ,final String internalUrl){
        final Intent intent = BeldetroApplication.get(BeldetroURIRouter.class).getIntentForAction(context, internalUrl, true, BeldetroURIRouter.DefaultIntentType.HOME);
        if(intent != null){
            context.startActivity(intent);
        }
        final Bus bus = BeldetroApplication.get(Bus.class);
        bus.post(new FeedvertClickEvent(mContent.getContentId(), GaLocation.FEED));
    }

    /**
     * Toggles the call-to-action together with the second reply's separator, which sits above it.
     */
    private void setCallToActionVisibility(final int visibility){
        mReplyView2Separator.setVisibility(visibility);
        mCallToAction.setVisibility(visibility);
    }

    /**
     * A null content hides the first reply row and its separator. Otherwise the reply is bound and
     * both are shown.
     */
    private void setReply1Content(final FeedContent content){

        if(content != null){
            mReplyView1.setFeedContent(content);
            mReplyView1.setVisibility(View.VISIBLE);
            mReplyView1Separator.setVisibility(View.VISIBLE);
        } else {
            mReplyView1.setVisibility(View.GONE);
            mReplyView1Separator.setVisibility(View.GONE);
        }
    }

    /**
     * Works the same way as setReply1Content, but for the second row and the separator it shares
     * with the call-to-action.
     */
    private void setReply2Content(final FeedContent content){
        if (content != null){
            mReplyView2.setFeedContent(content);
            mReplyView2.setVisibility(View.VISIBLE);
            mReplyView2Separator.setVisibility(View.VISIBLE);
        } else {
            mReplyView2.setVisibility(View.GONE);
            mReplyView2Separator.setVisibility(View.GONE);
        }
    }

}
