/*
 * Describes the related links section of an entity screen, using the related links fragment and
 * activity from the programme show package and reporting "related-link" to analytics. The
 * visibility result ORs two flags together, so the section appears in the two-pane layout and on
 * the info screen.
 */
package com.beldetro.android.caa.entity.ui.sections;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.ui.programme.show.relatedlinks.RelatedLinksActivity;
import com.beldetro.android.caa.ui.programme.show.relatedlinks.RelatedLinksFragment;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;
import com.beldetro.android.caa.ui.shared.ZeeFragmentBase;
import com.beldetro.android.caa.ui.shared.masterdetail.sections.Section;

public class RelatedSection extends Section {
    @Override
	public int getTitleResId() {
		return R.string.programme_info_related_links_summary_title;
	}

	@Override
	public Class<? extends ZeeFragmentBase> getDetailFragmentClass() {
		return RelatedLinksFragment.class;
	}

	@Override
	public Class<? extends ZeeActivityBase> getDetailActivityClass() {
		return RelatedLinksActivity.class;
	}

    @Override
    public Object getAnalyticsData() {
        return "related-link";
    }

	@Override
	public int getSectionTypeVisibility() {
		return VISIBLE_IN_TWO_PANE | VISIBLE_IN_INFO_SCREEN;
	}
}
