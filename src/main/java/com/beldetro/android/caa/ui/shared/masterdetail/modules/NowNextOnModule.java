/*
 * Shows one schedule item as a "now" or "next" card: title, channel and time line, an elapsed-time
 * bar, a booking button, and a tap target that opens the programme page and logs a feature click.
 * setupNowNextOnModule can run before or after inflation. If the root is not there yet, it stores
 * the item and colour, and inflateAndAttach replays them once super.inflateAndAttach has built the
 * root. fillView does all the view work, and a single on-now check drives its branches.
 */
package com.beldetro.android.caa.ui.shared.masterdetail.modules;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.bookings.BookingManager;
import com.beldetro.android.caa.config.ServerTime;
import com.beldetro.android.caa.ui.bookings.BookingButton;
import com.beldetro.android.caa.ui.programme.ProgrammeActivity;
import com.beldetro.android.caa.ui.programme.show.DurationView;
import com.beldetro.android.caa.ui.shared.TextViewWithInnerEllipsis;
import com.beldetro.android.caa.ui.shared.ViewUtils;
import com.beldetro.android.caa.utils.DateFormatter;
import com.beldetro.android.caa.utils.TimeUtils;
import com.beldetro.android.caa.utils.collections.Maps;

import epg.ScheduleAdapter;
import epg.ScheduleProgramme;
import epg.ScheduleSearchResult;

import java.util.Map;

import tracking.easytracker.beldetro.EasyTracker;
import tracking.easytracker.beldetro.GaLocation;

public class NowNextOnModule extends MasterDetailModule {
    /**
     * Arguments from a setupNowNextOnModule call made before inflation; a non-null
     * mTmpScheduleItem is what marks a pending fill.
     */
    private int mTmpBgColorIdOnNow;
    private ScheduleSearchResult mTmpScheduleItem;

    public NowNextOnModule(Context context) {
        super(context);
        setDivider(ModuleUtils.getFullHorizontalDivider(context));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.master_module_nownexton;
    }

    @Override
    public View inflateAndAttach(ViewGroup root) {
        View view = super.inflateAndAttach(root);
        // fillView runs only after super.inflateAndAttach, because it dereferences
        // mInflatedViewRoot; clearing the stored item means a later inflation does not fill again
        // unless a new item is set.
        if (mTmpScheduleItem != null) {
            fillView(mTmpScheduleItem, mTmpBgColorIdOnNow);
            mTmpScheduleItem = null;
        }
        return view;
    }

    /**
     * Fills at once when the root view exists, otherwise defers; a second call before inflation
     * overwrites the pending item and colour.
     */
    public void setupNowNextOnModule(final ScheduleSearchResult scheduleItem, int bgColorIfOnNow) {
        if (mInflatedViewRoot != null) {
            fillView(scheduleItem, bgColorIfOnNow);
        } else {
            mTmpScheduleItem = scheduleItem;
            mTmpBgColorIdOnNow = bgColorIfOnNow;
        }
    }

    private void fillView(final ScheduleSearchResult scheduleItem, int bgColorIfOnNow) {
        // isOnNow is computed once and decides the ends-in text versus the start time, whether the
        // duration bar shows, and which heading is visible.
        boolean isOnNow = TimeUtils.isProgrammeOnNow(scheduleItem.getProgramme());
        final ScheduleProgramme programme = scheduleItem.getProgramme();

        TextView titleView = (TextView) mInflatedViewRoot.findViewById(R.id.nownexton_title);

        String title = scheduleItem.getTitle(ScheduleAdapter.TitlePreference.EPISODE);
        ViewUtils.updateTitleTextViewWithFlags(mContext, titleView, title, scheduleItem);

        CharSequence dateTime;
        if (isOnNow) {
            long now = ServerTime.getInstance().getNow();
            // The remaining milliseconds are cast to int and then divided, truncating: 1,500,000
            // ms left gives 25, and 90,000 ms gives 1.
            int endsInMins = (int)(scheduleItem.getEndTime() - now) / 60000;
            String endsInMinsShortString = TimeUtils.minsToShortString(mContext, endsInMins);
            Spannable endsInText = new SpannableStringBuilder(mContext.getString(R.string.entity_ends_in, endsInMinsShortString));
            endsInText.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.bmy_coral)), 0, endsInText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            dateTime = endsInText;
        } else {
            dateTime = DateFormatter.getTodayOrFormattedDayAndStartTime(mContext, scheduleItem.getStartTime());
        }

        TextViewWithInnerEllipsis channelAndDateView = (TextViewWithInnerEllipsis) mInflatedViewRoot.findViewById(R.id.nownexton_channel_and_date);
        // Joins channel name and date with a middle dot; TextUtils.concat keeps the coral colour
        // span of the ends-in text.
        CharSequence channelAndDate = TextUtils.concat(scheduleItem.getChannelName(), " \u00B7 ", dateTime);
        channelAndDateView.setText(channelAndDate);
        // The break index is the channel name's length, marking where the channel part ends, e.g.
        // 7 for a seven-character name before the separator.
        channelAndDateView.setEllipsisBreakIndex(scheduleItem.getChannelName().length());

        // Each fill replaces the root's click listener, so a tap opens and tracks the most
        // recently filled programme.
        mInflatedViewRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProgrammeActivity.startForProgramme(mContext, programme.getBroadcastEventId(), ProgrammeActivity.ShowPageOrigin.FEED);
                trackFeatureClick(programme.getBroadcastEventId());
            }
        });

        DurationView durationView = (DurationView) mInflatedViewRoot.findViewById(R.id.nownexton_duration);
        if (isOnNow) {
            durationView.setVisibility(View.VISIBLE);
            // The bar uses server time as its clock, the same source as the ends-in calculation
            // above.
            durationView.setTimeReference(ServerTime.getInstance());
            durationView.setStartAndEndTimes(programme.getStartTime(), programme.getEndTime(), true);
        } else {
            durationView.setVisibility(View.GONE);
        }

        BookingButton bookingButton = (BookingButton) mInflatedViewRoot.findViewById(R.id.booking_button);
        BeldetroApplication.get(BookingManager.class).setupBookingButtonForEntityPage(bookingButton, programme);

        // Both heading containers get an explicit visibility on every fill, so refilling the same
        // view with a different on-now state leaves one heading visible.
        int titleToHideResId;
        if (isOnNow) {
            View nowTitleContainer = mInflatedViewRoot.findViewById(R.id.nownexton_now_title_container);
            nowTitleContainer.setVisibility(View.VISIBLE);
            // The caller's colour applies only to the now heading and is unused for upcoming
            // items.
            nowTitleContainer.setBackgroundColor(bgColorIfOnNow);
            titleToHideResId = R.id.nownexton_next_title_container; // Hide the Next Up title
        } else {
            mInflatedViewRoot.findViewById(R.id.nownexton_next_title_container).setVisibility(View.VISIBLE);
            titleToHideResId = R.id.nownexton_now_title_container; // Hide the Live Now title
        }
        View titleToHide = mInflatedViewRoot.findViewById(titleToHideResId);
        titleToHide.setVisibility(View.GONE);
    }

    /**
     * Sends a feature-click event whose parameters are fixed apart from the broadcast event id,
     * with the location taken from the feed label.
     */
    private void trackFeatureClick(String broadcastEventId) {
        Map<String, Object> gaParams = Maps.newHashMap();
        gaParams.put("typ", "now-next");
        gaParams.put("loc", GaLocation.FEED.getLabel());
        gaParams.put("id", broadcastEventId);
        gaParams.put("item_type", "social_feed");
        gaParams.put("token", "personalised");
        BeldetroApplication.get(EasyTracker.class).trackEvent(EasyTracker.GaEvent.FEATURE_CLICK, gaParams);
    }

}
