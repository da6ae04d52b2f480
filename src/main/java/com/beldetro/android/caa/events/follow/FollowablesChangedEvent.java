/*
 * Marks a changed collection of Followable items; all state and access come from FollowablesEvent.
 */
package com.beldetro.android.caa.events.follow;

import com.beldetro.android.caa.follow.Followable;

import java.util.Collection;

public class FollowablesChangedEvent extends FollowablesEvent {

    public FollowablesChangedEvent(Collection<Followable> followables) {
        super(followables);
    }

}
