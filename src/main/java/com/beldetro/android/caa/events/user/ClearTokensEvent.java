/*
 * Empty marker type with no fields or methods; its class is the signal.
 */
package com.beldetro.android.caa.events.user;

public class ClearTokensEvent {

}
