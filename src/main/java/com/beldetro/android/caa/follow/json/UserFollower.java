/*
 * A user entry in a follower list. Its type is always USER, it has no tracking token and it uses
 * the default accent colour. Its fields map straight to JSON keys. The nested UserFollow wraps the
 * list under an "entries" key.
 */
package com.beldetro.android.caa.follow.json;

import com.beldetro.android.caa.follow.Followable;
import com.beldetro.android.caa.follow.FollowableType;
import com.beldetro.android.caa.utils.ColorUtils;
import com.beldetro.android.caa.utils.collections.Lists;

import java.util.List;

import tracking.easytracker.beldetro.GaToken;

public class UserFollower implements Followable {

    public static class UserFollow {
        private List<UserFollower> entries;

        public List<UserFollower> getFollowers() {
            // A missing entries key is replaced by an empty list, so callers never get null. The
            // stored list itself is returned, so changes made through it persist.
            if (entries == null) {
                entries = Lists.newArrayList();
            }
            return entries;
        }
    }

    private boolean following;
    private String image;
    private String name;
    private String user_id;

    @Override
    public void setIsFollowing(boolean isFollowing) {
        following = isFollowing;
    }

    @Override
    public FollowableType getFollowableType() {
        return FollowableType.USER;
    }

    @Override
    public boolean isFollowing() {
        return following;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getId() {
        // The id comes from the JSON user_id key, and FollowablesCache keys on it.
        return user_id;
    }

    @Override
    public String getImageUrl() {
        return image;
    }

    @Override
    public GaToken getGaToken() {
        // No tracking token exists for this entity, so callers of getGaToken must handle null.
        return null;
    }

    @Override
    public boolean hasAccentColor() {
        return false;
    }

    @Override
    public int getAccentColor() {
        return ColorUtils.getDefaultColor();
    }

}
