/*
 * Contract for an entity the follow features can list and toggle: type, name, id, image, tracking
 * token, accent colour and a mutable following flag.
 */
package com.beldetro.android.caa.follow;

import com.beldetro.android.caa.ui.HasAccentColor;

import tracking.easytracker.beldetro.GaToken;

public interface Followable extends HasAccentColor {
    FollowableType getFollowableType();
    GaToken getGaToken();
    String getName();
    String getId();
    String getImageUrl();
    boolean isFollowing();
    void setIsFollowing(boolean isFollowing);
}
