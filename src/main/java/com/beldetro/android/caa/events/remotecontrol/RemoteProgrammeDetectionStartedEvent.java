/*
 * Carries three flags about the start of a programme detection: manual, stop when done and from
 * search. The fields are not final, but no code here changes them after construction.
 */
package com.beldetro.android.caa.events.remotecontrol;

public class RemoteProgrammeDetectionStartedEvent {

    private boolean mManual;
    private boolean mStopWhenDone;
    private boolean mFromSearch;

    public RemoteProgrammeDetectionStartedEvent(final boolean manual, final boolean stopWhenDone, final boolean fromSearch) {
        mManual = manual;
        mStopWhenDone = stopWhenDone;
        mFromSearch = fromSearch;
    }

    public boolean isManual() {
        return mManual;
    }

    public boolean hasToStopWhenDone() {
        return mStopWhenDone;
    }

    public boolean isFromSearch() {
        return mFromSearch;
    }
}
