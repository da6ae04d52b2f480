/*
 * Describes the cast and crew section of an entity screen: its title, its detail fragment and
 * detail activity from the programme show package, and its analytics label. The two visibility
 * flags are combined with a bitwise OR, so the section appears both in the two-pane layout and on
 * the info screen.
 */
package com.beldetro.android.caa.entity.ui.sections;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.ui.programme.show.castandcrew.CastAndCrewActivity;
import com.beldetro.android.caa.ui.programme.show.castandcrew.CastAndCrewFragment;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;
import com.beldetro.android.caa.ui.shared.ZeeFragmentBase;
import com.beldetro.android.caa.ui.shared.masterdetail.sections.Section;

public class CastAndCrewSection extends Section {
	@Override
	public int getTitleResId() {
		return R.string.cast_and_crew;
	}

	@Override
	public Class<? extends ZeeFragmentBase> getDetailFragmentClass() {
		return CastAndCrewFragment.class;
	}

	@Override
	public Class<? extends ZeeActivityBase> getDetailActivityClass() {
		return CastAndCrewActivity.class;
	}

	@Override
	public Object getAnalyticsData() {
		return "cast-and-crew";
	}

	@Override
	public int getSectionTypeVisibility() {
		return VISIBLE_IN_TWO_PANE | VISIBLE_IN_INFO_SCREEN;
	}
}
