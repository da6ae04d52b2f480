package com.beldetro.android.caa.remotecontrol;

/**
 * Interface to denote listners that are interested in changes in the device programme as reported by a @link RemoteProgrammeSource
 */
public interface RemoteProgrammeChangeListener {
    //called when remote programme detection starts
    public void onRemoteDetectionStarted();
    //called when the channel changed by the remote source
    public void onRemoteProgrammeChanged(RemoteProgrammeSource source);
    //called when the current remote source has paused or resumed
    public void onRemotePaused(RemoteProgrammeSource source);
    /**
     * Counterpart of onRemotePaused. The manager sends each of these to every registered listener.
     */
    public void onRemoteResumed(RemoteProgrammeSource source);
    //called to notify of an overall change in remote source status
    public void onRemoteStatusChanged(RemoteProgrammeSource source);

}
