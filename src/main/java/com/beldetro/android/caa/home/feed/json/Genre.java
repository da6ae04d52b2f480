/*
 * Gson model of a genre that implements Followable. Id, name and image URL come from JSON, while
 * the following flag has no JSON key mapping and is kept by callers through setIsFollowing. A
 * genre reports no accent colour and an unknown tracking token.
 */
package com.beldetro.android.caa.home.feed.json;

import com.google.gson.annotations.SerializedName;
import com.beldetro.android.caa.follow.Followable;
import com.beldetro.android.caa.follow.FollowableType;

import tracking.easytracker.beldetro.GaToken;

public class Genre implements Followable {

    @SerializedName("id")
    private String mId;

    @SerializedName("name")
    private String mName;

    /**
     * The image_template is a direct link to the asset.
     */
    @SerializedName("image_template")
    private String mImageTemplate;

    /**
     * Starts false; callers keep it current with setIsFollowing.
     */
    private boolean mIsFollowing;

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public boolean hasAccentColor() {
        return false;
    }

    /**
     * The 0 has no colour meaning, because hasAccentColor returns false and callers are expected
     * to check that first.
     */
    @Override
    public int getAccentColor() {
        return 0;
    }

    /**
     * Returns the raw image_template value unchanged, with no template substitution.
     */
    @Override
    public String getImageUrl() {
        return mImageTemplate;
    }

    @Override
    public boolean isFollowing() {
        return mIsFollowing;
    }

    @Override
    public void setIsFollowing(boolean following) {
        mIsFollowing = following;
    }

    @Override
    public GaToken getGaToken() {
        return GaToken.UNKNOWN;
    }

    @Override
    public FollowableType getFollowableType() {
        return FollowableType.GENRE;
    }
}
