/*
 * Has no fields; the event's type alone reports that the location changed.
 */
package com.beldetro.android.caa.events.config;

public class LocationChangedEvent {
}
