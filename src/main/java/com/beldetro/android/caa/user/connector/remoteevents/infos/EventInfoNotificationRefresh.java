package com.beldetro.android.caa.user.connector.remoteevents.infos;

/**
 * Has no fields; an instance signals nothing beyond its own type.
 */
public class EventInfoNotificationRefresh {

    // has no body - hence a blank class

}
