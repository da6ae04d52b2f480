/*
 * Tracks the programme currently selected and clears it when the location changes, listening on
 * the event bus from start until stop.
 */
package com.beldetro.android.caa.user;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.beldetro.android.caa.events.config.LocationChangedEvent;

import epg.EpgProgramme;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class CurrentProgrammeManager {
    private final Bus mBus;

    private EpgProgramme mCurrentProgramme;

    @Inject
    public CurrentProgrammeManager(Bus bus) {
        mBus = bus;
    }

    public void start() {
        mBus.register(this);
    }

    public void stop() {
        // Passing null always clears the current programme, because the null check in
        // onProgrammeSelected makes the condition true.
        onProgrammeSelected(null);
        mBus.unregister(this);
    }

    public void reset() {
        stop();
        start();
    }

    public void setCurrentProgramme(EpgProgramme currentProgramme) {
        this.mCurrentProgramme = currentProgramme;
    }

    public EpgProgramme getCurrentProgramme() {
        return mCurrentProgramme;
    }

    /**
     * Replaces the current programme unless both share the same non-null channel broadcast id. For
     * example, with the current programme on id A, a new one on A keeps the current one, while one
     * on B replaces it.
     */
    public void onProgrammeSelected(EpgProgramme pProgramme) {
        if (mCurrentProgramme == null || pProgramme == null || mCurrentProgramme.getChannelBroadcastId() == null
                || !mCurrentProgramme.getChannelBroadcastId().equals(pProgramme.getChannelBroadcastId()))
            mCurrentProgramme = pProgramme;
    }

    @Subscribe
    public void onEvent(LocationChangedEvent pEvent) {
        onProgrammeSelected(null);
    }
}
