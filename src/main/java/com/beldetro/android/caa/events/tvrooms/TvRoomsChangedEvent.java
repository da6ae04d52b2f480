/*
 * Empty marker type; instances hold no data beyond their class.
 */
package com.beldetro.android.caa.events.tvrooms;

public class TvRoomsChangedEvent {

}
