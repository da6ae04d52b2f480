/*
 * Extends User with the user's settings and an account flag, and adds token checks built on User's
 * social-network accessors. Parceling appends the settings and the flag after everything User
 * writes, and the protected Parcel constructor reads them back in that same order. The write and
 * read sides must therefore change together.
 */
package com.beldetro.android.caa.user.connector.user;

import android.os.Parcel;
import android.os.Parcelable;

public class CurrentUser extends User {

    /**
     * Declared again here, shadowing User.CREATOR, so that unparcelling through
     * CurrentUser.CREATOR rebuilds a CurrentUser rather than a plain User.
     */
    public static final Parcelable.Creator<CurrentUser> CREATOR = new Parcelable.Creator<CurrentUser>() {
        @Override
        public CurrentUser createFromParcel(Parcel in) {
            return new CurrentUser(in);
        }

        @Override
        public CurrentUser[] newArray(int size) {
            return new CurrentUser[size];
        }
    };
    private UserSettings settings;
    private boolean beldetro_account;

    public CurrentUser(String id, String name, String picUrl, UserSocialNetworks networks, UserSettings settings, String description, boolean beldetroAccount) {
        super(id, name, picUrl, networks, description);
        this.settings = settings;
        beldetro_account = beldetroAccount;
    }

    /**
     * super(in) must run first because the parcel holds User's fields ahead of settings and
     * beldetro_account.
     */
    protected CurrentUser(Parcel in) {
        super(in);
        readFromParcel(in);
    }

    public boolean isBeldetroAccount() {
        return beldetro_account;
    }

    public UserSettings getSettings() {
        return settings;
    }

    /**
     * False when Facebook is not connected at all, so a false result does not mean the token is
     * usable; isConnectedToFacebookWithValidToken, which is also false when disconnected, answers
     * that. The Twitter pair works the same way.
     */
    public boolean isFacebookTokenExpired() {
        return isConnectedToFacebook() && getSocialNetworks().getFacebook().isTokenExpired();
    }

    public boolean isTwitterTokenExpired() {
        return isConnectedToTwitter() && getSocialNetworks().getTwitter().isTokenExpired();
    }

    public boolean isConnectedToFacebookWithValidToken() {
        return isConnectedToFacebook() && !getSocialNetworks().getFacebook().isTokenExpired();
    }

    public boolean isConnectedToTwitterWithValidToken() {
        return isConnectedToTwitter() && !getSocialNetworks().getTwitter().isTokenExpired();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // User's fields go first, so the base class's twelve values precede settings and the flag
        // in the parcel.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(settings, flags);
        dest.writeByte((byte) (beldetro_account ? 1 : 0));
    }

    /**
     * Reads settings and then the flag, matching writeToParcel; the flag is a single byte, and any
     * non-zero value reads as true.
     */
    private void readFromParcel(Parcel in) {
        settings = in.readParcelable(UserSettings.class.getClassLoader());
        beldetro_account = in.readByte() != 0;
    }
}
