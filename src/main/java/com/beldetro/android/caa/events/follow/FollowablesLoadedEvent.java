/*
 * Marks a loaded collection of Followable items; it differs from FollowablesChangedEvent only by
 * its type.
 */
package com.beldetro.android.caa.events.follow;

import com.beldetro.android.caa.follow.Followable;

import java.util.Collection;

public class FollowablesLoadedEvent extends FollowablesEvent {

    public FollowablesLoadedEvent(Collection<Followable> followables) {
        super(followables);
    }

}
