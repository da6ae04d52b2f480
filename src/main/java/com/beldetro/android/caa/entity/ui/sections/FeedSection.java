/*
 * Describes the feed section of an entity screen, which uses EntityFeedFragment as its detail
 * fragment and "feed" as its analytics label.
 */
package com.beldetro.android.caa.entity.ui.sections;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.entity.ui.feed.EntityFeedFragment;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;
import com.beldetro.android.caa.ui.shared.ZeeFragmentBase;
import com.beldetro.android.caa.ui.shared.masterdetail.sections.Section;

public class FeedSection extends Section {
    @Override
    public int getTitleResId() {
        return R.string.feed;
    }

    @Override
    public Class<? extends ZeeFragmentBase> getDetailFragmentClass() {
        return EntityFeedFragment.class;
    }

    /**
     * No detail activity is given, so the feed exists only as a detail fragment. This is in line
     * with its visibility, which limits it to the two-pane layout.
     */
    @Override
    public Class<? extends ZeeActivityBase> getDetailActivityClass() {
        return null;
    }

    @Override
    public Object getAnalyticsData() {
        return "feed";
    }

    @Override
    public int getSectionTypeVisibility() {
        // Unlike the other entity sections, the feed section is not visible on the info screen.
        return VISIBLE_IN_TWO_PANE;
    }
}
