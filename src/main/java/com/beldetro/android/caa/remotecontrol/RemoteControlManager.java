/*
 * Tracks TV set-top devices reachable for remote control and sends them channel changes, on-demand
 * playback and recording commands. Five discovery services are built in the constructor; start()
 * schedules a DiscoveryTask on the handler, which starts or refreshes each usable service and then
 * schedules a retry that counts down until stop() tears everything down. Services report devices
 * back through didDiscoverDevice and didLoseDevice, which keep the shared devices map and notify
 * load listeners on the handler thread. User commands go through authenticateThenRun, so an
 * authenticated service can log in first, and then run on a single-thread executor so they reach
 * devices one at a time.
 */
package com.beldetro.android.caa.remotecontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.beldetro.android.caa.AppModule;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.events.config.LocationChangedEvent;
import com.beldetro.android.caa.notifications.Alert;
import com.beldetro.android.caa.remotecontrol.devices.RemoteControllableDevice;
import com.beldetro.android.caa.remotecontrol.discovery.AuthenticatedDiscoveryService;
import com.beldetro.android.caa.remotecontrol.discovery.BonjourDiscoveryListener;
import com.beldetro.android.caa.remotecontrol.discovery.BrandedDiscoveryService;
import com.beldetro.android.caa.remotecontrol.discovery.DiscoveryService;
import com.beldetro.android.caa.remotecontrol.discovery.ManualDiscoveryListener;
import com.beldetro.android.caa.remotecontrol.discovery.SSDPDiscoveryListener;
import com.beldetro.android.caa.remotecontrol.discovery.VestelDiscoveryListener;
import com.beldetro.android.caa.remotecontrol.discovery.XfinityDiscoveryListener;
import com.beldetro.android.caa.ui.settings.SettingsActivity;
import com.beldetro.android.caa.ui.shared.RemoteControlToast;
import com.beldetro.android.caa.user.CurrentUserManager;
import com.beldetro.android.caa.user.UserStatusChangedEvent;
import com.beldetro.android.caa.utils.Logger;

import epg.CurrentProviderManager;
import epg.Epg;
import epg.EpgChannel;
import epg.EpgProgramme;
import epg.EpgProvider;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;
import javax.inject.Singleton;

import misc.Listeners;
import misc.Utils;

import tracking.easytracker.beldetro.EasyTracker;

@Singleton
@SuppressWarnings("ucd")
public class RemoteControlManager implements DiscoveryListener {

    /**
     * Receives the sorted device list whenever discovery adds or loses a device, and once at
     * registration when asked.
     */
    public interface DevicesLoadedListener {
        void onDevicesLoadSuccess(List<RemoteControllableDevice> devices);

        void onDeviceLoadError();
    }

    /**
     * Receives the id of the channel last sent to devices, or null when no remote control is
     * available at registration.
     */
    public interface RemoteControlChannelChangedListener {
        void onRemoteControlChannelChanged(String channelId);
    }

    /**
     * Reports the outcome of creating a device by hand, with the device on success.
     */
    public interface CreateManualDeviceCallback {
        void onSuccess(RemoteControllableDevice device);

        void onError();
    }

    private static final String TAG = RemoteControlManager.class.getSimpleName();
    private final Epg mEpg;
    /**
     * Discovered devices keyed by their unique identifier, so a device reported twice keeps a
     * single entry; discovery callbacks and the command runnables lock on this map while touching
     * it.
     */
    private final Map<String, RemoteControllableDevice> devices = new HashMap<String, RemoteControllableDevice>();
    /**
     * True while connectivityStateChangedReceiver is registered with the application, so it is
     * registered and unregistered at most once per start/stop cycle.
     */
    private boolean receiverRegistered;
    private final Listeners<DevicesLoadedListener> loadListeners = new Listeners<DevicesLoadedListener>();
    private final Listeners<RemoteControlChannelChangedListener> channelChangedListeners = new Listeners<RemoteControlChannelChangedListener>();
    /**
     * One service per discovery class, filled in the constructor; iteration order is that of
     * HashMap and so not tied to insertion order.
     */
    private HashMap<Class<? extends DiscoveryService>, DiscoveryService> discoveryServices;
    private final BeldetroApplication mApplication;
    private final AppPreferences mAppPreferences;
    private final CurrentProviderManager mCurrentProviderManager;
    /**
     * Holds the one-off listener that authenticateThenRun installs while waiting for a device
     * after login, so it stays reachable until it removes itself.
     */
    private DevicesLoadedListener pendingloadListener;
    /**
     * Runs startup, retry, listener notification and alerts on the thread that created this
     * object.
     */
    private final Handler handler;
    private DiscoveryTask discoveryTask;
    /**
     * Remaining discovery retries: -1 retries without limit, a positive value counts down by one
     * per retry, and 0 makes the next retry stop discovery.
     */
    private int lastRetryCount;
    /**
     * Multicast lock acquired by the first DiscoveryTask that sees WiFi info and released in the
     * background part of stop().
     */
    private WifiManager.MulticastLock lock;
    private final EasyTracker mEasyTracker;
    /**
     * Id of the channel last sent to devices; changeChannel(channel, false) skips a request for
     * this same id, and a location change resets it to null.
     */
    private String lastSelectedChannelId = null;
    /**
     * Created lazily by the first command and discarded by stop(); its single thread keeps
     * commands in submission order.
     */
    private ExecutorService channelChangeExecutorService;
    private final CurrentUserManager mCurrentUserManager;

    @Inject
    public RemoteControlManager(@AppModule.Application BeldetroApplication application, AppPreferences appPreferences,
                                CurrentProviderManager currentProviderManager, Epg epg, Bus bus, EasyTracker easyTracker,
                                CurrentUserManager currentUserManager) {
        mApplication = application;
        mAppPreferences = appPreferences;
        mCurrentProviderManager = currentProviderManager;
        mEpg = epg;
        mEasyTracker = easyTracker;
        mCurrentUserManager = currentUserManager;

        // The no-argument Handler binds to the Looper of the constructing thread, so that thread
        // must have one.
        this.handler = new Handler();

        // Each service is looked up by its exact class in getDiscoveryServiceForClass, so the key
        // must match the class of the stored instance.
        discoveryServices = new HashMap<Class<? extends DiscoveryService>, DiscoveryService>();
        discoveryServices.put(SSDPDiscoveryListener.class, SSDPDiscoveryListener.getInstance(mCurrentProviderManager));
        discoveryServices.put(BonjourDiscoveryListener.class, BonjourDiscoveryListener.getInstance(mCurrentProviderManager));
        discoveryServices.put(VestelDiscoveryListener.class, VestelDiscoveryListener.getInstance(mCurrentProviderManager));
        discoveryServices.put(ManualDiscoveryListener.class, ManualDiscoveryListener.getInstance(mCurrentProviderManager));
        discoveryServices.put(XfinityDiscoveryListener.class, XfinityDiscoveryListener.getInstance(mCurrentProviderManager));

        // Subscribe to event from the bus
        bus.register(this);
    }

    /**
     * A new location invalidates the remembered channel, so the next changeChannel call is sent
     * even when force is false.
     */
    @Subscribe
    public void onLocationChangedEvent(LocationChangedEvent locationChangedEvent) {
        lastSelectedChannelId = null;
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void onUserStatusChangedEvent(UserStatusChangedEvent userStatusChangedEvent) {
        // Both the online and the offline connected state start discovery with the default 5
        // second delay and 20 retries; other states leave it as it is.
        if (userStatusChangedEvent.getUserStatus() == CurrentUserManager.UserStatus.CONNECTED ||
                userStatusChangedEvent.getUserStatus() == CurrentUserManager.UserStatus.CONNECTED_OFFLINE) {
            start();
        }
    }

    /**
     * Returns null when no service is registered for that exact class, since casting null
     * succeeds.
     */
    public <T extends DiscoveryService> T getDiscoveryServiceForClass(Class<T> serviceClass) {
        return serviceClass.cast(discoveryServices.get(serviceClass));
    }

    /**
     * Restarts discovery at once with the current retry budget when a network is connected, and
     * stops it otherwise; stopping unregisters this receiver, so after a disconnect it hears no
     * further changes until start runs again.
     */
    private BroadcastReceiver connectivityStateChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = mgr.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                start(0, lastRetryCount);
            } else {
                stop(false);
            }
        }
    };

    /**
     * @return number of discovered devices
     */
    public int getNumDevices() {
        return devices.size();
    }

    /**
     * True when at least one of the discovery services is enabled for the current provider,
     * whether or not any device has been found.
     */
    public boolean isEnabled() {
        boolean result = false;
        for (DiscoveryService service : discoveryServices.values()) {
            if (service.isEnabledForCurrentProvider()) {
                result = true;
                break;
            }
        }
        return result;
    }

    public boolean isAutoChangeChannelsEnabled() {
        return isEnabled() && mAppPreferences.isAutoChangeChannelsEnabled();
    }

    /**
     * A branded service enabled for the current provider counts as available even before any
     * device is discovered.
     */
    public boolean isRemoteControlAvailable() {
        return getNumDevices() > 0 || getBrandedDiscoveryService() != null;
    }

    /**
     * The record flag picks the capability checked: with true a device must support recording,
     * with false it must support channel change; in both cases it must also be enabled and
     * controllable, and any such device is enough.
     */
    public boolean isEnabledAndEnabledDeviceAvailable(boolean record) {
        boolean result = false;
        if (isEnabled()) {
            for (RemoteControllableDevice device : devices.values()) {
                if (device.isEnabled() && device.isControllable() &&
                        ((record && device.isRecordSupported()) || (!record && device.isChannelChangeSupported()))) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * A Sky provider always allows series recording without checking devices; other providers need
     * discovery enabled and an enabled device supporting it, and a null provider gives false.
     */
    public boolean isSeriesRecordAvailable() {
        boolean result = false;
        EpgProvider provider = mCurrentProviderManager.getCurrentProvider();
        if (provider != null) {
            if (provider.isSky()) {
                result = true;
            } else if (isEnabled()) {
                for (RemoteControllableDevice device : devices.values()) {
                    if (device.isEnabled() && device.isSeriesRecordSupported()) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    public String getLastSelectedChannelId() {
        return lastSelectedChannelId;
    }

    /**
     * Stops every enabled device that the new provider cannot control and clears the stored
     * preferred device; only then is the first controllable device in map order made preferred and
     * the services refreshed.
     */
    public void onProviderChanged() {
        final boolean[] changed = new boolean[]{false};
        for (RemoteControllableDevice device : devices.values()) {
            if (device.isEnabled() && !device.isControllable()) {
                device.stop();
                mAppPreferences.setRemotePreferredDevice(null);
                changed[0] = true;
            }
        }
        if (changed[0]) {
            for (RemoteControllableDevice device : devices.values()) {
                if (device.isControllable()) {
                    device.setPreferredDevice();
                    break;
                }
            }
            refresh();
        }
    }

    /**
     * Only acts when discovery is enabled and a user is signed in, otherwise it just records the
     * retry count. Removing both pending callbacks before posting means repeated calls restart the
     * delay instead of queueing several startups.
     */
    public void start(long delay, int retryCount) {
        lastRetryCount = retryCount;
        if (isEnabled() && mCurrentUserManager.getCurrentUser() != null) {
            if (!receiverRegistered) {
                IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                mApplication.registerReceiver(connectivityStateChangedReceiver, filter);
                receiverRegistered = true;
            }
            handler.removeCallbacks(taskStartup);
            handler.removeCallbacks(taskRetryOrStop);
            handler.postDelayed(taskStartup, delay);
        }
    }

    /**
     * Waits 5 seconds before the first discovery and allows 20 retries; with the 15 second retry
     * delay this gives 21 discovery runs, counts 20 down to 0, before the retry at count 0 calls
     * stop(false).
     */
    public void start() {
        start(5000, 20);
    }

    /**
     * Asks each enabled service to refresh; a failing service is logged and the rest are still
     * refreshed.
     */
    public void refresh() {
        for (DiscoveryService service : discoveryServices.values()) {
            if (service.isEnabledForCurrentProvider()) {
                try {
                    service.refresh();
                } catch (Exception ex) {
                    Logger.e(TAG, String.format("Unable to refresh %s: %s", service.getClass().getSimpleName(), ex.toString()));
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * The force flag is passed through to each started service's stop call.
     */
    public void stop(final boolean force) {
        // After this the retry budget is 0, and the queued startup and retry callbacks are
        // dropped.
        lastRetryCount = 0;
        handler.removeCallbacks(taskStartup);
        handler.removeCallbacks(taskRetryOrStop);
        if (discoveryTask != null) {
            discoveryTask.cancel(true);
            discoveryTask = null;
        }

        if (receiverRegistered) {
            receiverRegistered = false;
            mApplication.unregisterReceiver(connectivityStateChangedReceiver);
        }

        // Dropping the executor discards queued commands; the next command creates a fresh one.
        if (channelChangeExecutorService != null) {
            try {
                channelChangeExecutorService.shutdownNow();
            } catch (Exception e) {
            }
            channelChangeExecutorService = null;
        }

        // Services are stopped and the multicast lock released on a background thread, so the
        // caller does not wait on them.
        new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                Thread.currentThread().setName(Utils.generateThreadName(null, RemoteControlManager.this, this));
                for (DiscoveryService service : discoveryServices.values()) {
                    if (service.isStarted()) {
                        try {
                            service.stop(force);
                        } catch (Exception ex) {
                            Logger.e(TAG, String.format("Unable to stop %s: %s", service.getClass().getSimpleName(), ex.toString()));
                            ex.printStackTrace();
                        }
                    }
                }

                if (lock != null) {
                    lock.release();
                    lock = null;
                }
                return null;
            }
        }.execute();
    }

    /**
     * Each run creates a new DiscoveryTask, which clears the field again when it finishes.
     */
    private Runnable taskStartup = new Runnable() {
        @Override
        public void run() {
            discoveryTask = new DiscoveryTask();
            discoveryTask.execute();
        }
    };

    /**
     * Trace with lastRetryCount 2: start(0, 1), then start(0, 0), then this branch sees 0 and
     * calls stop(false); with -1 discovery restarts forever.
     */
    private Runnable taskRetryOrStop = new Runnable() {
        @Override
        public void run() {
            if (lastRetryCount == -1) {
                start(0, -1);
            } else if (lastRetryCount > 0) {
                start(0, lastRetryCount - 1);
            } else {
                stop(false);
            }
        }
    };

    /**
     * Only devices that are enabled and controllable begin channel detection;
     * stopDetectingChannels below stops every device regardless of state.
     */
    public void startDetectingChannels() {
        for (RemoteControllableDevice d : devices.values()) {
            if (d.isEnabled() && d.isControllable()) {
                d.start();
            }
        }
    }

    public void stopDetectingChannels() {
        Log.d(TAG, "stopDetectingChannels");
        for (RemoteControllableDevice d : devices.values()) {
            d.stop();
        }
    }

    /**
     * With notifyCurrentDevices the listener is called at once on the caller's thread with a
     * sorted copy of the current devices, which relies on the devices' natural ordering.
     */
    public void addLoadListener(DevicesLoadedListener listener, boolean notifyCurrentDevices) {
        loadListeners.add(listener, Listeners.REFTYPE_WEAK);
        if (notifyCurrentDevices) {
            ArrayList<RemoteControllableDevice> sortedDevices = new ArrayList<RemoteControllableDevice>(devices.values());
            Collections.sort(sortedDevices);
            listener.onDevicesLoadSuccess(sortedDevices);
        }
    }

    public void removeLoadListener(DevicesLoadedListener listener) {
        loadListeners.remove(listener);
    }

    /**
     * The snapshot is taken when the posted runnable runs on the handler thread, so several quick
     * calls may each deliver the same latest list.
     */
    public void notifyLoadListeners() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                final ArrayList<RemoteControllableDevice> sortedDevices = new ArrayList<RemoteControllableDevice>(devices.values());
                Collections.sort(sortedDevices);
                loadListeners.dispatch(new Listeners.Event<DevicesLoadedListener>() {
                    @Override
                    protected void dispatch(DevicesLoadedListener listener) {
                        listener.onDevicesLoadSuccess(sortedDevices);
                    }
                });
            }
        });
    }

    /**
     * Runs one discovery pass off the handler thread and always schedules taskRetryOrStop 15
     * seconds later, whether or not any service started.
     */
    private class DiscoveryTask extends AsyncTask<Void, Void, Void> {
        @Override
        public Void doInBackground(Void... params) {
            InetAddress wifiIP = null;
            WifiManager wifi = (WifiManager) mApplication.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            // Without WiFi info no lock is taken and wifiIP stays null, so only services that do
            // not require WiFi can start.
            if (info != null) {
                if (lock == null) {
                    lock = wifi.createMulticastLock("beldetro_discovery_lock");
                    // Reference counting is turned on and the lock is acquired once, since later
                    // passes reuse the existing lock while it is non-null.
                    lock.setReferenceCounted(true);
                    lock.acquire();
                }

                // The integer holds the address lowest byte first, so the low byte becomes the
                // first octet: 0x0501A8C0 yields bytes C0, A8, 01, 05, which is 192.168.1.5.
                int inetAddr = info.getIpAddress();
                byte[] byteAddr = new byte[]{(byte) (inetAddr & 0xFF), (byte) (inetAddr >> 8 & 0xFF), (byte) (inetAddr >> 16 & 0xFF),
                        (byte) (inetAddr >> 24 & 0xFF)};
                try {
                    InetAddress ip = InetAddress.getByAddress(byteAddr);
                    // A wildcard, link-local or loopback address means WiFi has no usable network,
                    // so wifiIP stays null and WiFi services are skipped.
                    if (ip.isAnyLocalAddress() || ip.isLinkLocalAddress() || ip.isLoopbackAddress()) {
                        Logger.d(TAG, String.format("Unable to start Remote Control listeners: WiFi interface has IP %s",
                                ip.getHostAddress()));
                    } else {
                        wifiIP = ip;
                    }
                } catch (Exception ex) {
                    wifiIP = null;
                    ex.printStackTrace();
                }
            }
            for (DiscoveryService service : discoveryServices.values()) {
                // A service runs only if it is enabled for the provider, configured, and either
                // has a WiFi address or does not need one; an already started service is refreshed
                // instead of restarted.
                if ((wifiIP != null || !service.requiresWifi()) && service.isEnabledForCurrentProvider() && service.isConfigured()) {
                    try {
                        if (!service.isStarted()) {
                            service.start(RemoteControlManager.this, wifiIP);
                        } else {
                            service.refresh();
                        }
                    } catch (Exception ex) {
                        Logger.e(TAG, String.format("Unable to start %s: %s", service.getClass().getSimpleName(), ex.toString()));
                        ex.printStackTrace();
                    }
                }
            }

            handler.postDelayed(taskRetryOrStop, 15000);

            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            discoveryTask = null;
        }
    }

    /**
     * If no enabled authenticated service is unconfigured, the runnable does not run on this call;
     * each such service that logs in successfully may run it again.
     */
    private void authenticateThenRun(final Runnable runnable, final boolean waitForDevice) {
        // run straight away if a device is already available, otherwise log in to
        // unconfigured authenticated services first
        if (isRemoteControlAvailable()) {
            runnable.run();
        } else {
            for (DiscoveryService service : getDiscoveryServices()) {
                if (service.isEnabledForCurrentProvider() && service instanceof AuthenticatedDiscoveryService) {
                    final AuthenticatedDiscoveryService authService = (AuthenticatedDiscoveryService) service;
                    if (!service.isConfigured()) {
                        authService.login(mApplication, new AuthenticatedDiscoveryService.AuthenticationLoginCallback() {

                            @Override
                            public void onLoginFailure() {
                                //do nothing
                            }

                            @Override
                            public void onLoginSuccess() {
                                Logger.d(TAG, "onLoginSuccess");
                                // When waiting is wanted and no enabled device exists yet, the
                                // work is deferred until a load notification reports one;
                                // otherwise it runs straight after login.
                                if (waitForDevice && getEnabledDevice() == null) {
                                    Logger.d(TAG, "Waiting for a device");
                                    // if there aren't any devices available, do this whenever one appears
                                    pendingloadListener = new DevicesLoadedListener() {

                                        // Guards against running the work twice if several
                                        // notifications arrive before removal takes effect.
                                        private boolean fired = false;

                                        // Removal is posted to the handler so it happens after the
                                        // current listener dispatch returns, not while the
                                        // listener set is being iterated.
                                        private void removeListener() {
                                            final DevicesLoadedListener listener = this;
                                            handler.post(new Runnable() {

                                                @Override
                                                public void run() {
                                                    removeLoadListener(listener);
                                                    pendingloadListener = null;
                                                }
                                            });
                                        }

                                        @Override
                                        public void onDevicesLoadSuccess(List<RemoteControllableDevice> newDevices) {
                                            Logger.d(TAG, "onDevicesLoadSuccess");
                                            if (!fired && getEnabledDevice() != null) {
                                                Logger.d(TAG, "got an active device");
                                                fired = true;
                                                runnable.run();
                                                removeListener();
                                            }
                                        }

                                        @Override
                                        public void onDeviceLoadError() {
                                            Logger.d(TAG, "onDeviceLoadError");
                                            removeListener();
                                        }
                                    };
                                    // Passing true makes the new listener check the current
                                    // devices at once, so a device found during login still
                                    // triggers the work.
                                    addLoadListener(pendingloadListener, true);
                                } else {
                                    Logger.d(TAG, "Not waiting around for a device");
                                    runnable.run();
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Always sends, even if this channel was the last one selected.
     */
    public void changeChannel(EpgChannel channel) {
        changeChannel(channel, true);
    }

    public void changeChannel(final EpgChannel channel, boolean force) {
        // Without force, a request for the channel already selected is dropped; for example with
        // lastSelectedChannelId "a", changeChannel(a, false) does nothing while changeChannel(a)
        // sends it again.
        if ((force || lastSelectedChannelId == null || !lastSelectedChannelId.equals(channel.getId())) && isEnabled()) {
            final Runnable channelChangeRunnable = new Runnable() {

                @Override
                public void run() {
                    // Holding the map lock keeps discovery from adding or removing devices while
                    // the command goes to every enabled device in turn.
                    synchronized (devices) {
                        for (final RemoteControllableDevice device : devices.values()) {
                            if (device.isEnabled()) {
                                boolean success = false;
                                try {
                                    RemoteControlToast.show(device);
                                    success = device.changeChannel(channel);
                                } catch (Exception ex) {
                                    Logger.e(TAG, String.format("Exception changing channel on %s (%s): %s",
                                            device.getFriendlyName(), device.getUniqueIdentifier(), ex.toString()));
                                }
                                // An exception leaves success false, so a throwing device gets the
                                // same failure alert as one that reports failure; the event is
                                // tracked either way.
                                if (!success) {
                                    Logger.d(TAG, String.format("Failure changing channel on %s (%s)", device.getFriendlyName(), device.getUniqueIdentifier()));
                                    // The alert is posted to the handler thread because this
                                    // runnable runs on the executor thread.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Context context = BeldetroApplication.getInstance();
                                            new Alert()
                                                    .setIconResId(R.drawable.ic_alert_tv_detected)
                                                    .setMessage(context.getResources().getString(R.string.alert_remote_controllable_device_channel_failed)
                                                            .replace("{t}", device.getFriendlyName()))
                                                    .setCallToActionVerb(R.string.alert_verb_settings)
                                                    .setClickIntent(SettingsActivity.createIntent(context, SettingsActivity.Section.REMOTE))
                                                    .show();
                                        }
                                    });
                                }
                                Map<String, Object> gaParams = device.getGaMap();
                                gaParams.put("zs", channel.getServiceId());
                                gaParams.put("typ", "tv");
                                mEasyTracker.trackEvent(EasyTracker.GaEvent.TV_REMOTE_CHANNEL_CHANGE, gaParams);
                            }
                        }
                    }
                }
            };

            if (channelChangeExecutorService == null) {
                channelChangeExecutorService = Executors.newFixedThreadPool(1);
            }

            authenticateThenRun(new Runnable() {
                @Override
                public void run() {
                    // The id is recorded and listeners told as soon as the command is queued,
                    // before any device confirms it.
                    channelChangeExecutorService.execute(channelChangeRunnable);
                    lastSelectedChannelId = channel.getId();
                    channelChangedListeners.dispatch(new Listeners.Event<RemoteControlChannelChangedListener>() {
                        @Override
                        protected void dispatch(RemoteControlChannelChangedListener listener) {
                            listener.onRemoteControlChannelChanged(lastSelectedChannelId);
                        }
                    });

                }

            }, true);
        }
    }

    /**
     * Unknown service ids are ignored; known ones are always sent because the one-argument
     * changeChannel forces.
     */
    public void changeChannelToService(String serviceId) {
        EpgChannel channel = mEpg.getChannelByChannelServiceId(serviceId);
        if (channel != null) {
            changeChannel(channel);
        }
    }

    /**
     * Returns the first enabled device in map iteration order, or null when none is enabled.
     */
    private RemoteControllableDevice getEnabledDevice() {
        RemoteControllableDevice enabledDevice = null;
        for (RemoteControllableDevice device : devices.values()) {
            if (device.isEnabled()) {
                enabledDevice = device;
                break;
            }
        }
        return enabledDevice;
    }

    /**
     * Unlike changeChannel, playback goes only to the first enabled device, and listeners receive
     * the unchanged lastSelectedChannelId.
     */
    public void playVOD(final String assetId) {
        if (isEnabled()) {
            final Runnable channelChangeRunnable = new Runnable() {

                @Override
                public void run() {
                    final RemoteControllableDevice device = getEnabledDevice();
                    if (device != null) {
                        boolean success = false;
                        try {
                            RemoteControlToast.show(device);
                            success = device.playVOD(assetId);
                        } catch (Exception ex) {
                            Logger.e(TAG,
                                    String.format("Exception playing VOD on %s (%s): %s", device.getFriendlyName(),
                                            device.getUniqueIdentifier(), ex.toString()));
                        }
                        if (!success) {
                            Logger.d(TAG,
                                    String.format("Failure playing VOD on %s (%s)", device.getFriendlyName(),
                                            device.getUniqueIdentifier()));
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    new Alert()
                                            .setIconResId(R.drawable.ic_alert_tv_detected)
                                            .setMessage(
                                                    mApplication.getString(R.string.alert_remote_controllable_device_vod_failed).replace(
                                                            "{t}", device.getFriendlyName()))
                                            .setCallToActionVerb(R.string.alert_verb_settings)
                                            .setClickIntent(SettingsActivity.createIntent(mApplication, SettingsActivity.Section.REMOTE))
                                            .show();
                                }
                            });
                        }
                        Map<String, Object> gaParams = device.getGaMap();
                        // Playback is tracked under the channel-change event with a service id of
                        // "-1" and a type of "vod" to tell it apart from a real channel.
                        gaParams.put("zs", "-1");
                        gaParams.put("typ", "vod");
                        gaParams.put("asset_id", assetId);
                        mEasyTracker.trackEvent(EasyTracker.GaEvent.TV_REMOTE_CHANNEL_CHANGE, gaParams);
                    }
                }

            };

            if (channelChangeExecutorService == null) {
                channelChangeExecutorService = Executors.newFixedThreadPool(1);
            }

            authenticateThenRun(new Runnable() {
                @Override
                public void run() {
                    channelChangeExecutorService.execute(channelChangeRunnable);
                    channelChangedListeners.dispatch(new Listeners.Event<RemoteControlChannelChangedListener>() {
                        @Override
                        protected void dispatch(RemoteControlChannelChangedListener listener) {
                            listener.onRemoteControlChannelChanged(lastSelectedChannelId);
                        }
                    });

                }

            }, true);
        }
    }

    /**
     * Sends the recording request to every enabled device; successes are tracked with the
     * broadcast event id, failures raise an alert instead.
     */
    public void record(final EpgProgramme programme, final boolean series) {
        if (isEnabled()) {
            final Runnable recordRunnable = new Runnable() {
                @Override
                public void run() {
                    synchronized (devices) {
                        for (final RemoteControllableDevice device : devices.values()) {
                            if (device.isEnabled()) {
                                boolean success = false;
                                try {
                                    RemoteControlToast.show(device);
                                    success = device.record(programme, series);
                                } catch (Exception ex) {
                                    Logger.e(TAG, String.format("Exception recording programme on %s (%s): %s",
                                            device.getFriendlyName(), device.getUniqueIdentifier(), ex.toString()));
                                }
                                if (success) {
                                    Map<String, Object> gaParams = device.getGaMap();
                                    gaParams.put("beid", programme.getBroadcastEventId());
                                    mEasyTracker.trackEvent(EasyTracker.GaEvent.TV_REMOTE_RECORD_SUCCESS, gaParams);
                                } else {
                                    // tell them it failed
                                    Logger.d(TAG, String.format("Failure recording programme on %s (%s)", device.getFriendlyName(),
                                            device.getUniqueIdentifier()));
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            new Alert()
                                                    .setIconResId(R.drawable.ic_alert_tv_detected)
                                                    .setMessage(
                                                            mApplication.getString(R.string.alert_remote_controllable_device_record_failed)
                                                                    .replace("{t}", device.getFriendlyName()))
                                                    .setCallToActionVerb(R.string.alert_verb_settings)
                                                    .setClickIntent(SettingsActivity.createIntent(mApplication, SettingsActivity.Section.REMOTE))
                                                    .show();
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            };

            if (channelChangeExecutorService == null) {
                channelChangeExecutorService = Executors.newFixedThreadPool(1);
            }

            authenticateThenRun(new Runnable() {
                @Override
                public void run() {
                    channelChangeExecutorService.execute(recordRunnable);
                }
            }, true);
        }
    }

    /**
     * With notifyCurrentDevices the listener is called at once: with the last channel id when
     * remote control is available, otherwise with null.
     */
    public void addChannelChangedListener(RemoteControlChannelChangedListener listener, boolean notifyCurrentDevices) {
        channelChangedListeners.add(listener, Listeners.REFTYPE_WEAK);
        if (notifyCurrentDevices) {
            if (isRemoteControlAvailable()) {
                listener.onRemoteControlChannelChanged(lastSelectedChannelId);
            } else {
                listener.onRemoteControlChannelChanged(null);
            }
        }
    }

    public void removeChannelChangedListener(RemoteControlChannelChangedListener listener) {
        channelChangedListeners.remove(listener);
    }

    /**
     * First-time devices become preferred if none is set, raise an alert and a tracking event, and
     * are marked known so later rediscoveries skip that step.
     */
    @Override
    public void didDiscoverDevice(final RemoteControllableDevice device) {
        if (!mAppPreferences.isRemoteDeviceKnown(device)) {
            // Make this the preferred device if none is set yet
            if (mAppPreferences.getRemotePreferredDevice() == null) {
                device.setPreferredDevice();
            }

            // Tell the user about the discovered device
            handler.post(new Runnable() {
                @Override
                public void run() {
                    new Alert()
                            .setIconResId(R.drawable.ic_alert_tv_detected)
                            .setTitle(R.string.alert_remote_controllable_device_found_title)
                            .setMessage(mApplication.getString(R.string.alert_remote_controllable_device_found_message)
                                    .replace("{t}", device.getFriendlyName()))
                            .setCallToActionVerb(R.string.alert_verb_settings)
                            .setClickIntent(SettingsActivity.createIntent(mApplication, SettingsActivity.Section.REMOTE))
                            .show();
                }
            });

            // Remember that we found it so we don't tell the user again
            mAppPreferences.setRemoteDeviceKnown(device);
            Map<String, Object> gaParams = device.getGaMap();
            gaParams.put("proto",
                    device.getDiscoverer().getName().toLowerCase(Locale.getDefault()));
            mEasyTracker.trackEvent(EasyTracker.GaEvent.TV_REMOTE_NEW_DEVICE_DISCOVERED, gaParams);
        }

        synchronized (devices) {
            // A device with an id already in the map does not replace the stored instance, yet the
            // start check below applies to the newly reported one.
            if (!devices.containsKey(device.getUniqueIdentifier())) {
                devices.put(device.getUniqueIdentifier(), device);
            }
        }
        if (device.isEnabled() && device.isControllable()) {
            device.start();
        }

        notifyLoadListeners();
    }

    /**
     * Removes by identifier and notifies listeners even if the device was not in the map.
     */
    @Override
    public void didLoseDevice(RemoteControllableDevice device) {
        synchronized (devices) {
            devices.remove(device.getUniqueIdentifier());
        }
        notifyLoadListeners();
    }

    public RemoteControllableDevice getDevice(String id) {
        return devices.get(id);
    }

    /**
     * The map is re-keyed only when the old id is present, but preferences and every discovery
     * service are told about the new id in all cases.
     */
    public void changeDeviceId(String oldId, RemoteControllableDevice device) {
        if (devices.containsKey(oldId)) {
            devices.remove(oldId);
            devices.put(device.getUniqueIdentifier(), device);
        }
        mAppPreferences.changeDeviceId(oldId, device);
        for (DiscoveryService service : discoveryServices.values()) {
            service.changeDeviceId(oldId, device);
        }
    }

    /**
     * Matches the exact runtime class only, so subclasses of the given type do not count.
     */
    public boolean hasFoundDevice(Class<? extends RemoteControllableDevice> type) {
        boolean result = false;
        for (RemoteControllableDevice d : devices.values()) {
            if (d.getClass().equals(type)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Returns the map's live values view, so changes to the map show through it.
     */
    public Collection<DiscoveryService> getDiscoveryServices() {
        return discoveryServices.values();
    }

    public List<DiscoveryService> getEnabledDiscoveryServices() {
        ArrayList<DiscoveryService> enabled = new ArrayList<DiscoveryService>();
        for (DiscoveryService service : discoveryServices.values()) {
            if (service.isEnabledForCurrentProvider()) {
                enabled.add(service);
            }
        }
        return enabled;
    }

    /**
     * A live view of the map's values, not a copy; discoveries and losses after the call show
     * through it.
     */
    public Collection<RemoteControllableDevice> getDevices() {
        return devices.values();
    }

    /**
     * @return the branded device service for the current provider or null
     */
    public BrandedDiscoveryService getBrandedDiscoveryService() {
        // With several branded services enabled, the first found in map iteration order is
        // returned.
        BrandedDiscoveryService brandedService = null;
        for (DiscoveryService discoveryService : discoveryServices.values()) {
            if (discoveryService.isEnabledForCurrentProvider() && discoveryService instanceof BrandedDiscoveryService) {
                brandedService = (BrandedDiscoveryService) discoveryService;
                break;
            }
        }
        return brandedService;
    }

}
