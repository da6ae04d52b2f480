/*
 * Describes the full schedule section of an entity screen, using the schedule fragment and
 * activity from the epg package and "schedule" as its analytics label. Both visibility flags are
 * combined, so the section shows in two-pane mode and on the info screen.
 */
package com.beldetro.android.caa.entity.ui.sections;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;
import com.beldetro.android.caa.ui.shared.ZeeFragmentBase;
import com.beldetro.android.caa.ui.shared.masterdetail.sections.Section;

import epg.ScheduleActivity;
import epg.ShowScheduleFragment;

public class ScheduleSection extends Section {
    @Override
	public int getTitleResId() {
		return R.string.full_schedule;
	}

	@Override
	public Class<? extends ZeeFragmentBase> getDetailFragmentClass() {
		return ShowScheduleFragment.class;
	}

	@Override
	public Class<? extends ZeeActivityBase> getDetailActivityClass() {
		return ScheduleActivity.class;
	}

    @Override
    public Object getAnalyticsData() {
        return "schedule";
    }

	@Override
	public int getSectionTypeVisibility() {
		return VISIBLE_IN_TWO_PANE | VISIBLE_IN_INFO_SCREEN;
	}
}
