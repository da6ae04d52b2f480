/*
 * Carries one user status on the event bus; CurrentUserManager both posts and produces it when it
 * reports a status.
 */
package com.beldetro.android.caa.user;

public class UserStatusChangedEvent {

    private CurrentUserManager.UserStatus mUserStatus;

    public UserStatusChangedEvent(CurrentUserManager.UserStatus userStatus) {
        mUserStatus = userStatus;
    }

    public CurrentUserManager.UserStatus getUserStatus() {
        return mUserStatus;
    }
}
