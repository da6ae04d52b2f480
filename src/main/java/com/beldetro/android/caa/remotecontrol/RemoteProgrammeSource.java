package com.beldetro.android.caa.remotecontrol;

import java.util.ArrayList;

/**
 * Represents something that has the ability to provide information
 * on whats actually on the screen.
 *
 */
public interface RemoteProgrammeSource {
    /**
     * Called by RemoteProgrammeManager.setCurrentProgramme, which stops the old programme first
     * only when the source changes.
     */
    public void startSynchronisation(RemoteProgramme remoteProgramme);
    public void stopSynchronisation(RemoteProgramme remoteProgramme);
    //empty arraylist if not synced
    public ArrayList<RemoteProgramme> getCurrentProgrammes();
    public String getStatus();

}
