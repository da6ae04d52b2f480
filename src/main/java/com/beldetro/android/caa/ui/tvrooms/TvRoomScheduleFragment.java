/*
 * Show schedule screen for TV rooms that asks the schedule adapter to title entries by brand.
 */
package com.beldetro.android.caa.ui.tvrooms;

import epg.ScheduleAdapter;
import epg.ShowScheduleFragment;

public class TvRoomScheduleFragment extends ShowScheduleFragment {
    
    @Override
    public ScheduleAdapter.TitlePreference getTitlePreference() {
        return ScheduleAdapter.TitlePreference.BRAND;
    }
}
