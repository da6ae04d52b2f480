/*
 * Layout that inflates a Twitter login prompt into itself and lets a caller attach a click
 * listener to its login button.
 */
package com.beldetro.android.caa.ui.shared.tweets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

import com.beldetro.android.caa.R;

/**
 * A simple widget that contains the required views to prompt the user with an authenticate with twitter notice
 */
public class TwitterLoginReminder extends LinearLayout {

    private Button loginButton;

    public TwitterLoginReminder(Context context) {
        super(context);
        init();
    }

    public TwitterLoginReminder(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TwitterLoginReminder(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Every constructor calls this, so loginButton exists before setOnLoginClickListener is used.
     */
    public void init() {
        inflate(getContext(), R.layout.twitter_login_reminder, this);
        loginButton = (Button) findViewById(R.id.twitter_login_reminder_button);
    }

    public void setOnLoginClickListener(OnClickListener listener) {
        loginButton.setOnClickListener(listener);
    }

}
