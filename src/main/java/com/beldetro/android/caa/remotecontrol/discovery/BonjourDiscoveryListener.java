/*
 * Finds devices over multicast DNS with JmDNS and records them in DiscoveryService's device map.
 * start creates a JmDNS instance on the bind address and listens for the
 * "_tivo-remote._tcp.local." service type when TiVoDevice.isDiscoverable(). serviceAdded asks
 * JmDNS to resolve each new name, serviceResolved creates a TiVoDevice once per ID, and
 * serviceRemoved drops the matching device. stop detaches the listener and closes JmDNS. refresh
 * is stop followed by start with the saved manager and bind address, so start must already have
 * run.
 */
package com.beldetro.android.caa.remotecontrol.discovery;

import android.util.Log;

import com.beldetro.android.caa.remotecontrol.RemoteControlManager;
import com.beldetro.android.caa.remotecontrol.devices.RemoteControllableDevice;
import com.beldetro.android.caa.remotecontrol.devices.TiVoDevice;
import com.beldetro.android.caa.utils.Logger;

import epg.CurrentProviderManager;
import epg.EpgProvider;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceListener;

public class BonjourDiscoveryListener extends DiscoveryService implements ServiceListener {
  private static final String TAG = BonjourDiscoveryListener.class.getSimpleName();

  /**
   * Created on first request; the CurrentProviderManager from the first call is kept and later
   * arguments are ignored.
   */
  private static BonjourDiscoveryListener sharedInstance;

  public static BonjourDiscoveryListener getInstance(CurrentProviderManager currentProviderManager) {
    if (sharedInstance == null) {
      sharedInstance = new BonjourDiscoveryListener(currentProviderManager);
    }
    return sharedInstance;
  }

  /**
   * Null while stopped; stop checks it, so stopping before start or stopping twice skips the JmDNS
   * teardown.
   */
  JmDNS dns;

  public BonjourDiscoveryListener(CurrentProviderManager currentProviderManager) {
    super(currentProviderManager);

  }

  @Override
  public void start(RemoteControlManager manager, InetAddress bind) throws Exception {
    super.start(manager, bind);

    dns = JmDNS.create(bind);

    if (TiVoDevice.isDiscoverable()) {
      // The listener is registered only if discovery is allowed at start time; otherwise no
      // service events arrive.
      dns.addServiceListener("_tivo-remote._tcp.local.", this);
    }

    Log.d(TAG, "started");
    super.setStarted();
  }

  public void refresh() throws Exception {
    // TODO - Actively do a request

    this.stop(false);
    start(getManager(), getBind());
  }

  @Override
  public void stop(boolean force) throws Exception {
    if (dns != null) {
      dns.removeServiceListener("_tivo-remote._tcp.local.", this);
      try {
        // A close failure is only logged; dns is still cleared and super.stop still resets the
        // started flag.
        dns.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
      dns = null;
    }

    Log.d(TAG, "stopped");
    super.stop(force);
  }

  // Bonjour Methods

  public void serviceAdded(ServiceEvent serviceEvent) {
    // This is called when JmDNS discovers a new service, but it doesn't have
    // all the details yet, so trigger the resolve.
    Logger.d(TAG, "serviceAdded " + serviceEvent.getType() + " " + serviceEvent.getName());
    // Asking for the service info makes JmDNS resolve it; the details arrive later through
    // serviceResolved, and the value returned here is not used.
    serviceEvent.getDNS().getServiceInfo(serviceEvent.getType(), serviceEvent.getName());
  }

  public void serviceRemoved(ServiceEvent serviceEvent) {
    Logger.d(TAG, "serviceRemoved " + serviceEvent.getType() + " " + serviceEvent.getName());
    // The ServiceInfo key is used as the device ID; nothing happens if no device is stored under
    // it.
    RemoteControllableDevice dev = getDevice(serviceEvent.getInfo().getKey());
    if (dev != null) {
      removeDevice(dev);
    }
  }

  public void serviceResolved(ServiceEvent serviceEvent) {
    Logger.d(TAG, "serviceResolved " + serviceEvent.getType() + " " + serviceEvent.getName());

    // The addresses are only logged; the device is built from the ServiceInfo itself.
    Inet4Address[] addresses = serviceEvent.getInfo().getInet4Addresses();
    for (int i = 0; i < addresses.length; i++) {
      Logger.d(TAG, String.format("IP address: %s", addresses[i].getHostAddress()));
    }

    Inet6Address[] addresses6 = serviceEvent.getInfo().getInet6Addresses();
    for (int i = 0; i < addresses6.length; i++) {
      Logger.d(TAG, String.format("IP address: %s", addresses6[i].getHostAddress()));
    }

    if (TiVoDevice.isDiscoverable()) {
      String id = TiVoDevice.getID(serviceEvent.getInfo());
      // The ID check keeps a service that resolves more than once from producing duplicate
      // devices.
      if (!this.hasDiscoveredDeviceWithId(id)) {
        RemoteControllableDevice device = new TiVoDevice(this, serviceEvent.getInfo());
        this.addDevice(device);
      }
    }
  }

  @Override
  public boolean isEnabledForProvider(EpgProvider provider) {
    return TiVoDevice.isDiscoverableForProvider(provider);
  }

  @Override
  public String getName() {
    return "Bonjour";
  }

  @Override
  public String getType() {
    return "bonjour";
  }
}
