/*
 * Models a person with an id, names, profile and cover images, a description, follow state, linked
 * social networks, network counts, email, visibility and an optional label, and exposes it through
 * IPerson and UserLabelHost. The social-network helpers each guard against a missing network
 * container or a missing network entry and return null or false instead of failing. Parceling
 * writes the fields in one fixed order that readFromParcel mirrors, and CurrentUser appends its
 * own fields after them. Some getters change state: getProfileImageUrl stores an empty string for
 * a null picture, and getNetworkCounts creates an empty counts object on first use.
 */
package com.beldetro.android.caa.user.connector.user;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.beldetro.android.caa.IPerson;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.follow.FollowableType;
import com.beldetro.android.caa.ui.profile.ProfileActivity;
import com.beldetro.android.caa.utils.ColorUtils;

import images.ImageUtils;

import tracking.easytracker.beldetro.GaToken;

public class User implements IPerson, UserLabelHost {

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
    /**
     * user_id drives equality and hashing, so two User objects with the same id compare equal
     * whatever their other fields hold.
     */
    private String user_id;
    @Deprecated
    private String user_name;
    private String display_name;
    private String profile_pic;
    private String cover_image;
    private String description;
    private boolean following;
    private UserSocialNetworks social_networks;
    private UserNetworkCounts network_counts;
    private String email_address;
    private boolean profile_visible;
    private UserLabel label;
    private String label_id;

    /**
     * Leaves display_name null, so getName returns the given name until setDisplayName is called.
     */
    public User(String id, String name, String picUrl, UserSocialNetworks networks, String description) {
        user_id = id;
        user_name = name;
        profile_pic = picUrl;
        social_networks = networks;
        this.description = description;
    }

    protected User(Parcel in) {
        readFromParcel(in);
    }

    public String getUserId() {
        return user_id;
    }

    @Override
    public boolean isFollowing() {
        return following;
    }

    /*
     * Prefers the display name, falls back to the user name, and returns an empty string if
     * neither is set.
     */
    @Override
    public String getName() {
        return !TextUtils.isEmpty(display_name) ? display_name : !TextUtils.isEmpty(user_name) ? user_name : "";
    }

    @Override
    public boolean isUser() {
        return true;
    }

    /**
     * Cuts the name at the first space, so "Ann Marie Lee" gives "Ann"; a name without a space is
     * returned whole, and an empty name gives "".
     */
    public String getFirstName() {
        final String name = getName();
        String firstName;
        if (name != null) {
            int index = name.indexOf(" ");
            if (index > -1) {
                firstName = name.substring(0, index);
            } else {
                firstName = name;
            }
        } else {
            firstName = "";
        }
        return firstName;
    }

    public String getLowResProfilePic() {
        return profile_pic;
    }

    public String getHiResProfilePic() {
        return ImageUtils.getHiResLink(profile_pic);
    }

    public UserSocialNetworks getSocialNetworks() {
        return social_networks;
    }

    public void setSocialNetworks(UserSocialNetworks social_networks) {
        this.social_networks = social_networks;
    }

    /**
     * These connection checks only test that the network entry exists; they do not look at token
     * expiry, which CurrentUser checks separately.
     */
    public boolean isConnectedToFacebook() {
        return social_networks != null && social_networks.getFacebook() != null;
    }

    public boolean isConnectedToTwitter() {
        return social_networks != null && social_networks.getTwitter() != null;
    }

    public boolean isConnectedToGoogle() {
        return social_networks != null && social_networks.getGoogle() != null;
    }

    @Override
    public String toString() {
        return getName();
    }

    /**
     * Matches any IPerson, not only a User, by comparing this user_id with the other object's
     * getId().
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof IPerson ? user_id.equals(((IPerson) o).getId()) : false;
    }

    @Override
    public int hashCode() {
        // Uses the same user_id as equals, with 0 for a null id, so equal objects hash alike.
        return user_id != null ? user_id.hashCode() : 0;
    }

    //----------------------------------------------
    // IPerson Interface
    //----------------------------------------------

    @Override
    public String getId() {
        return user_id;
    }

    /**
     * A null picture is replaced by "" in the field itself, so afterwards getLowResProfilePic also
     * returns "" rather than null.
     */
    @Override
    public String getProfileImageUrl(boolean highRes) {
        if (profile_pic == null) {
            profile_pic = "";
        }
        return highRes ? ImageUtils.getHiResLink(profile_pic) : profile_pic;
    }

    @Override
    public void launchProfile(Context context) {
        // Passes display_name, not getName(), so a user with only user_name set opens the profile
        // with a null display name.
        ProfileActivity.startActivity(context, user_id, display_name);
    }

    /**
     * Returns null when either the network container or its Facebook entry is absent;
     * getTwitterId, getTwitterScreenName and getTwitterDescription follow the same pattern.
     */
    @Override
    public String getFacebookId() {
        String fbId = null;
        if (social_networks != null) {
            final UserFacebook facebook = social_networks.getFacebook();
            if (facebook != null) {
                fbId = facebook.getId();
            }
        }
        return fbId;
    }

    @Override
    public String getTwitterId() {
        String twitterId = null;
        if (social_networks != null) {
            final UserTwitter twitter = social_networks.getTwitter();
            if (twitter != null) {
                twitterId = twitter.getId();
            }
        }
        return twitterId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is the parcel format: readFromParcel reads the same twelve values in the
     * same sequence, with each boolean as one byte, and CurrentUser writes its own fields after
     * these.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(user_id);
        dest.writeString(user_name);
        dest.writeString(profile_pic);
        dest.writeString(description);
        dest.writeByte((byte) (following ? 1 : 0));
        dest.writeParcelable(social_networks, flags);
        dest.writeParcelable(network_counts, flags);
        dest.writeString(display_name);
        dest.writeString(email_address);
        dest.writeByte((byte) (profile_visible ? 1 : 0));
        dest.writeString(label_id);
        dest.writeParcelable(label, flags);
    }

    /**
     * Any non-zero byte reads back as true; each nested parcelable is read with its own class's
     * loader so that its type can be resolved.
     */
    private void readFromParcel(Parcel in) {
        user_id = in.readString();
        user_name = in.readString();
        profile_pic = in.readString();
        description = in.readString();
        following = in.readByte() != 0;
        social_networks = in.readParcelable(UserSocialNetworks.class.getClassLoader());
        network_counts = in.readParcelable(UserNetworkCounts.class.getClassLoader());
        display_name = in.readString();
        email_address = in.readString();
        profile_visible = in.readByte() != 0;
        label_id = in.readString();
        label = in.readParcelable(UserLabel.class.getClassLoader());
    }

    //
    // Getters/Setters
    //

    @Override
    public String getTwitterDescription() {
        String twitterDesc = null;
        if (social_networks != null) {
            final UserTwitter twitter = social_networks.getTwitter();
            if (twitter != null) {
                twitterDesc = twitter.getDescription();
            }
        }
        return twitterDesc;
    }

    /**
     * Creates an empty UserNetworkCounts on the first call when none was set, so callers never get
     * null and later calls return that same instance.
     */
    public UserNetworkCounts getNetworkCounts() {
        if (network_counts == null) {
            network_counts = new UserNetworkCounts();
        }
        return network_counts;
    }

    @Override
    public String getTwitterScreenName() {
        String screenName = null;
        if (social_networks != null) {
            final UserTwitter twitter = social_networks.getTwitter();
            if (twitter != null) {
                screenName = twitter.getScreenName();
            }
        }
        return screenName;
    }

    /**
     * Every user gets the same grey frame drawable; the accent color is also fixed, and
     * hasAccentColor reports false.
     */
    @Override
    public int getBackgroundResourceId() {
        return R.drawable.profile_frame_grey;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public void setDisplayName(String displayName) {
        this.display_name = displayName;
    }

    public String getEmailAddress() {
        return email_address;
    }

    public void setEmailAddress(String emailAddress) {
        this.email_address = emailAddress;
    }

    @Override
    public String getImageUrl() {
        return getProfileImageUrl(false);
    }

    @Override
    public int getAccentColor() {
        return ColorUtils.getDefaultColor();
    }

    @Override
    public void setIsFollowing(boolean isFollowing) {
        following = isFollowing;
    }

    public String getCoverImageUrlTemplate() {
        return cover_image;
    }

    public boolean isProfileVisible() {
        return profile_visible;
    }

    @Override
    public GaToken getGaToken() {
        return GaToken.USER;
    }

    @Override
    public boolean hasAccentColor() {
        return false;
    }

    @Override
    public FollowableType getFollowableType() {
        return FollowableType.USER;
    }

    /**
     * Both label_id and label must be present; a label object without an id still counts as no
     * label.
     */
    @Override
    public boolean hasUserLabel() {
        return (label_id != null && label != null);
    }

    @Override
    public UserLabel getUserLabel() {
        return label;
    }

}
