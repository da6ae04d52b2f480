/*
 * Base for every controllable device: holds its identifier, display name, the discovery service
 * that found it and the EPG, and supplies default capability answers (no recording, no VOD,
 * channel change only through the LCN hook) for subclasses to override. Equality, hashing and the
 * preferred-device check rest on the unique identifier, while toString and sorting use the
 * friendly name.
 */
package com.beldetro.android.caa.remotecontrol.devices;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.remotecontrol.RemoteControlManager;
import com.beldetro.android.caa.remotecontrol.discovery.DiscoveryService;
import com.beldetro.android.caa.utils.collections.Maps;

import epg.CurrentProviderManager;
import epg.Epg;
import epg.EpgChannel;
import epg.EpgProgramme;
import epg.EpgProvider;

import java.util.Locale;
import java.util.Map;

import tracking.easytracker.beldetro.EasyTracker;

public abstract class RemoteControllableDevice implements Comparable<RemoteControllableDevice> {

    private String uniqueIdentifier;
    private String friendlyName;
    private final DiscoveryService discoverer;
    protected final Epg epg;

    public RemoteControllableDevice(DiscoveryService discoverer, String uniqueIdentifier, String friendlyName) {
        this.uniqueIdentifier = uniqueIdentifier;
        this.friendlyName = friendlyName;
        this.discoverer = discoverer;
        this.epg = BeldetroApplication.get(Epg.class);
    }

    public String getUniqueIdentifier() {
        return uniqueIdentifier;
    }

    /**
     * The field is updated before the manager is told, so the manager gets the old id to look up
     * and a device already carrying the new one.
     */
    public void setUniqueIdentifier(String id) {
        String originalId = uniqueIdentifier;
        uniqueIdentifier = id;
        BeldetroApplication.get(RemoteControlManager.class).changeDeviceId(originalId, this);
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public void setFriendlyName(String name) {
        this.friendlyName = name;
    }

    /**
     * Stores this device as the preferred one and records a tracking event built from getGaMap.
     */
    public void setPreferredDevice() {
        BeldetroApplication.get(AppPreferences.class).setRemotePreferredDevice(this);
        BeldetroApplication.get(EasyTracker.class).trackEvent(EasyTracker.GaEvent.TV_REMOTE_SET_ACTIVE_DEVICE, getGaMap());
    }

    public DiscoveryService getDiscoverer() {
        return discoverer;
    }

    /**
     * Enabled means this device's id matches the stored preferred id; with none stored every
     * device is disabled.
     */
    public boolean isEnabled() {
        final String preferredID = BeldetroApplication.get(AppPreferences.class).getRemotePreferredDevice();
        return preferredID != null && uniqueIdentifier.equals(preferredID);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing concrete classes keeps devices of different kinds apart even when they report
        // the same identifier.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        RemoteControllableDevice device = (RemoteControllableDevice) o;

        // The identifier must not be null here or in hashCode, or these calls throw.
        return uniqueIdentifier.equals(device.getUniqueIdentifier());
    }

    @Override
    public int hashCode() {
        return uniqueIdentifier.hashCode();
    }

    @Override
    public String toString() {
        return this.friendlyName;
    }

    /**
     * Sorts by friendly name, case-sensitively; two devices with the same name compare as 0 even
     * when not equal.
     */
    @Override
    public int compareTo(RemoteControllableDevice another) {
        return this.toString().compareTo(another.toString());
    }

    public abstract String getType();

    public abstract boolean isControllable();

    /**
     * Delegates with the channel's LCN; the base LCN method returns false, so only subclasses that
     * override it change channels.
     */
    public boolean changeChannel(final EpgChannel channel) {
        return changeChannelToLCN(channel.getLCN());
    }

    public boolean changeChannelToLCN(final String lcn) {
        return false;
    }

    public boolean isChannelChangeSupported() {
        return true;
    }

    public boolean isRecordSupported() {
        return false;
    }

    public boolean isSeriesRecordSupported() {
        return false;
    }

    public boolean record(final EpgProgramme programme, final boolean series) {
        return false;
    }

    public boolean isVODSupported() {
        return false;
    }

    public boolean playVOD(final String id) {
        return false;
    }

    public abstract boolean requiresPairing();

    /**
     * Being static, subclass versions hide this rather than override it, so each must be called on
     * its concrete class.
     */
    public static boolean isDiscoverable() {
        return false;
    }

    public void start() {
    }

    public void stop() {
    }

    public String getModel() {
        return "unknown";
    }

    /**
     * Type and model are lowercased with the default locale, and "prv" is added only when a
     * current provider exists.
     */
    public Map<String, Object> getGaMap() {
        Map<String, Object> gaParams = Maps.newHashMap();

        gaParams.put("id", uniqueIdentifier);
        gaParams.put("type", getType().toLowerCase(Locale.getDefault()));
        gaParams.put("mdl", getModel().toLowerCase(Locale.getDefault()));

        EpgProvider currentProvider = BeldetroApplication.get(CurrentProviderManager.class).getCurrentProvider();
        if (currentProvider != null) {
            gaParams.put("prv", currentProvider.getGaLabel());
        }

        return gaParams;
    }
}
