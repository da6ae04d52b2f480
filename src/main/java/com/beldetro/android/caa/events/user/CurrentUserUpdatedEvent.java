/*
 * Carries the CurrentUser reference given to the constructor; getCurrentUser returns it as it was
 * passed, null included.
 */
package com.beldetro.android.caa.events.user;

import com.beldetro.android.caa.user.connector.user.CurrentUser;

public class CurrentUserUpdatedEvent {

    private CurrentUser mNewCurrentUser;

    public CurrentUserUpdatedEvent(final CurrentUser newUser) {
        mNewCurrentUser = newUser;
    }

    public CurrentUser getCurrentUser() {
        return mNewCurrentUser;
    }
}
