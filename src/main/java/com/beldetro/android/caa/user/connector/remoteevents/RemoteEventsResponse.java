/*
 * Carries the list of RemoteEvent entries from a response; nothing here assigns it, so getEvents
 * returns null until it is filled from outside.
 */
package com.beldetro.android.caa.user.connector.remoteevents;

import java.util.List;

public class RemoteEventsResponse {

    private List<RemoteEvent> events;

    public List<RemoteEvent> getEvents() {
        return events;
    }

}
