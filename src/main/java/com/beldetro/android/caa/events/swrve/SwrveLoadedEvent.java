/*
 * Empty marker type with no fields; only its class carries meaning.
 */
package com.beldetro.android.caa.events.swrve;

public class SwrveLoadedEvent {

}
