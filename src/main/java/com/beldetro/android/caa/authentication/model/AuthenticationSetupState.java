package com.beldetro.android.caa.authentication.model;

import android.text.TextUtils;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.authentication.AuthenticationFacade;
import com.beldetro.android.caa.config.AppPreferences;

import java.util.Calendar;

/**
 * This is a data store class. It is used within the flow of authentication setup, and is a simple "POJO" to
 * store some information across the flow.
 */
public class AuthenticationSetupState {
    /**
     * A flag determining if Twitter API is connected successfully.
     */
    private boolean mIsTwitterConnected;

    /**
     * A flag determining if Facebook API is connected successfully.
     */
    private boolean mIsFacebookConnected;

    /**
     * A flag determining if Google API is connected successfully.
     */
    private boolean mIsGoogleConnected;

    /**
     * A flag save the status login is successfully or not.
     */
    private boolean mLoginSuccessful;

    /**
     * String value saves user full name.
     */
    private String mFullName = "";

    /**
     * String value saves email address.
     */
    private String mEmailAddress = "";

    /**
     * String value saves username on creating an account.
     */
    private String mUsername = "";

    /**
     * String value saves password on creating an account.
     */
    private String mPassword = "";

    /**
     * Object value saves date of birth on setting up account.
     */
    private Calendar mDateOfBirth = null;

    /**
     * Reset AuthenticationSetupState.
     */
    public void reset() {
        // Restores the same defaults as the field initialisers: flags false, strings empty rather
        // than null, and date of birth null. When adding a field, update both places to match.
        mIsTwitterConnected = false;
        mIsFacebookConnected = false;
        mIsGoogleConnected = false;
        mLoginSuccessful = false;
        mFullName = "";
        mEmailAddress = "";
        mUsername = "";
        mPassword = "";
        mDateOfBirth = null;
    }

    /**
     * Check if using twitter or not.
     * @return true if using twitter, false otherwise
     */
    public boolean isTwitterConnected() {
        return mIsTwitterConnected;
    }

    /**
     * Set for twitter connected.
     * @param twitterConnected true if connected, false otherwise
     */
    public void setTwitterConnected(boolean twitterConnected) {
        mIsTwitterConnected = twitterConnected;
    }

    /**
     * Check if using facebook or not.
     * @return true if using facebook, false otherwise
     */
    public boolean isFacebookConnected() {
        return mIsFacebookConnected;
    }

    /**
     * Set for facebook connected.
     * @param facebookConnected true if connected, false otherwise
     */
    public void setFacebookConnected(boolean facebookConnected) {
        mIsFacebookConnected = facebookConnected;
    }

    /**
     * Check if using google+ or not.
     * @return true if using google+, false otherwise
     */
    public boolean isGoogleConnected() {
        return mIsGoogleConnected;
    }

    /**
     * Set for google+ connected.
     * @param googleConnected true if connected, false otherwise
     */
    public void setGoogleConnected(boolean googleConnected) {
        mIsGoogleConnected = googleConnected;
    }

    /**
     * Check if login has succeeded or not.
     * @return true if login successful, false otherwise
     */
    public boolean isLoginSuccessful() {
        return mLoginSuccessful;
    }

    /**
     * Set for login successful.
     * @param loginSuccessful true if login successful, false otherwise
     */
    public void setLoginSuccessful(boolean loginSuccessful) {
        mLoginSuccessful = loginSuccessful;
    }

    /**
     * Get user full name.
     * @return user full name
     */
    public String getFullName() {
        return mFullName;
    }

    /**
     * Set user full name.
     * @param fullName value to set
     */
    public void setFullName(String fullName) {
        // No null check is made, so a null passed here is returned by getFullName and the
        // empty-string default no longer holds. The other String setters behave the same way.
        this.mFullName = fullName;
    }

    /**
     * Get email address.
     * @return user email address
     */
    public String getEmailAddress() {
        return mEmailAddress;
    }

    /**
     * Set for email address.
     * @param emailAddress value to set
     */
    public void setEmailAddress(String emailAddress) {
        this.mEmailAddress = emailAddress;
    }

    /**
     * Get user name.
     * @return user name
     */
    public String getUsername() {
        return mUsername;
    }

    /**
     * Set user name.
     * @param username value to set
     */
    public void setUsername(String username) {
        this.mUsername = username;
    }

    /**
     * Get password.
     * @return password value
     */
    public String getPassword() {
        return mPassword;
    }

    /**
     * Set password.
     * @param password value to set
     */
    public void setPassword(String password) {
        this.mPassword = password;
    }

    /**
     * Get date of birth.
     * @return date of birth value
     */
    public Calendar getDateOfBirth() {
        return mDateOfBirth;
    }

    /**
     * Set for date of birth.
     * @param dateOfBirth the value to set
     */
    public void setDateOfBirth(Calendar dateOfBirth) {
        // Keeps the caller's Calendar reference, so later changes to that Calendar are visible
        // through getDateOfBirth.
        this.mDateOfBirth = dateOfBirth;
    }

    /**
     * Check if the user has an access token but no Beldetro account yet.
     * @return true if an update is needed, false otherwise
     */
    public boolean isUpdateNeeded() {
        // Reads global state, not this object's fields, so reset() does not change the result. It
        // is true only when an access token is non-empty and the app preferences report no Beldetro
        // account.
        return !TextUtils.isEmpty(AuthenticationFacade.getAccessToken())
                && !BeldetroApplication.get(AppPreferences.class).hasBeldetroAccount();
    }
}
