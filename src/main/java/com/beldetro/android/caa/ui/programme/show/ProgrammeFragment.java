/*
 * Abstract base for programme-screen fragments. It stores the LiveFragmentConsumer passed to
 * setConsumer, reports true from supportsLatestZeetagFragment by default, and provides empty
 * programme-update and showtime-config hooks for subclasses to override.
 */
package com.beldetro.android.caa.ui.programme.show;

import com.beldetro.android.caa.showtime.model.ShowtimeConfig;
import com.beldetro.android.caa.ui.programme.live.ProgrammeLiveFragment;
import com.beldetro.android.caa.ui.shared.ZeeFragmentBase;

import epg.EpgProgramme;

public abstract class ProgrammeFragment extends ZeeFragmentBase {

    protected ProgrammeLiveFragment.LiveFragmentConsumer mConsumer;

    public boolean supportsLatestZeetagFragment () {
        return true;
    }

    public void setConsumer(ProgrammeLiveFragment.LiveFragmentConsumer consoloConsumer) {
        mConsumer = consoloConsumer;
    }

    public void onProgrammeUpdated(EpgProgramme programme) {}

    public void onGotShowtimeConfig(String eventId, ShowtimeConfig config) {}

}
