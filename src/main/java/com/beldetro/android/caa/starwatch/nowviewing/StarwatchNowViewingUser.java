/*
 * Presents a now-viewing user through IPerson, mostly by returning stored snake_case fields or
 * constants. isUser is false, and getFollowableType and getGaToken both branch on it. Parcelling
 * writes the whole object as one Gson JSON string and CREATOR reads it back, so both sides must
 * keep exactly one string in the same shape.
 */
package com.beldetro.android.caa.starwatch.nowviewing;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.beldetro.android.caa.IPerson;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.follow.FollowableType;
import com.beldetro.android.caa.ui.starwatch.StarwatchActivity;
import com.beldetro.android.caa.utils.ColorUtils;

import images.ImageUtils;

import tracking.easytracker.beldetro.GaToken;

public class StarwatchNowViewingUser implements IPerson {

    private String id;
    private String screen_name;
    private String name;
    private String profile_image_url;
    private String description;

    // Parcelled as a JSON string
    public static final Parcelable.Creator<StarwatchNowViewingUser> CREATOR
            = new Parcelable.Creator<StarwatchNowViewingUser>() {

        @Override
        public StarwatchNowViewingUser createFromParcel(Parcel in) {
            // Reads the single JSON string that writeToParcel wrote; a fresh default Gson maps its
            // keys back onto the snake_case fields, the public star field included.
            final String user = in.readString();
            final GsonBuilder gsonb = new GsonBuilder();
            final Gson gson = gsonb.create();
            return gson.fromJson(user, StarwatchNowViewingUser.class);
        }

        @Override
        public StarwatchNowViewingUser[] newArray(int size) {
            return new StarwatchNowViewingUser[size];
        }
    };

    /**
     * Public and non-transient, so Gson writes this star into the parcel JSON; launchProfile hands
     * it to StarwatchActivity unchanged, null included.
     */
    public StarwatchNowViewingStar star;

    public String getLowResProfileImageUrl() {
        return profile_image_url;
    }

    /**
     * Passes the stored low-resolution URL through ImageUtils.getHiResLink, while the other image
     * getters return the stored URL unchanged.
     */
    public String getHiResProfileImageUrl() {
        return ImageUtils.getHiResLink(profile_image_url);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getTwitterScreenName() {
        return screen_name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getTwitterDescription() {
        return description;
    }

    /**
     * Returns null although a description field exists; the stored text is exposed only through
     * getTwitterDescription.
     */
    @Override
    public String getDescription() {
        return null;
    }

    /**
     * The large flag is ignored, so a bigger image has to come from getHiResProfileImageUrl.
     */
    @Override
    public String getProfileImageUrl(boolean large) {
        return profile_image_url;
    }

    @Override
    public String getImageUrl() {
        return profile_image_url;
    }

    @Override
    public void launchProfile(Context context) {
        StarwatchActivity.startStarwatchActivity(context, star);
    }

    @Override
    public String getFacebookId() {
        return null;
    }

    @Override
    public String getTwitterId() {
        return id;
    }

    @Override
    public int getAccentColor() {
        return ColorUtils.getDefaultColor();
    }

    /**
     * Follow state is not kept: this is constant, and setIsFollowing below discards its argument.
     */
    @Override
    public boolean isFollowing() {
        return false;
    }

    @Override
    public void setIsFollowing(boolean isFollowing) {

    }

    @Override
    public int getBackgroundResourceId() {
        return R.drawable.profile_frame_yellow;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // A new default Gson serializes every non-transient field to one string, which
        // createFromParcel must read back with one matching readString.
        final GsonBuilder gsonb = new GsonBuilder();
        final Gson gson = gsonb.create();
        final String user = gson.toJson(this);
        out.writeString(user);
    }

    /**
     * Because this is false, getFollowableType yields NOT_FOLLOWABLE and getGaToken yields
     * UNKNOWN; changing it switches both.
     */
    @Override
    public boolean isUser() {
        return false;
    }

    @Override
    public boolean hasAccentColor() {
        return false;
    }

    @Override
    public FollowableType getFollowableType() {
        return isUser() ? FollowableType.USER : FollowableType.NOT_FOLLOWABLE;
    }

    @Override
    public GaToken getGaToken() {
        return isUser() ? GaToken.USER : GaToken.UNKNOWN;
    }
}
