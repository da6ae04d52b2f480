/*
 * Recreates devices that the user entered by type and IP, scoped to the Wi-Fi network currently
 * connected. refresh reads the BSSID and the saved manual entries and recreates each entry for
 * that BSSID that is not yet present. The public createManualDevice builds an ID from type, IP and
 * BSSID. Both paths call the device class's static createManualDevice by reflection. On success
 * the device is added, the entry is saved and the caller is told. start stores the manager, marks
 * the service started and refreshes at once.
 */
package com.beldetro.android.caa.remotecontrol.discovery;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.remotecontrol.RemoteControlManager;
import com.beldetro.android.caa.remotecontrol.devices.DeviceType;
import com.beldetro.android.caa.remotecontrol.devices.PanasonicDevice;
import com.beldetro.android.caa.remotecontrol.devices.RemoteControllableDevice;
import com.beldetro.android.caa.remotecontrol.devices.SamsungDevice;
import com.beldetro.android.caa.remotecontrol.devices.SonyDevice;
import com.beldetro.android.caa.remotecontrol.devices.TiVoDevice;
import com.beldetro.android.caa.remotecontrol.devices.VestelDevice;

import epg.CurrentProviderManager;
import epg.EpgProvider;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;

public class ManualDiscoveryListener extends DiscoveryService {
  private static final String TAG = ManualDiscoveryListener.class.getSimpleName();

  private static ManualDiscoveryListener sharedInstance;

  public static ManualDiscoveryListener getInstance(CurrentProviderManager currentProviderManager) {
    if (sharedInstance == null) {
      sharedInstance = new ManualDiscoveryListener(currentProviderManager);
    }
    return sharedInstance;
  }

  public ManualDiscoveryListener(CurrentProviderManager currentProviderManager) {
    super(currentProviderManager);
  }

  @Override
  public void refresh() throws Exception {
    WifiManager wifi = (WifiManager) BeldetroApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
    // With no WifiManager or connection info, nothing is recreated and no error is reported.
    if (wifi == null) {
      return;
    }
    WifiInfo info = wifi.getConnectionInfo();
    if (info == null) {
      return;
    }

    // Entries saved under another access point's BSSID are skipped, so a device is restored only
    // on the network where it was added.
    String bssid = wifi.getConnectionInfo().getBSSID();
    ArrayList<AppPreferences.RemoteControlManualDevice> configDevices = BeldetroApplication.get(AppPreferences.class).getRemoteControlManualDevices();
    Log.d(TAG, String.format("Manual devices: %d", configDevices.size()));
    for (AppPreferences.RemoteControlManualDevice dev : configDevices) {
      // The ID check stops repeated refreshes from recreating a device; a null callback is passed
      // because no caller waits on these.
      if (dev.bssid != null && dev.bssid.equals(bssid) && !hasDiscoveredDeviceWithId(dev.id)) {
        createManualDevice(dev.id, dev.type, dev.ip, bssid, null);
      }
    }
  }

  public void createManualDevice(DeviceType type, String ip, RemoteControlManager.CreateManualDeviceCallback callback) {
    WifiManager wifi = (WifiManager) BeldetroApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
    if (wifi == null) {
      callback.onError();
      return;
    }
    WifiInfo info = wifi.getConnectionInfo();
    if (info == null) {
      callback.onError();
      return;
    }

    String bssid = wifi.getConnectionInfo().getBSSID();
    // If type.name() is A, ip is B and bssid is C, the id is "A-B-C", so the same IP on another
    // network gives a different device.
    String id = String.format("%s-%s-%s", type.name(), ip, bssid);
    createManualDevice(id, type, ip, bssid, callback);
  }

  public void createManualDevice(String id, final DeviceType type, final String ip, final String bssid, final RemoteControlManager.CreateManualDeviceCallback callback) {
    try {
      // type.deviceType must declare a static createManualDevice(DiscoveryService, String, String,
      // CreateManualDeviceCallback); if it is absent, getDeclaredMethod throws and the catch below
      // reports onError.
      Method m = type.deviceType.getDeclaredMethod("createManualDevice", new Class[] {
          DiscoveryService.class,
          String.class,
          String.class,
          RemoteControlManager.CreateManualDeviceCallback.class });
      if (m != null) {
        // invoke is given a null receiver, so it works only because the target method is static.
        m.invoke(null, new Object[] {
            this,
            id,
            ip,
            new RemoteControlManager.CreateManualDeviceCallback() {
              @Override
              public void onSuccess(RemoteControllableDevice dev) {
                ManualDiscoveryListener.this.addDevice(dev);
                // This also runs for devices recreated by refresh. The entry saved uses the ID the
                // device reports, not the id argument.
                BeldetroApplication.get(AppPreferences.class).addRemoteControlManualDevice(type, ip, bssid, dev.getUniqueIdentifier());
                if (callback != null) {
                  callback.onSuccess(dev);
                }
              }

              @Override
              public void onError() {
                if (callback != null) {
                  callback.onError();
                }
              }
            } });
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      if (callback != null) {
        callback.onError();
      }
    }
  }

  @Override
  public void start(RemoteControlManager manager, InetAddress bind) throws Exception {
    super.start(manager, bind);
    // The service is marked started before refresh, so it counts as started even when Wi-Fi is
    // unavailable.
    super.setStarted();
    refresh();
  }

  @Override
  public boolean isEnabledForProvider(EpgProvider provider) {
    // Enabled when any one of the five device classes can be discovered for the provider.
    return SonyDevice.isDiscoverableForProvider(provider) || PanasonicDevice.isDiscoverableForProvider(provider) || SamsungDevice.isDiscoverableForProvider(provider) || TiVoDevice.isDiscoverableForProvider(provider) || VestelDevice.isDiscoverableForProvider(provider);
  }

  @Override
  public String getName() {
    return "Manual";
  }

  @Override
  public String getType() {
    return "manual";
  }

}
