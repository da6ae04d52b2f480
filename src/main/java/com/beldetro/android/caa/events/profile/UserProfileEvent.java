/*
 * Pairs a user ID with a GaLocation value, both set once in the constructor and exposed through
 * plain getters.
 */
package com.beldetro.android.caa.events.profile;

import tracking.easytracker.beldetro.GaLocation;

public class UserProfileEvent {

    private final String mUserId;

    private final GaLocation mGaLocation;

    public UserProfileEvent(final String userId, final GaLocation gaLocation) {
        mUserId = userId;
        mGaLocation = gaLocation;
    }

    public String getUserId() {
        return mUserId;
    }

    public GaLocation getGaLocation() {
        return mGaLocation;
    }
}
