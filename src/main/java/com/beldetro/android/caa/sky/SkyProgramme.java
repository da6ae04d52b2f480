/*
 * Holds one programme's event id, channel id and recordable flag from listings JSON, and builds a
 * remote-record confirm URL from the two ids.
 */
package com.beldetro.android.caa.sky;

import java.util.Locale;

public class SkyProgramme {
    long eventid;
    long channelid;
    boolean remoteRecordable;

    private static final String REMOTERECORD_URL = "https://secure-epgservices.sky.com/tvlistings-proxy/tvwidget/remoterecord/confirm.do?siteId=1&channelId=%d&eventId=%d";

    public long getEventId() {
        return eventid;
    }

    public boolean isRecordable() {
        return remoteRecordable;
    }

    public String getRemoteRecordURL() {
        return String.format(Locale.US, REMOTERECORD_URL, channelid, eventid);
    }

}
