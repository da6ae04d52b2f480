/*
 * Holds a feed item's author as parsed from JSON and exposes it through the person and user-label
 * interfaces so it can be shown, followed and opened as a profile. The beldetro id doubles as the
 * person id, so equality and profile launch key off it rather than mAuthorId. An author counts as
 * a user only when its network equals the beldetro constant, which decides its GaToken and follow
 * type. Parceling writes eight strings, then the label, in an order the private Parcel constructor
 * mirrors.
 */
package com.beldetro.android.caa.home.feed.json;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.beldetro.android.caa.IPerson;
import com.beldetro.android.caa.follow.FollowableType;
import com.beldetro.android.caa.ui.profile.ProfileActivity;
import com.beldetro.android.caa.user.connector.user.UserLabel;
import com.beldetro.android.caa.user.connector.user.UserLabelHost;
import com.beldetro.android.caa.utils.ColorUtils;

import tracking.easytracker.beldetro.GaToken;

public class FeedAuthor implements Parcelable, IPerson, UserLabelHost {

    /**
     * isUser compares mNetwork against this; any other value, including null, makes the author a
     * non-user.
     */
    private static final String NETWORK_BELDETRO = "beldetro";

    public static final Creator<FeedAuthor> CREATOR = new Creator<FeedAuthor>() {

        @Override
        public FeedAuthor createFromParcel(Parcel in) {
            return new FeedAuthor(in);
        }

        @Override
        public FeedAuthor[] newArray(int size) {
            return new FeedAuthor[size];
        }
    };

    @SerializedName("author_id")
    private String mAuthorId;
    @SerializedName("name")
    private String mName;
    @SerializedName("network")
    private String mNetwork;
    @SerializedName("network_id")
    private String mNetworkId;
    @SerializedName("profile_image_url")
    private String mProfileImageUrl;
    @SerializedName("profile_image_url_high_res")
    private String mProfileImageHighResUrl;
    @SerializedName("beldetro_id")
    private String mBeldetroId;

    @SerializedName("label_id")
    private String mLabelId;
    @SerializedName("label")
    private UserLabel mLabel;

    /**
     * Has no serialized name and is not written to the parcel, so unparceling leaves it false; in
     * this class it changes only through setIsFollowing.
     */
    private boolean mIsFollowing;

    /**
     * Sets only id, name and normal image; network stays null, so this author is not a user and
     * getProfileImageUrl(true) returns null.
     */
    public FeedAuthor(String beldetroId, String name, String imageUrl) {
        mBeldetroId = beldetroId;
        mName = name;
        mProfileImageUrl = imageUrl;
    }

    public String getAuthorId() {
        return mAuthorId;
    }

    @Override
    public String getName() {
        return mName;
    }

    public String getNetwork() {
        return mNetwork;
    }

    public String getNetworkId() {
        return mNetworkId;
    }

    @Override
    public String getImageUrl() {
        return mProfileImageUrl;
    }

    @Override
    public int getAccentColor() {
        return ColorUtils.getDefaultColor();
    }

    @Override
    public boolean hasAccentColor() {
        return false;
    }

    @Override
    public String getProfileImageUrl(boolean isHighRes) {
        // No fallback between the two: a missing high-res URL returns null even when the normal
        // URL is set.
        return isHighRes ? mProfileImageHighResUrl : mProfileImageUrl;
    }

    public String getBeldetroId() {
        return mBeldetroId;
    }

    @Override
    public String toString() {
        return mName;
    }

    @Override
    public boolean equals(Object o) {
        // Matches any IPerson whose getId() equals this beldetro id. An author with a null beldetro id
        // equals nothing, not even itself.
        if (mBeldetroId != null && o instanceof IPerson) {
            return mBeldetroId.equals(((IPerson) o).getId());
        }

        return false;
    }

    // IPerson implementation
    @Override
    public String getId() {
        return mBeldetroId;
    }

    @Override
    public GaToken getGaToken() {
        // E.g. network "beldetro" gives USER here and USER in getFollowableType; any other network
        // gives UNKNOWN and NOT_FOLLOWABLE.
        return isUser() ? GaToken.USER : GaToken.UNKNOWN;
    }

    @Override
    public FollowableType getFollowableType() {
        return isUser() ? FollowableType.USER : FollowableType.NOT_FOLLOWABLE;
    }

    @Override
    public String getDescription() {
        return null; // not implemented
    }

    @Override
    public int getBackgroundResourceId() {
        return 0; // not implemented
    }

    @Override
    public void launchProfile(Context context) {
        // Passes the beldetro id, not mAuthorId, with the display name.
        ProfileActivity.startActivity(context, mBeldetroId, mName);
    }

    @Override
    public String getFacebookId() {
        return null;
    }

    @Override
    public String getTwitterId() {
        return null;
    }

    @Override
    public String getTwitterScreenName() {
        return null;
    }

    @Override
    public String getTwitterDescription() {
        return null;
    }

    @Override
    public boolean isFollowing() {
        return mIsFollowing;
    }

    @Override
    public void setIsFollowing(boolean isFollowing) {
        mIsFollowing = isFollowing;
    }

    // End of IPerson implementation

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the private constructor; a new field goes
        // at the same position in both or later fields read the wrong values.
        dest.writeString(mAuthorId);
        dest.writeString(mName);
        dest.writeString(mNetwork);
        dest.writeString(mNetworkId);
        dest.writeString(mProfileImageUrl);
        dest.writeString(mProfileImageHighResUrl);
        dest.writeString(mBeldetroId);
        dest.writeString(mLabelId);
        dest.writeParcelable(mLabel, flags);
    }

    private FeedAuthor(Parcel in) {
        mAuthorId = in.readString();
        mName = in.readString();
        mNetwork = in.readString();
        mNetworkId = in.readString();
        mProfileImageUrl = in.readString();
        mProfileImageHighResUrl = in.readString();
        mBeldetroId = in.readString();
        mLabelId = in.readString();
        // The label's class loader lets the nested Parcelable's creator be found when reading.
        mLabel = in.readParcelable(UserLabel.class.getClassLoader());
    }

    @Override
    public boolean isUser() {
        return NETWORK_BELDETRO.equals(mNetwork);
    }

    @Override
    public boolean hasUserLabel() {
        // A label without its id, or an id without a label object, counts as no label.
        return (mLabelId != null && mLabel != null);
    }

    @Override
    public UserLabel getUserLabel() {
        return mLabel;
    }
}
