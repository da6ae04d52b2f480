/*
 * Holds the single remote programme the app is synchronised to and fans events from remote
 * programme sources out to registered listeners. When the current programme is replaced, it tells
 * the programme sources to stop or start synchronisation. Channel changes reported by
 * remote-controllable devices are also sent to analytics. Detection requests are posted on the
 * event bus, while dispatchStarted separately tells listeners that detection began.
 */
package com.beldetro.android.caa.remotecontrol;

import com.squareup.otto.Bus;
import com.beldetro.android.caa.events.remotecontrol.RemoteProgrammeDetectionStartedEvent;
import com.beldetro.android.caa.remotecontrol.devices.RemoteControllableDevice;

import java.util.ArrayList;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import misc.Listeners;

import tracking.easytracker.beldetro.EasyTracker;

@Singleton
public class RemoteProgrammeManager {

    private final Bus mBus;
    private final EasyTracker mEasyTracker;
    /**
     * Every listener callback below goes through this collection. Entries are added with the weak
     * reference type.
     */
    private Listeners<RemoteProgrammeChangeListener> listeners;

    //the currently selected remote programme
    private RemoteProgramme currentProgramme;

    @Inject
    public RemoteProgrammeManager(Bus bus, EasyTracker easyTracker) {
        mBus = bus;
        mEasyTracker = easyTracker;
        listeners = new Listeners<RemoteProgrammeChangeListener>();
        currentProgramme = null;
    }

    /**
     * Listeners are notified first, and analytics are tracked afterwards. Only sources that are
     * RemoteControllableDevice instances are tracked.
     */
    public void onRemoteUpdate(final RemoteProgrammeSource source) {
        notifyListeners(source);

        if (source instanceof RemoteControllableDevice) {
            RemoteControllableDevice device = (RemoteControllableDevice) source;
            final Map<String, Object> params = device.getGaMap();

            // get service ID or use default one
            String serviceId = "-1";

            // An empty list, which the source returns when it is not synced, leaves serviceId at
            // "-1".
            final ArrayList<RemoteProgramme> programmes = source.getCurrentProgrammes();

            if (programmes.size() > 0) {
                // This local variable hides the field: it is the source's first current programme,
                // not the manager's selected one.
                final RemoteProgramme currentProgramme = source.getCurrentProgrammes().get(0);
                if (currentProgramme.getChannel() != null) {
                    serviceId = currentProgramme.getChannel().getServiceId();
                }
            }

            // track service ID that the user switched to
            params.put("zs", serviceId);
            // The map returned by getGaMap is sent with the service ID added under the "zs" key.
            mEasyTracker.trackEvent(EasyTracker.GaEvent.TV_REMOTE_CHANNEL_CHANGE_DETECTED, params);
        }
    }

    private void notifyListeners(final RemoteProgrammeSource source) {
        listeners.dispatch(new Listeners.Event<RemoteProgrammeChangeListener>() {
            @Override
            protected void dispatch(RemoteProgrammeChangeListener listener) {
                listener.onRemoteProgrammeChanged(source);
            }
        });
    }

    /**
     * Registers with REFTYPE_WEAK. removeListener takes the listener out again.
     */
    public void addListener(RemoteProgrammeChangeListener listener) {
        listeners.add(listener, Listeners.REFTYPE_WEAK);
    }

    public void removeListener(RemoteProgrammeChangeListener listener) {
        listeners.remove(listener);
    }

    public void onRemotePaused(final RemoteProgrammeSource source) {
        listeners.dispatch(new Listeners.Event<RemoteProgrammeChangeListener>() {
            @Override
            protected void dispatch(RemoteProgrammeChangeListener listener) {
                listener.onRemotePaused(source);
            }
        });
    }

    public void onRemoteResumed(final RemoteProgrammeSource source) {
        listeners.dispatch(new Listeners.Event<RemoteProgrammeChangeListener>() {
            @Override
            protected void dispatch(RemoteProgrammeChangeListener listener) {
                listener.onRemoteResumed(source);
            }
        });
    }

    public void onStatusUpdate(final RemoteProgrammeSource source) {
        listeners.dispatch(new Listeners.Event<RemoteProgrammeChangeListener>() {
            @Override
            protected void dispatch(RemoteProgrammeChangeListener listener) {
                listener.onRemoteStatusChanged(source);
            }
        });
    }

    public void setCurrentProgramme(RemoteProgramme programme) {
        // programme might be null
        if (currentProgramme != null) {
            // The old programme is stopped only when clearing it or when moving to a different
            // source. For example, switching from A to B on the same source S calls only
            // S.startSynchronisation(B). Switching to B on source T calls
            // S.stopSynchronisation(A), then T.startSynchronisation(B).
            if (programme == null || currentProgramme.getSource() != programme.getSource()) {
                // Stop synchronising to old programme
                currentProgramme.getSource().stopSynchronisation(currentProgramme);
            }
        }

        // The field is assigned before startSynchronisation, so anything that queries the manager
        // during that call sees the new programme. Setting the same programme again starts
        // synchronisation again.
        currentProgramme = programme;
        if (programme != null) {
            // Start synchronising to programme
            programme.getSource().startSynchronisation(programme);
        }
    }

    public RemoteProgramme getCurrentProgramme() {
        return currentProgramme;
    }

    /**
     * Being synced means only that a current programme is set, whatever its source reports.
     */
    public boolean isSynced() {
        return getCurrentProgramme() != null;
    }

    /*
    Start a synchronization process - this will change depending on whether the user is already synced or not
     */

    public void detect() {
        detect(false);
    }

    /**
     * The not-synced flag is taken before posting, so it reflects the state when detection was
     * requested. The no-argument detect passes fromSearch as false.
     */
    public void detect(boolean fromSearch) {
        boolean notSynced = !isSynced();
        mBus.post(new RemoteProgrammeDetectionStartedEvent(true, notSynced, fromSearch));
    }

    /**
     * Nothing in this class calls this method. Posting from detect does not notify these
     * listeners.
     */
    public void dispatchStarted() {
        listeners.dispatch(new Listeners.Event<RemoteProgrammeChangeListener>() {
            @Override
            protected void dispatch(RemoteProgrammeChangeListener listener) {
                listener.onRemoteDetectionStarted();
            }
        });
    }

}
