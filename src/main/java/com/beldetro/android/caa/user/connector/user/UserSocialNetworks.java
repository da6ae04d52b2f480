/*
 * Groups a user's linked accounts, one optional object per provider, with plain getters and
 * setters for each. It is Parcelable, with writeToParcel and readFromParcel sharing one field
 * order.
 */
package com.beldetro.android.caa.user.connector.user;

import android.os.Parcel;
import android.os.Parcelable;

public class UserSocialNetworks implements Parcelable
{
    private UserFacebook facebook;
    private UserTwitter twitter;
    private UserGoogle google;
    private UserEmail email;

    /**
     * Every provider starts null until set.
     */
    public UserSocialNetworks()
    {
    }

    protected UserSocialNetworks(Parcel in)
    {
        readFromParcel(in);
    }

    public UserFacebook getFacebook()
    {
        return facebook;
    }

    public UserTwitter getTwitter()
    {
        return twitter;
    }

    public UserGoogle getGoogle()
    {
        return google;
    }

    public UserEmail getEmail()
    {
        return email;
    }

    public void setFacebook(UserFacebook facebook)
    {
        this.facebook = facebook;
    }

    public void setTwitter(UserTwitter twitter)
    {
        this.twitter = twitter;
    }

    public void setGoogle(UserGoogle google)
    {
        this.google = google;
    }

    public void setEmail(UserEmail email)
    {
        this.email = email;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Written as facebook, twitter, email; readFromParcel reads the same order, and a null
        // account is written as a null marker and read back as null.
        dest.writeParcelable(facebook, flags);
        dest.writeParcelable(twitter, flags);
        dest.writeParcelable(email, flags);
    }

    private void readFromParcel(Parcel in)
    {
        // Each account class's own loader is passed so the parcel can find that class's CREATOR.
        facebook = in.readParcelable(UserFacebook.class.getClassLoader());
        twitter = in.readParcelable(UserTwitter.class.getClassLoader());
        email = in.readParcelable(UserEmail.class.getClassLoader());
    }

    public static final Parcelable.Creator<UserSocialNetworks> CREATOR = new Parcelable.Creator<UserSocialNetworks>()
    {
        @Override
        public UserSocialNetworks createFromParcel(Parcel in)
        {
            return new UserSocialNetworks(in);
        }

        @Override
        public UserSocialNetworks[] newArray(int size)
        {
            return new UserSocialNetworks[size];
        }
    };
}
