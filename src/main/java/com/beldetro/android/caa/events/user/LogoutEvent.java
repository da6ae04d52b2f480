/*
 * Marker type with only an empty constructor and no state.
 */
package com.beldetro.android.caa.events.user;

public class LogoutEvent {

    public LogoutEvent() {

    }
}
