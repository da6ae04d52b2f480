/*
 * Describes the similar shows section of an entity screen, using the similar shows fragment and
 * activity from the programme show package and "similar-shows" as its analytics label. Combining
 * the two visibility flags with a bitwise OR makes the section visible in the two-pane layout and
 * also on the info screen.
 */
package com.beldetro.android.caa.entity.ui.sections;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.ui.programme.show.similar.SimilarShowsActivity;
import com.beldetro.android.caa.ui.programme.show.similar.SimilarShowsFragment;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;
import com.beldetro.android.caa.ui.shared.ZeeFragmentBase;
import com.beldetro.android.caa.ui.shared.masterdetail.sections.Section;

public class SimilarShowsSection extends Section {
    @Override
	public int getTitleResId() {
		return R.string.similar_shows;
	}

	@Override
	public Class<? extends ZeeFragmentBase> getDetailFragmentClass() {
		return SimilarShowsFragment.class;
	}

	@Override
	public Class<? extends ZeeActivityBase> getDetailActivityClass() {
		return SimilarShowsActivity.class;
	}

    @Override
    public Object getAnalyticsData() {
        return "similar-shows";
    }

	@Override
	public int getSectionTypeVisibility() {
		return VISIBLE_IN_TWO_PANE | VISIBLE_IN_INFO_SCREEN;
	}
}
