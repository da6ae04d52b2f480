/*
 * Inflates the profile header layout and pads itself on all sides by the margin dimension. It
 * keeps references to its photo, name, screen name, description and follow button so
 * TwitterProfileActivity can fill them.
 */
package com.beldetro.android.caa.ui.shared.tweets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldetro.android.caa.R;

import images.ZeeNetworkImageView;

/**
 * Header for the twitter profile activity
 */
public class TwitterProfileActivityHeader extends RelativeLayout {

    /**
     * Package-private so TwitterProfileActivity can set these views directly.
     */
    ZeeNetworkImageView imgUserPhoto;
    TextView txtName, txtScreenName, txtDescription;
    Button btnFollow;

    public TwitterProfileActivityHeader(Context context) {
        super(context);
        init();
    }

    public TwitterProfileActivityHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TwitterProfileActivityHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    /**
     * Called from every constructor, so the child fields are ready whether the header is built in
     * code or inflated from XML.
     */
    private void init() {
        inflate(getContext(), R.layout.twitter_profile_activity_header, this);
        int padding = getResources().getDimensionPixelSize(R.dimen.margin);
        setPadding(padding, padding, padding, padding);
        imgUserPhoto = (ZeeNetworkImageView) findViewById(R.id.twitter_profile_user_photo);
        txtScreenName = (TextView) findViewById(R.id.twitter_profile_screen_name);
        txtName = (TextView) findViewById(R.id.twitter_profile_user_name);
        txtDescription = (TextView) findViewById(R.id.twitter_profile_description);
        btnFollow = (Button) findViewById(R.id.twitter_profile_follow_button);
    }
}
