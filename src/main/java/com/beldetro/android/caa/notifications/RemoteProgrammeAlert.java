/*
 * Declares no members of its own, so it behaves exactly like Alert.
 */
package com.beldetro.android.caa.notifications;

public class RemoteProgrammeAlert extends Alert {
}
