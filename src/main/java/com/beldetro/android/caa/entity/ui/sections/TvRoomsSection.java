/*
 * Describes the TV rooms section of an entity screen, with EntityTvRoomsFragment as its detail
 * fragment, EntityTvRoomsActivity as its detail activity and "tvrooms" as its analytics label. The
 * two visibility flags are ORed together, so the section appears both in two-pane mode and on the
 * info screen.
 */
package com.beldetro.android.caa.entity.ui.sections;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.entity.ui.tvrooms.EntityTvRoomsActivity;
import com.beldetro.android.caa.entity.ui.tvrooms.EntityTvRoomsFragment;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;
import com.beldetro.android.caa.ui.shared.ZeeFragmentBase;
import com.beldetro.android.caa.ui.shared.masterdetail.sections.Section;

public class TvRoomsSection extends Section {
    @Override
	public int getTitleResId() {
		return R.string.tv_rooms;
	}

	@Override
	public Class<? extends ZeeFragmentBase> getDetailFragmentClass() {
		return EntityTvRoomsFragment.class;
	}

	@Override
	public Class<? extends ZeeActivityBase> getDetailActivityClass() {
		return EntityTvRoomsActivity.class;
	}

    @Override
    public Object getAnalyticsData() {
        return "tvrooms";
    }

	@Override
	public int getSectionTypeVisibility() {
		return VISIBLE_IN_TWO_PANE | VISIBLE_IN_INFO_SCREEN;
	}
}
