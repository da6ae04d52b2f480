/*
 * Base class for discovery services. It keeps the found devices keyed by unique identifier and
 * reports each addition and removal to a RemoteControlManager. start stores the manager and bind
 * address for subclasses, while setStarted and stop switch the started flag. Subclasses override
 * the provider gating and the defaults for setup view, configuration and Wi-Fi.
 */
package com.beldetro.android.caa.remotecontrol.discovery;

import android.content.Context;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.remotecontrol.RemoteControlManager;
import com.beldetro.android.caa.remotecontrol.devices.RemoteControllableDevice;
import com.beldetro.android.caa.ui.settings.remotecontrol.RemoteDiscoverySetupView;

import epg.CurrentProviderManager;
import epg.EpgProvider;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public abstract class DiscoveryService {
  protected final CurrentProviderManager mCurrentProviderManager;
  /**
   * Adding a device whose ID is already present replaces the old entry, and the manager is still
   * told about it.
   */
  private HashMap<String, RemoteControllableDevice> devices;
  protected RemoteControlManager manager;
  private InetAddress bind;
  private boolean started;

  protected DiscoveryService(CurrentProviderManager currentProviderManager) {
    mCurrentProviderManager = currentProviderManager;

    this.started = false;
    this.devices = new HashMap<String, RemoteControllableDevice>();
  }

  public void start(RemoteControlManager manager, InetAddress bind) throws Exception {
    this.manager = manager;
    this.bind = bind;
  }

  /**
   * start does not set this flag; subclasses call setStarted after their own setup, so a start
   * that throws leaves isStarted false.
   */
  protected void setStarted() {
    this.started = true;
  }

  public void stop(boolean force) throws Exception {
    this.started = false;
  }

  public abstract void refresh() throws Exception;

  public abstract String getName();

  public abstract String getType();

  public InetAddress getBind() {
    return bind;
  }

  public RemoteControlManager getManager() {
    return manager;
  }

  public boolean isStarted() {
    return started;
  }

  public RemoteControllableDevice getDevice(String id) {
    return devices.get(id);
  }

  /**
   * This is the map's live values view, so later additions and removals show through it.
   */
  public Collection<RemoteControllableDevice> getDevices() {
    return devices.values();
  }

  public void removeDevice(RemoteControllableDevice device) {
    devices.remove(device.getUniqueIdentifier());
    // A device can be added or removed before start; the manager then falls back to the
    // application's RemoteControlManager.
    if (manager == null) {
      manager = BeldetroApplication.get(RemoteControlManager.class);
    }
    manager.didLoseDevice(device);
  }

  public void addDevice(RemoteControllableDevice device) {
    devices.put(device.getUniqueIdentifier(), device);
    if (manager == null) {
      manager = BeldetroApplication.get(RemoteControlManager.class);
    }
    manager.didDiscoverDevice(device);
  }

  public boolean hasDiscoveredDeviceWithId(String id) {
    return devices.containsKey(id);
  }

  /**
   * The device is re-keyed only when oldId is present. The new key is read from
   * device.getUniqueIdentifier(), so the device must already carry its new ID.
   */
  public void changeDeviceId(String oldId, RemoteControllableDevice device) {
    if (devices.containsKey(oldId)) {
      devices.remove(oldId);
      devices.put(device.getUniqueIdentifier(), device);
    }
  }

  public boolean isEnabledForCurrentProvider() {
    return isEnabledForProvider(mCurrentProviderManager.getCurrentProvider());
  }

  public abstract boolean isEnabledForProvider(EpgProvider provider);

  public boolean hasSetupView() {
    return false;
  }

  public RemoteDiscoverySetupView getSetupView(Context context) {
    return null;
  }

  public boolean isConfigured() {
    return true;
  }

  public boolean requiresWifi() {
    return true;
  }

  public boolean hasDiscoveredDevice() {
    return devices.size() > 0;
  }

  /**
   * isAssignableFrom also matches subclasses, so passing RemoteControllableDevice.class returns
   * every device, copied into a new list.
   */
  public Collection<RemoteControllableDevice> getDevicesOfType(Class<? extends RemoteControllableDevice> c) {
    ArrayList<RemoteControllableDevice> result = new ArrayList<RemoteControllableDevice>();
    for (RemoteControllableDevice d : devices.values()) {
      if (c.isAssignableFrom(d.getClass())) {
        result.add(d);
      }
    }
    return result;
  }

  /**
   * 0 means the service supplies no string resource.
   */
  public int getNoDevicesStringResourceID() {
    return 0;
  }
}
