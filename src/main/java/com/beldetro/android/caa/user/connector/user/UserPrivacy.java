/*
 * Holds a user's privacy choices: three audience settings, each a Level, plus a recommendations
 * opt-in flag. Gson fills the fields by their @SerializedName keys, and the same key strings are
 * exposed as constants so UserPrivacyManager can build update payloads. The object also travels
 * between Android components as a Parcelable, with writeToParcel and readFromParcel sharing one
 * fixed field order.
 */
package com.beldetro.android.caa.user.connector.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

public class UserPrivacy implements Parcelable
{
    /**
     * Audience a privacy setting applies to; toString gives the lowercase name that
     * UserPrivacyManager sends as the JSON value.
     */
    public enum Level
    {
        NOBODY,
        FRIENDS,
        FOLLOWERS,
        EVERYONE;

        /**
         * Case-insensitive lookup by constant name: "Friends" gives FRIENDS, while text matching
         * no constant, such as "all", gives null, so callers must check. levelStr must be non-null
         * because it is lowercased.
         */
        public static Level parse(String levelStr)
        {
            Level foundLevel = null;
            for (Level level : Level.values())
                if (level.name().toLowerCase(Locale.ROOT).equals(levelStr.toLowerCase(Locale.ROOT)))
                {
                    foundLevel = level;
                    break;
                }
            return foundLevel;
        }

        @Override
        public String toString()
        {
            // EVERYONE becomes "everyone", a form parse accepts, so toString and parse round-trip.
            return super.toString().toLowerCase(Locale.ROOT);
        }
    }

    public static String SHARE_VIEWING_WITH = "share_viewing_with";
    public static String ALLOW_TV_ROOM_INVITES_FROM = "allow_tv_room_invites_from";
    public static String PROFILE_VISIBILITY ="profile_visibility";
    public static String RECOMMENDATIONS_OPT_IN = "recommendations_opt_in";

    @SerializedName("share_viewing_with")
    private Level mShareViewingWith;
    @SerializedName("allow_tv_room_invites_from")
    private Level mAllowTvRoomInvitesFrom;
    @SerializedName("profile_visibility")
    private Level mProfileVisibility;
    @SerializedName("recommendations_opt_in")
    private boolean mHasOptedInToRecommendations;

    /**
     * Every Level starts null and the flag false until Gson or the setters fill them.
     */
    public UserPrivacy()
    {
    }

    public UserPrivacy(Level shareViewingWith, Level allowTvRoomInvitesFrom, Level profileVisibility, boolean recommendationsOptIn)
    {
        mShareViewingWith = shareViewingWith;
        mAllowTvRoomInvitesFrom = allowTvRoomInvitesFrom;
        mProfileVisibility = profileVisibility;
        mHasOptedInToRecommendations = recommendationsOptIn;
    }

    /**
     * Called by CREATOR to rebuild an instance from a parcel written by writeToParcel.
     */
    protected UserPrivacy(Parcel in)
    {
        readFromParcel(in);
    }

    public Level getShareViewingWith()
    {
        return mShareViewingWith;
    }

    public Level getAllowTvRoomInvitesFrom()
    {
        return mAllowTvRoomInvitesFrom;
    }

    public Level getProfileVisibilty()
    {
        return mProfileVisibility;
    }

    public boolean hasOptedInToRecommendations()
    {
        return mHasOptedInToRecommendations;
    }

    public void setShareViewingWith(Level level)
    {
        mShareViewingWith = level;
    }

    public void setAllowTvRoomInvitesFrom(Level level)
    {
        mAllowTvRoomInvitesFrom = level;
    }

    public void setProfileVisibility(Level level)
    {
        mProfileVisibility = level;
    }

    public void setOptedInToRecommendations(boolean optedIn)
    {
        mHasOptedInToRecommendations = optedIn;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Written as share, invites, visibility, then the flag as one byte (1 true, 0 false);
        // readFromParcel must read in exactly this order or the values shift.
        dest.writeSerializable(mShareViewingWith);
        dest.writeSerializable(mAllowTvRoomInvitesFrom);
        dest.writeSerializable(mProfileVisibility);
        dest.writeByte((byte) (mHasOptedInToRecommendations ? 1 : 0));
    }

    private void readFromParcel(Parcel in)
    {
        mShareViewingWith = (Level) in.readSerializable();
        mAllowTvRoomInvitesFrom = (Level) in.readSerializable();
        mProfileVisibility = (Level) in.readSerializable();
        mHasOptedInToRecommendations = in.readByte() != 0;
    }

    public static final Parcelable.Creator<UserPrivacy> CREATOR = new Parcelable.Creator<UserPrivacy>()
    {
        @Override
        public UserPrivacy createFromParcel(Parcel in)
        {
            return new UserPrivacy(in);
        }

        @Override
        public UserPrivacy[] newArray(int size)
        {
            return new UserPrivacy[size];
        }
    };
}
