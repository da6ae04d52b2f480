/*
 * Carries one immutable flag saying whether Best of Beamly is enabled.
 */
package com.beldetro.android.caa.events.feed;

public class BestOfBeamlyChangeEvent {

    private final boolean mIsEnabled;

    public BestOfBeamlyChangeEvent(boolean isEnabled) {
        mIsEnabled = isEnabled;
    }

    public boolean isBestOfBeamlyEnabled() {
        return mIsEnabled;
    }

}
