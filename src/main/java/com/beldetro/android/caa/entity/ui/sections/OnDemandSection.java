/*
 * Describes the on-demand section of an entity screen: its title, EntityOnDemandFragment as its
 * detail fragment, EntityOnDemandActivity as its detail activity, and the "on-demand" analytics
 * label. The visibility flags are combined with OR, so the section shows both in two-pane mode and
 * on the info screen.
 */
package com.beldetro.android.caa.entity.ui.sections;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.entity.ui.ondemand.EntityOnDemandActivity;
import com.beldetro.android.caa.entity.ui.ondemand.EntityOnDemandFragment;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;
import com.beldetro.android.caa.ui.shared.ZeeFragmentBase;
import com.beldetro.android.caa.ui.shared.masterdetail.sections.Section;

public class OnDemandSection extends Section {
    @Override
	public int getTitleResId() {
		return R.string.on_demand;
	}

	@Override
	public Class<? extends ZeeFragmentBase> getDetailFragmentClass() {
		return EntityOnDemandFragment.class;
	}

	@Override
	public Class<? extends ZeeActivityBase> getDetailActivityClass() {
		return EntityOnDemandActivity.class;
	}

    @Override
    public Object getAnalyticsData() {
        return "on-demand";
    }

	@Override
	public int getSectionTypeVisibility() {
		return VISIBLE_IN_TWO_PANE | VISIBLE_IN_INFO_SCREEN;
	}
}
