/*
 * Supplies drawable IDs and a message used to brand toasts, programme overlays and reminder
 * popups.
 */
package com.beldetro.android.caa.remotecontrol.discovery;

public interface BrandedDiscoveryService {
  public int getToastImageResourceId();
  public int getProgrammeImageOverlayResourceId();
  public int getReminderPopupImageResourceId();
  public CharSequence getReminderPopupMessage();
}
