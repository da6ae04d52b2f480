package com.beldetro.android.caa.ui.follow;

import com.beldetro.android.caa.follow.FollowManager;
import com.beldetro.android.caa.follow.Followable;

import tracking.easytracker.beldetro.event.GaFollowEvent;

/**
 * Implemented by rows that show a follow control. Adapters drive the row through these calls
 * rather than through its views.
 */
public interface FollowableViewHolder {
    /**
     * Set whether or not this entity is followed
     */
    public void setIsFollowing(boolean follows);

    /**
     * Set whether or not this is the login user
     */
    public void setIsCurrentUser(boolean isCurrentUser);

    /**
     * Set whether or not this entity is followed without any animations
     */
    public void setIsFollowingWithoutAnimation(boolean follows);

    public void setupFollowButton(FollowManager manager, Followable followable, GaFollowEvent gaEvent, String index, FollowManager.FollowCallback followCallback);
}
