/*
 * Shows one upcoming broadcast as a clickable row with a channel logo, an episode title, a start
 * time and a booking button. Every constructor runs init, which inflates the row layout, pads it,
 * caches the child views and makes the whole row open the programme page. setShow then fills those
 * views from a ScheduleSearchResult and stores the broadcast event id that the click handler
 * passes to ProgrammeActivity. A click before setShow has run passes a null id.
 */
package com.beldetro.android.caa.ui.programme.show.upcoming;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.bookings.BookingManager;
import com.beldetro.android.caa.ui.bookings.BookingButton;
import com.beldetro.android.caa.ui.programme.ProgrammeActivity;
import com.beldetro.android.caa.ui.shared.ForegroundRelativeLayout;
import com.beldetro.android.caa.utils.DateFormatter;

import epg.ScheduleAdapter;
import epg.ScheduleProgramme;
import epg.ScheduleSearchResult;

import images.ZeeNetworkImageView;

public class ScheduleSummaryItemView extends ForegroundRelativeLayout {

    /**
     * Set only by setShow and read only by launchProgramme, so it is null until setShow runs.
     */
    private String broadcastEventId;

    private ZeeNetworkImageView channelLogo;
    private TextView txtTitle;
    private TextView txtTime;
    private BookingButton imgBookToWatch;

    public ScheduleSummaryItemView(Context context) {
        super(context);
        init();
    }

    public ScheduleSummaryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScheduleSummaryItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        View.inflate(getContext(), R.layout.programme_info_upcoming_item, this);

        setForeground(R.drawable.foreground_coral_touch_states_with_border);
        // Children cannot take focus, so the row with its foreground touch states acts as a single
        // focus and click target.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);

        // Horizontal padding matches the section header's left/right padding, and vertical padding
        // uses the item margin on both top and bottom.
        int leftRight = getResources().getDimensionPixelSize(R.dimen.programme_info_section_header_left_right_padding);
        int topBottom = getResources().getDimensionPixelSize(R.dimen.programme_info_item_margin);
        setPadding(leftRight, topBottom, leftRight, topBottom);

        channelLogo = (ZeeNetworkImageView) findViewById(R.id.upcoming_item_channel_logo);
        txtTitle = (TextView) findViewById(R.id.upcoming_item_title);
        txtTime = (TextView) findViewById(R.id.upcoming_item_time);
        imgBookToWatch = (BookingButton) findViewById(R.id.upcoming_item_book);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                launchProgramme();
            }
        });
    }

    public void setShow(String imageUrl, ScheduleSearchResult searchResult, BookingManager.BookingLocation bookingLocation) {
        ScheduleProgramme programme = searchResult.getProgramme();
        broadcastEventId = programme.getBroadcastEventId();

        channelLogo.setImageUrl(imageUrl);
        // Uses the EPISODE title preference, so the row shows the episode-level title of the
        // result.
        txtTitle.setText(searchResult.getTitle(ScheduleAdapter.TitlePreference.EPISODE));

        String time = DateFormatter.getTodayOrFormattedDayAndStartTime(getContext(), programme.getStartTime());
        txtTime.setText(time);

        // The shared BookingManager sets up the button for this programme, and bookingLocation is
        // passed through unchanged from the caller.
        BeldetroApplication.get(BookingManager.class).setupBookingButton(imgBookToWatch, programme, bookingLocation);
    }

    private void launchProgramme() {
        // The origin is always UNKNOWN, whichever list hosts this row.
        ProgrammeActivity.startForProgramme(getContext(), broadcastEventId, ProgrammeActivity.ShowPageOrigin.UNKNOWN);
    }

}
