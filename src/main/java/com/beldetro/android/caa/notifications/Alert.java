/*
 * Describes one in-app alert: icon, images, title, message, call-to-action text, click action,
 * sound, and whether it needs a logged-in user. Every setter returns the same Alert, so an alert
 * can be built in a single chain and ended with show, which queues it on the shared AlertManager.
 * Each text comes either as a literal or as a string resource id; setting one form clears the
 * other, and the getters take a Context so that an id is resolved only when the text is read.
 */
package com.beldetro.android.caa.notifications;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;

public class Alert {

    public static final int ICON_STANDARD = R.drawable.ic_alert_general;
    public static final int ICON_TV_REMOTE = R.drawable.ic_alert_tv_detected;
    
    /**
     * Zero, the default, when no icon was set; the two constants are the icons provided here.
     */
    private int mIconResId;
    private String mProgrammeImageUrl;
    private String mImageUrl;
    private boolean mImageBorderRequired;
    private CharSequence mTitle;
    private int mTitleResId;
    private CharSequence mMessage;
    private int mMessageResId;
    private String mCallToActionVerb;
    private int mCallToActionVerbResId;
    private Intent mClickIntent;
    private AlertManager.AlertRunnable mClickRunnable;
    private Uri mSoundEffect;
    private boolean mLoginRequired;

    // Icon
    public int getIconResId() {
        return mIconResId;
    }

    public Alert setIconResId(int iconResId) {
        mIconResId = iconResId;
        return this;
    }

    // Images
    public Alert setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
        return this;
    }

    public Alert setImageUrl(String imageUrl, boolean imageBorderRequired) {
        mImageUrl = imageUrl;
        mImageBorderRequired = imageBorderRequired;
        return this;
    }

    public Alert setProgrammeImageUrl(String imageUrl) {
        mProgrammeImageUrl = imageUrl;
        return this;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getProgrammeImageUrl() {
        return mProgrammeImageUrl;
    }

    public boolean isImageBorderRequired() {
        return mImageBorderRequired;
    }

    // Title / Message
    public CharSequence getTitle(Context context) {
        if (mTitle != null) {
            return mTitle;
        } else if (mTitleResId != 0) {
            return context.getResources().getString(mTitleResId);
        } else {
            return null;
        }
    }

    public Alert setTitle(CharSequence title) {
        mTitle = title;
        mTitleResId = 0;
        return this;
    }

    public Alert setTitle(int titleResId) {
        mTitleResId = titleResId;
        mTitle = null;
        return this;
    }

    public Alert setMessage(int messageResId) {
        mMessageResId = messageResId;
        mMessage = null;
        return this;
    }

    public Alert setMessage(CharSequence message) {
        mMessage = message;
        mMessageResId = 0;
        return this;
    }

    public CharSequence getMessage(Context context) {
        if (mMessage != null) {
            return mMessage;
        } else if (mMessageResId != 0) {
            return context.getResources().getString(mMessageResId);
        } else {
            return null;
        }
    }

    // CTA
    public Alert setCallToActionVerb(int callToActionVerbResId) {
        mCallToActionVerbResId = callToActionVerbResId;
        mCallToActionVerb = null;
        return this;
    }

    public Alert setCallToActionVerb(String viewVerb) {
        mCallToActionVerb = viewVerb;
        mCallToActionVerbResId = 0;
        return this;
    }

    /**
     * Unlike title and message, this never returns null: with nothing set it falls back to the
     * alert_verb_view string.
     */
    public String getCallToActionVerb(Context context) {
        if (mCallToActionVerb != null) {
            return mCallToActionVerb;
        } else if (mCallToActionVerbResId != 0) {
            return context.getResources().getString(mCallToActionVerbResId);
        } else {
            return context.getString(R.string.alert_verb_view);
        }
    }

    // Click Intent / Runnable
    public Alert setClickIntent(Intent clickIntent) {
        mClickIntent = clickIntent;
        return this;
    }

    public Intent getClickIntent() {
        return mClickIntent;
    }

    public Alert setClickRunnable(AlertManager.AlertRunnable clickRunnable) {
        mClickRunnable = clickRunnable;
        return this;
    }

    public AlertManager.AlertRunnable getClickRunnable() {
        return mClickRunnable;
    }

    // Sound Uri
    public Alert setSoundEffect(Uri soundEffect) {
        mSoundEffect = soundEffect;
        return this;
    }

    public Uri getSoundEffect() {
        return mSoundEffect;
    }

    // Login
    public Alert setLoginRequired(boolean loginRequired) {
        mLoginRequired = loginRequired;
        return this;
    }

    public boolean isLoginRequired() {
        return mLoginRequired;
    }

    // Convenience
    public void show() {
        // Looks up the AlertManager through the application and queues this alert; the current
        // screen's alerts view is signalled only when alerting is not paused and a resumed screen
        // is recorded.
        BeldetroApplication.get(AlertManager.class).queueAlert(this);
    }
}
