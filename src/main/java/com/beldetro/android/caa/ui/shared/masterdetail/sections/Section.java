/*
 * Describes one section of a master list. Each subclass names its title, its detail fragment and
 * activity classes, and the view modes it shows in, as a bit mask. The list can attach a
 * SelectableViewHolder and later clear it. EntityViewMode tests that mask against the bit of the
 * current mode.
 */
package com.beldetro.android.caa.ui.shared.masterdetail.sections;

import com.beldetro.android.caa.ui.shared.ZeeActivityBase;
import com.beldetro.android.caa.ui.shared.ZeeFragmentBase;

public abstract class Section {

    public static final int VISIBLE_IN_ONE_PANE     = 0x01;
    public static final int VISIBLE_IN_TWO_PANE     = 0x02;
    public static final int VISIBLE_IN_INFO_SCREEN  = 0x04;
    /**
     * Equals 0x07, so the section matches every EntityViewMode.
     */
    public static final int VISIBLE_ALWAYS = VISIBLE_IN_ONE_PANE | VISIBLE_IN_TWO_PANE | VISIBLE_IN_INFO_SCREEN;


    /**
     * Null until setViewHolder is called, and again after clearViewHolder.
     */
    private SelectableViewHolder mSelectableViewHolder;

    public abstract int getTitleResId();

    public void setViewHolder(SelectableViewHolder selectableViewHolder) {
        this.mSelectableViewHolder = selectableViewHolder;
    }

    public SelectableViewHolder getViewHolder(){
        return mSelectableViewHolder;
    }

    public abstract Class<? extends ZeeFragmentBase> getDetailFragmentClass();

    public abstract Class<? extends ZeeActivityBase> getDetailActivityClass();

    /**
     * Defaults to null when a subclass gives no analytics data.
     */
    public Object getAnalyticsData() {
        return null;
    }

    /**
     * Returns VISIBLE_IN_ONE_PANE, VISIBLE_IN_TWO_PANE, VISIBLE_IN_INFO_SCREEN or any of them or'ed.
     */
    public abstract int getSectionTypeVisibility();

    public void clearViewHolder() {
        mSelectableViewHolder = null;
    }

    public enum EntityViewMode {
        ONE_PANE(Section.VISIBLE_IN_ONE_PANE),
        TWO_PANE(Section.VISIBLE_IN_TWO_PANE),
        INFO_SCREEN(Section.VISIBLE_IN_INFO_SCREEN)
        ;

        private final int mVisibleBit;

        private EntityViewMode(int i) {
            mVisibleBit = i;
        }

        /**
         * Return if the {@code Section} related to {@code sectionTypeVisibility}
         * is visible in the current {@code ViewMode}
         */
        public boolean isSectionVisible(int sectionTypeVisibility) {
            // The test is true only when this mode's bit is set in the mask. For TWO_PANE (0x02),
            // a mask of 0x05 gives 0x00, so false, and a mask of 0x07 gives 0x02, so true.
            return (mVisibleBit & sectionTypeVisibility) == mVisibleBit;
        }
    }

}
