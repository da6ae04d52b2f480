/*
 * Shows a brand's upcoming broadcasts in a schedule summary view. If setData runs before
 * inflation, it buffers the brand id, feed id, title and schedule, and inflateAndAttach replays
 * them.
 */
package com.beldetro.android.caa.ui.shared.masterdetail.modules;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.bookings.BookingManager;
import com.beldetro.android.caa.ui.programme.show.upcoming.ScheduleSummaryView;

import epg.ScheduleSearchResult;

import java.util.List;

public class ScheduleExpandedModule extends MasterDetailModule {

    private ScheduleSummaryView mView;
    private List<ScheduleSearchResult> mEpgSchedule;
    private String mBrandId;
    private String mFeedId;
    private String mBrandTitle;

    public ScheduleExpandedModule(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.master_module_expanded_schedule;
    }

    @Override
    public View inflateAndAttach(ViewGroup root) {
        mView = (ScheduleSummaryView) super.inflateAndAttach(root);
        // The replay is keyed on the schedule alone, so ids and a title stored without a schedule
        // are not passed on.
        if (mEpgSchedule != null) {
            setData(mBrandId, mFeedId, mBrandTitle, mEpgSchedule);
        }
        return mView;
    }

    public void setData(String brandId, String feedId, final String brandTitle, List<ScheduleSearchResult> epgSchedule) {
        if (mView == null) {
            mBrandId = brandId;
            mFeedId = feedId;
            mBrandTitle = brandTitle;
            mEpgSchedule = epgSchedule;
        } else {
            // Bookings made from this view are always tagged with the feed location.
            mView.setProgrammes(brandId, feedId, brandTitle, epgSchedule, BookingManager.BookingLocation.FEED);
        }
    }

}
