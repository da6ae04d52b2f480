/*
 * Carries one count of notifications still to read, set at construction and read through
 * getToReadCount.
 */
package com.beldetro.android.caa.notifications.models;

public class NotificationsChangedEvent {
    private int mNotificationToReadCount;

    public NotificationsChangedEvent(int count) {
        mNotificationToReadCount = count;
    }

    public int getToReadCount() {
        return mNotificationToReadCount;
    }
}
