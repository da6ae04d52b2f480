/*
 * Base type for the followable events: it keeps the collection reference passed to the constructor
 * and returns that same reference from getFollowables.
 */
package com.beldetro.android.caa.events.follow;

import com.beldetro.android.caa.follow.Followable;

import java.util.Collection;

public abstract class FollowablesEvent {

    private final Collection<Followable> mFollowables;

    public FollowablesEvent(Collection<Followable> followables) {
        mFollowables = followables;
    }

    public Collection<Followable> getFollowables() {
        return mFollowables;
    }
}
