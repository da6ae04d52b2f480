/*
 * Builds a programme-info section that lists at most two upcoming broadcasts of a show, with a
 * header that opens the full schedule when more exist. init inflates the layout, reads the
 * optional section title from XML attributes and finds the container for the rows. setProgrammes
 * rebuilds the rows from a list of ScheduleSearchResult and stores the brand, feed and full list
 * that onClick later hands to ScheduleActivity. An empty list changes nothing, including the
 * current rows and visibility.
 */
package com.beldetro.android.caa.ui.programme.show.upcoming;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.bookings.BookingManager;
import com.beldetro.android.caa.ui.programme.show.ProgrammeInfoSection;
import com.beldetro.android.caa.ui.programme.show.ProgrammeInfoSectionHeader;

import epg.ScheduleActivity;
import epg.ScheduleSearchResult;

import java.util.List;

public class ScheduleSummaryView extends ProgrammeInfoSection implements View.OnClickListener {

    /**
     * Caps the rows built, and also controls where dividers go and whether the header's "more"
     * label appears.
     */
    protected static final int MAX_UPCOMING_TO_SHOW = 2;

    protected LinearLayout itemViewsContainer;

    /**
     * Keeps the whole list, not only the rows shown, so onClick can pass every result to the
     * schedule screen.
     */
    protected List<ScheduleSearchResult> mScheduleItems;
    private String mFeedId;
    private String mSectionTitle;
    protected String mBrandTitle;
    protected String mBrandId;

    public ScheduleSummaryView(Context context) {
        super(context);
        init(null);
    }

    public ScheduleSummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ScheduleSummaryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        inflate(getContext(), R.layout.programme_info_upcoming_summary, this);
        // mHeader is inherited from ProgrammeInfoSection.
        mHeader = (ProgrammeInfoSectionHeader)findViewById(R.id.programme_info_upcoming_header);

        if(attrs!=null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ScheduleSummaryView);

            // Index 0 is the first attribute of the ScheduleSummaryView styleable. The value
            // serves as both the header title and the subtitle in onClick. The single-argument
            // constructor skips this, so mSectionTitle stays null there.
            mSectionTitle = a.getString(0);
            mHeader.setTitle(mSectionTitle);

            a.recycle();
        }

        itemViewsContainer = (LinearLayout) findViewById(R.id.programme_info_upcoming_summary_items);
    }

    public void setProgrammes(String brandId, String feedId, String brandTitle, List<ScheduleSearchResult> scheduleItems) {
        // Defaults the booking location to UPCOMING_REPEATED_SHOWS.
        setProgrammes(brandId, feedId, brandTitle, scheduleItems, BookingManager.BookingLocation.UPCOMING_REPEATED_SHOWS);
    }

    public void setProgrammes(String brandId, String feedId, String brandTitle, List<ScheduleSearchResult> scheduleItems, BookingManager.BookingLocation bookingLocation) {
        // With an empty list the method does nothing, so rows from an earlier call stay and the
        // section's visibility is unchanged.
        if(!scheduleItems.isEmpty()) {
            mFeedId = feedId;
            mBrandId = brandId;
            mBrandTitle = brandTitle;
            mScheduleItems = scheduleItems;
            // Clears old rows so that repeated calls replace the rows instead of adding to them.
            itemViewsContainer.removeAllViews();
            int len = mScheduleItems.size();
            // Runs min(len, MAX_UPCOMING_TO_SHOW) times, so five results still produce only two
            // rows.
            for(int i = 0; i < len && i< MAX_UPCOMING_TO_SHOW; i++) {
                final ScheduleSearchResult searchResult = mScheduleItems.get(i);

                ScheduleSummaryItemView upcomingView = new ScheduleSummaryItemView(getContext());
                upcomingView.setShow(searchResult.getChannelLogo(), searchResult, bookingLocation);

                itemViewsContainer.addView(upcomingView);

                // Dividers
                if(len > 1 && i < len - 1 && i < MAX_UPCOMING_TO_SHOW - 1) {
                    // Adds a divider only between two shown rows. With five results, i=0 adds one
                    // and i=1 fails i < 1. With one result, none is added.
                    itemViewsContainer.addView(createListDivider());
                }

            }

            // For example, three results give true, so the header shows its "more" label and
            // becomes clickable. Two results give false, and the listener is cleared.
            boolean showMore = (len > MAX_UPCOMING_TO_SHOW);
            mHeader.showMoreLabel(showMore);
            mHeader.setOnClickListener(showMore ? this : null);
            setVisibility(VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Opens a SHOW schedule for the stored brand and feed, carrying the full result list, the
        // brand title as title and the section title as subtitle.
        new ScheduleActivity.IntentBuilder(getContext(), ScheduleActivity.ScheduleType.SHOW, mBrandId, mFeedId)
                .setSearchResults(mScheduleItems)
                .setTitle(mBrandTitle)
                .setSubtitle(mSectionTitle).startActivity();
    }
}
