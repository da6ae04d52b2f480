/*
 * Binds one My TV week entry to a list row's views and handles taps on that row. setElement checks
 * its input and stores the item in mItem. It then fills in three areas: the header (time plus a
 * reason label or a dismissible recommendation strip), the programme (title, image, channel,
 * booking button) and the social bubble. The click listeners and the analytics helpers all read
 * mItem at the moment they run, so they rely on an earlier successful setElement. Tapping the row
 * opens the brand detail screen and logs a feature-click event. Dismissing a recommendation posts
 * an exclude event on the application bus.
 */
package com.beldetro.android.caa.home.mytv.views;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.squareup.otto.Bus;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.bookings.BookingManager;
import com.beldetro.android.caa.entity.EntityType;
import com.beldetro.android.caa.entity.ui.EntityMasterDetailActivity;
import com.beldetro.android.caa.events.recommendations.RecommendationsExcludeEvent;
import com.beldetro.android.caa.home.mytv.json.MyTvNowData;
import com.beldetro.android.caa.home.tvpicks.adapter.TvPicksListElementType;
import com.beldetro.android.caa.home.tvpicks.json.TvPicks;
import com.beldetro.android.caa.ui.bookings.BookingButton;
import com.beldetro.android.caa.ui.shared.ViewUtils;
import com.beldetro.android.caa.ui.shared.bubble.ZeeBubbleView;
import com.beldetro.android.caa.utils.Logger;
import com.beldetro.android.caa.utils.collections.Maps;

import images.ZeeNetworkImageView;

import java.util.Map;

import tracking.easytracker.beldetro.EasyTracker;
import tracking.easytracker.beldetro.GaLocation;

/**
 * View holder for a list item showing a programme.
 */
public class MyTvWeekItemViewHolder implements MyTvWeekViewHolder {
    private static final String TAG = MyTvWeekItemViewHolder.class.getSimpleName();

    private final View mRootView;

    private final TextView mTimeNumber;
    private final TextView mTimeSuffix;
    private final TextView mReason;
    private final View mRecommendation;
    private final TextView mRecommendationText;
    private final ImageButton mRecommendationDismiss;
    private final TextView mTitle;
    private final View mOnNowView;
    private final View mSubtitleSeparator;
    private final TextView mChannel;
    private final ZeeNetworkImageView mImage;
    private final ZeeBubbleView mBubble;
    private final TextView mSocialCount;
    private final BookingButton mBookingButton;

    private MyTvNowData.MyTvItem mItem;
    private final BookingManager mBookingManager;

    /**
     * Row tap handler. It does nothing when the item has no programme. Otherwise it opens the
     * brand detail screen with the MY_GUIDE location and tracks the click with no room id, so
     * TVRoomId is sent as "-1".
     */
    private final View.OnClickListener mOnItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            TvPicks.TvPicksSection.TvPicksItem.TvPicksProgramme programme = mItem.getProgramme();
            if (programme != null) {
                String brandId = programme.getBrandId();
                String broadcastEventId = programme.getBroadcastEventId();
                new EntityMasterDetailActivity.IntentBuilder(view.getContext(),
                                                             EntityType.BRAND,
                                                             brandId,
                                                             GaLocation.MY_GUIDE)
                        .startActivity();
                trackFeatureClick(null);
            }
        }
    };

    /**
     * Dismiss handler for a recommendation. TextUtils.isEmpty treats null as empty, so a missing
     * brand id posts nothing. Otherwise subscribers on the bus receive the section id, the brand
     * id and the row's root view.
     */
    private final View.OnClickListener mOnDismissRecommendationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final String brandId = mItem.getBrandId();
            if (!TextUtils.isEmpty(brandId)) {
                BeldetroApplication.get(Bus.class).post(new RecommendationsExcludeEvent(mItem.getSectionId(),
                                                                                      brandId,
                                                                                      mRootView));
            }
        }
    };

    /**
     * Child views are looked up once here, and the casts assume the layout's widget types. The row
     * listener is attached only once, but it reads mItem when tapped, so it always acts on the
     * most recently bound item.
     */
    public MyTvWeekItemViewHolder(final View rootView) {
        this.mRootView = rootView;
        mTimeNumber = (TextView) rootView.findViewById(R.id.time_number);
        mTimeSuffix = (TextView) rootView.findViewById(R.id.time_suffix);
        mReason = (TextView) rootView.findViewById(R.id.reason);
        mRecommendation = rootView.findViewById(R.id.recommendation);
        mRecommendationText = (TextView) rootView.findViewById(R.id.recommendation_text);
        mRecommendationDismiss = (ImageButton) rootView.findViewById(R.id.recommendation_dismiss);
        mTitle = (TextView) rootView.findViewById(R.id.title);
        mOnNowView = rootView.findViewById(R.id.on_now);
        mSubtitleSeparator = rootView.findViewById(R.id.separator);
        mChannel = (TextView) rootView.findViewById(R.id.channel);
        mImage = (ZeeNetworkImageView) rootView.findViewById(R.id.image);
        mBubble = (ZeeBubbleView) rootView.findViewById(R.id.bubble);
        mSocialCount = (TextView) rootView.findViewById(R.id.social_count);
        mBookingButton = (BookingButton) rootView.findViewById(R.id.book_to_watch);
        this.mBookingManager = BeldetroApplication.get(BookingManager.class);
        rootView.setOnClickListener(mOnItemClickListener);
    }

    /**
     * A null element, or any element that is not a MyTvItem, is logged and ignored. The previous
     * mItem and the current view contents stay as they were.
     */
    @Override
    public void setElement(final MyTvNowData.MyTvWeekListElement element) {
        if (element == null) {
            Logger.w(TAG, "setElement() called with a null");
        } else if (!(element instanceof MyTvNowData.MyTvItem)) {
            Logger.w(TAG, "setElement() only accepts "
                    + MyTvNowData.MyTvItem.class.getSimpleName()
                    + " but was called with a "
                    + element.getClass().getSimpleName());
        } else {
            setItem(((MyTvNowData.MyTvItem) element));
        }
    }

    private void setItem(final MyTvNowData.MyTvItem item) {
        if (item == null) {
            Logger.w(TAG, "setItem() called with a null");
        } else {
            // mItem must be assigned before populating, because populateProgramme calls
            // getBookingSource, which reads the header from mItem.
            this.mItem = item;
            final MyTvNowData.MyTvItem.MyTvHeader header = item.getHeader();
            populateHeader(header);
            final TvPicks.TvPicksSection.TvPicksItem.TvPicksProgramme programme = item.getProgramme();
            populateProgramme(programme);
            final TvPicks.TvPicksSection.TvPicksItem.TvPicksSocial social = item.getSocial();
            populateBubble(social);
        }
    }

    private void populateHeader(final MyTvNowData.MyTvItem.MyTvHeader header) {
        mTimeNumber.setText(header.getTime());
        mTimeSuffix.setText(header.getTimeSuffix());
        final MyTvNowData.MyTvItem.MyTvHeader.Reason reason = header.getReason();
        // A RECOMMENDED reason swaps the plain reason text for the recommendation strip. The same
        // reason label fills whichever view is shown.
        if (reason != null && reason == MyTvNowData.MyTvItem.MyTvHeader.Reason.RECOMMENDED) {
            mReason.setVisibility(View.GONE);
            mRecommendation.setVisibility(View.VISIBLE);
            mRecommendationText.setText(header.getReasonLabel());
            // The dismiss listener is attached only on this branch. In the other branch the whole
            // recommendation view is hidden.
            mRecommendationDismiss.setOnClickListener(mOnDismissRecommendationClickListener);
        } else {
            mReason.setVisibility(View.VISIBLE);
            mReason.setText(header.getReasonLabel());
            mRecommendation.setVisibility(View.GONE);
        }
    }

    private void populateProgramme(final TvPicks.TvPicksSection.TvPicksItem.TvPicksProgramme programme) {
        mTitle.setText(programme.getTitle());
        mImage.setImageUrl(programme.getImage());

        // The on-now marker and the subtitle separator are hidden for every item bound through
        // this holder.
        ViewUtils.setVisibilityIfPresent(mOnNowView, View.GONE);
        ViewUtils.setVisibilityIfPresent(mSubtitleSeparator, View.GONE);

        String channelName = programme.getChannelName();
        ViewUtils.setTextIfPresent(mChannel, channelName, View.INVISIBLE);

        // The booking source comes from the header's reason and may be null (see
        // getBookingSource).
        mBookingManager.setupBookingButton(mBookingButton, programme, BookingManager.BookingLocation.MY_GUIDE, getBookingSource());
    }

    private void populateBubble(final TvPicks.TvPicksSection.TvPicksItem.TvPicksSocial social) {
        // The bubble is shown only when social data exists and has a non-empty count. The count
        // text and the opaque fill colour are set together.
        if (social == null || TextUtils.isEmpty(social.getCount())) {
            mBubble.setVisibility(View.GONE);
        } else {
            mBubble.setVisibility(View.VISIBLE);
            mBubble.setFillColor(social.getOpaqueColor());
            mSocialCount.setText(social.getCount());
        }
    }

    /**
     * Builds the feature-click analytics map. Unknown values fall back to "-1" for strings or -1
     * for the count, so every key is always present.
     */
    protected void trackFeatureClick(final String tvRoomId) {
        final Map<String, Object> gaParams = Maps.newHashMap();
        gaParams.put("ft", "tvpicks");
        gaParams.put("ityp", "tvpicks");
        gaParams.put("loc", GaLocation.MY_GUIDE.getLabel());
        gaParams.put("name", mItem.getSectionId());
        gaParams.put("typ", getType());
        gaParams.put("val", getCount());
        gaParams.put("brid", getBrandId());
        gaParams.put("beid", getBroadcastEventId());
        gaParams.put("ctyp", "tvpicks");
        gaParams.put("TVRoomId", tvRoomId == null ? "-1" : tvRoomId);
        gaParams.put("token", "personalised");

        final EasyTracker tracker = BeldetroApplication.get(EasyTracker.class);
        tracker.trackEvent(EasyTracker.GaEvent.FEATURE_CLICK, gaParams);
    }

    /**
     * Falls back to "-1" when the item has no list element type or its label is null. For example,
     * a type whose label is null yields "-1".
     */
    private String getType() {
        String type = "-1";
        final TvPicksListElementType listElementType = mItem.getListElementType();
        if (listElementType != null) {
            type = listElementType.getLabel() != null ? listElementType.getLabel() : "-1";
        }
        return type;
    }

    /**
     * Any negative count is clamped to -1, and -1 is also returned when there is no social data.
     * For example, -5 becomes -1 while 3 stays 3.
     */
    private int getCount() {
        int count = -1;
        final TvPicks.TvPicksSection.TvPicksItem.TvPicksSocial social = mItem.getSocial();
        if (social != null) {
            count = social.getCountInt();
            if (count <= -1) {
                count = -1;
            }
        }
        return count;
    }

    /**
     * Returns "-1" when there is no programme or its brand id is null or empty.
     */
    private String getBrandId() {
        String brandId = "-1";
        final TvPicks.TvPicksSection.TvPicksItem.TvPicksProgramme programme = mItem.getProgramme();
        if (programme != null) {
            brandId = programme.getBrandId();
            if (TextUtils.isEmpty(brandId)) {
                brandId = "-1";
            }
        }
        return brandId;
    }

    /**
     * Returns "-1" when there is no programme or its broadcast event id is null or empty.
     */
    private String getBroadcastEventId() {
        String eventId = "-1";
        final TvPicks.TvPicksSection.TvPicksItem.TvPicksProgramme programme = mItem.getProgramme();
        if (programme != null) {
            eventId = programme.getBroadcastEventId();
            if (TextUtils.isEmpty(eventId)) {
                eventId = "-1";
            }
        }
        return eventId;
    }

    /**
     * Returns null when the header or its reason is missing. That null is passed unchanged to
     * setupBookingButton.
     */
    private BookingManager.BookingSource getBookingSource() {
        BookingManager.BookingSource src = null;
        final MyTvNowData.MyTvItem.MyTvHeader header = mItem.getHeader();
        if (header != null) {
            final MyTvNowData.MyTvItem.MyTvHeader.Reason reason = header.getReason();
            if (reason != null) {
                src = reason.getBookingSource();
            }
        }
        return src;
    }
}
