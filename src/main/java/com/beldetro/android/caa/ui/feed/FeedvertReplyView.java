/*
 * Shows one reply in a feed item: the author's image, name and optional user label, followed by
 * the message text. Child views are looked up in onFinishInflate, so this view must be inflated
 * from XML that contains those ids before setFeedContent is called.
 */
package com.beldetro.android.caa.ui.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.home.feed.json.FeedAuthor;
import com.beldetro.android.caa.home.feed.json.FeedContent;
import com.beldetro.android.caa.ui.shared.UserLabelView;

import images.ZeeNetworkImageView;

public class FeedvertReplyView extends RelativeLayout {

    private ZeeNetworkImageView mImage;
    private TextView mAuthor;
    private UserLabelView mUserLabel;
    private TextView mMessage;

    public FeedvertReplyView(Context context) {
        super(context);
    }

    public FeedvertReplyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedvertReplyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mImage = (ZeeNetworkImageView) findViewById(R.id.image);
        mAuthor = (TextView)findViewById(R.id.author);
        mUserLabel = (UserLabelView)findViewById(R.id.user_label);
        mMessage = (TextView)findViewById(R.id.message);
    }

    /**
     * Expects content with a non-null author. The label is bound only when the author has one and
     * is otherwise left as it was.
     */
    public void setFeedContent(FeedContent feedContent) {
        FeedAuthor feedAuthor = feedContent.getAuthor();
        mImage.setImageUrl(feedAuthor.getImageUrl());
        mAuthor.setText(feedAuthor.getName());

        if (feedAuthor.hasUserLabel()) {
            mUserLabel.bind(feedAuthor);
        }

        mMessage.setText(feedContent.getContent());
    }

}
