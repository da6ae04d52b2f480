/*
 * Holds one event from the remote stream: its id, type, timestamp and an optional type-specific
 * payload.
 */
package com.beldetro.android.caa.user.connector.remoteevents;

import java.util.Date;

public class RemoteEvent {
    /**
     * This class never assigns info; RemoteEventDeserializer writes it by reflection, and it stays
     * null for types without an info class.
     */
    private Object info;

	private String eventId;
    private RemoteEventType eventType;
	private Date timestamp;
	
	public RemoteEvent(String eventId, RemoteEventType eventType, Date timestamp) {
		this.eventId = eventId;
		this.eventType = eventType;
		this.timestamp = timestamp;
		
	}
    public String getEventId() {
        return eventId;
    }

    public RemoteEventType getEventType() {
        return eventType;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    /**
     * Unchecked cast: the caller chooses T, and a wrong choice fails with ClassCastException where
     * the result is assigned.
     */
    public <T> T getInfo() {
        return (T) info;
    }

    @Override
    public String toString() {
        return eventType.toString() + " " + eventId;
    }

}
