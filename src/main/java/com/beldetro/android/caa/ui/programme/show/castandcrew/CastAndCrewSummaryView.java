/*
 * Renders a programme's cast and crew section with at most two credit rows, a divider between
 * them, and a header that opens the full list when there are more credits. Each refresh rebuilds
 * the rows from the credits. It may then ask the follow manager for the follow status of every
 * credit that has an id. The response updates those credits in place and redraws the rows without
 * asking again. Tapping a row opens a topic page or an entity screen and is tracked as a link
 * click. The pending status request is cancelled by its per-view tag when the view leaves the
 * window.
 */
package com.beldetro.android.caa.ui.programme.show.castandcrew;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.entity.EntityType;
import com.beldetro.android.caa.entity.ui.EntityMasterDetailActivity;
import com.beldetro.android.caa.follow.FollowManager;
import com.beldetro.android.caa.home.feed.json.FeedStatusExtended;
import com.beldetro.android.caa.ui.programme.show.ProgrammeInfoSection;
import com.beldetro.android.caa.ui.programme.show.ProgrammeInfoSectionHeader;
import com.beldetro.android.caa.ui.shared.ViewUtils;
import com.beldetro.android.caa.ui.shared.lists.BmyListStylePerson;
import com.beldetro.android.caa.ui.topic.TopicActivity;
import com.beldetro.android.caa.utils.collections.Maps;

import epg.EpgCredit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.android.volley.VolleyError;

import tracking.easytracker.beldetro.EasyTracker;
import tracking.easytracker.beldetro.GaLocation;

public class CastAndCrewSummaryView extends ProgrammeInfoSection implements View.OnClickListener, FollowManager.FollowStatusesCallback {
    /**
     * Number of rows shown inline; any credits beyond it are reached only through the header.
     */
    private static final int MAX_CREW_MEMBERS_TO_SHOW = 2;
    private LinearLayout mItemViewsContainer;
    private String mRequestTag;
    private FollowManager mFollowManager;
    private String mShowName;
    private List<EpgCredit> mCredits;
    private String mBrandId;
    private String mFeedId;
    private boolean mEpisodeSpecificCredits;
    private GaLocation mGaLocation;
    private EasyTracker mEasyTracker;

    public CastAndCrewSummaryView(Context context) {
        super(context);
        init();
    }

    public CastAndCrewSummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CastAndCrewSummaryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The tag identifies this view's status requests so onDetachedFromWindow can cancel them;
        // the timestamp makes tags differ for views created in different milliseconds.
        mRequestTag = "CastAndCrewTAG" + System.currentTimeMillis();

        inflate(getContext(), R.layout.programme_info_cast_and_crew_summary, this);
        mHeader = (ProgrammeInfoSectionHeader) findViewById(R.id.programme_info_cast_and_crew_header);
        mItemViewsContainer = (LinearLayout) findViewById(R.id.programme_info_cast_and_crew_summary_items);

        // In the layout editor the application services are not fetched, so mFollowManager and
        // mEasyTracker stay null there.
        if(!isInEditMode()) {
            mFollowManager = BeldetroApplication.get(FollowManager.class);
            mEasyTracker = BeldetroApplication.get(EasyTracker.class);
        }
    }

    public void refresh(String showName, List<EpgCredit> credits, String brandId, String feedid, boolean episodeSpecificCredits) {
        mBrandId = brandId;
        mFeedId = feedid;
        mEpisodeSpecificCredits = episodeSpecificCredits;
        // This must be set before the rows are built, because each row's view holder and click
        // target receive it: episode-specific credits track as SHOW, all others as FEED.
        mGaLocation = mEpisodeSpecificCredits ? GaLocation.SHOW : GaLocation.FEED;
        refresh(showName, credits, true);
    }

    public void refresh(String showName, List<EpgCredit> credits, boolean downloadFeedsStatuses) {
        // Null or empty credits return at once, leaving earlier rows, fields and visibility
        // unchanged.
        if(credits == null || credits.isEmpty())
            return;
        mShowName = showName;
        mCredits = credits;
        // Clearing first stops a second refresh, such as the one after follow statuses arrive,
        // from appending duplicate rows.
        mItemViewsContainer.removeAllViews();

        int len = credits.size();
        for(int i=0; i<len && i < MAX_CREW_MEMBERS_TO_SHOW; i++) {
            final EpgCredit credit = credits.get(i);
            addCreditView(credit);
            // Adds one divider, only after the first row and only when a second row follows: 1
            // credit gives no divider, while 2 or 5 credits give one.
            if(len > 1 && i < len-1 && i < 1) {
                mItemViewsContainer.addView(createListDivider());
            }

        }
        boolean hasMoreCredits = len > MAX_CREW_MEMBERS_TO_SHOW;
        mHeader.showMoreLabel(hasMoreCredits);
        // The header becomes clickable only when credits are hidden: 3 credits show 2 rows plus
        // the more label.
        if(hasMoreCredits)
            mHeader.setOnClickListener(this);
        setVisibility(VISIBLE);
        
        if (downloadFeedsStatuses) {
            // Only credits with a non-empty id are queried; if none has one, no request is sent.
            List<String> feedIds = new ArrayList<String>(credits.size());
            for (EpgCredit epgCredit : credits) {
                String feedId = epgCredit.getId();
                if (!TextUtils.isEmpty(epgCredit.getId())) {
                    feedIds.add(feedId);
                }
            }
            
            if (!feedIds.isEmpty()) {
                mFollowManager.getStatuses(mRequestTag, feedIds, this);
            }
        }
    }

    private void addCreditView(final EpgCredit credit) {

        LayoutInflater layoutInflator = LayoutInflater.from(getContext());

        BmyListStylePerson itemStyle = new BmyListStylePerson();
        View itemView = layoutInflator.inflate(itemStyle.getLayoutResId(), null);
        CastAndCrewItemViewHolder viewHolder = new CastAndCrewItemViewHolder(itemView, itemStyle.getDefaultImageResId(), R.drawable.ic_user_follow_normal, mFollowManager, mGaLocation);

        viewHolder.setItem(credit);
        // A row is tappable only if it leads somewhere: an id opens the entity screen, a topic URL
        // alone opens a topic page, and with neither the row stays disabled with no selector
        // background.
        boolean enabled = !TextUtils.isEmpty(credit.getId())||!TextUtils.isEmpty(credit.getTopicUrl());
        itemView.setEnabled(enabled);
        if(enabled) {
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCreditClick(credit);
                }
            });
            ViewUtils.setBackgroundDrawableRetainingPadding(itemView, getResources().getDrawable(R.drawable.selector_item_b));
        }

        mItemViewsContainer.addView(itemView);


    }

    private void onCreditClick(EpgCredit credit) {
        trackCastAndCrewClick(credit);
        // An empty id here means the row was enabled by its topic URL, so a topic is built from
        // the credit.
        if(TextUtils.isEmpty(credit.getId())){
            TopicActivity.startForTopic(getContext(), CastAndCrewTopic.makeTopic(credit));
        } else {
            new EntityMasterDetailActivity.IntentBuilder(getContext(), EntityType.FEED, credit.getId(), mGaLocation)
                    .setName(credit.getName())
                    .setImageUrl(credit.getImageUrl())
                    .startActivity();

        }
    }

    private void trackCastAndCrewClick(EpgCredit credit) {
        Map<String, Object> gaParams = Maps.newHashMap();
        gaParams.put("typ", "castCrew");
        gaParams.put("ttl", credit.getName());
        gaParams.put("url", credit.getTopicUrl());
        // num is the total credit count, not the number of rows shown.
        gaParams.put("num", mCredits.size());

        mEasyTracker.trackEvent(EasyTracker.GaEvent.LINK_ONCLICK, gaParams);
    }



    @Override
    public void onFollowStatusesResponse(Map<String, FeedStatusExtended> feedStatusesById) {
        for (EpgCredit epgCredit : mCredits) {
            String feedId = epgCredit.getId();
            if (!TextUtils.isEmpty(feedId)) {
                // Every credit with an id is flagged as retrieved, even when the response has no
                // entry for it; its following value changes only when a status is present.
                epgCredit.setIsFollowInfoRetrieved(true);

                FeedStatusExtended feedStatus = feedStatusesById.get(feedId);
                if (feedStatus != null) {
                    epgCredit.setIsFollowing(feedStatus.isSubscribed());
                }
            }
        }

        // reload with the updated follow statuses
        refresh(mShowName, mCredits, false);
    }

    @Override
    public void onResponseError(VolleyError error) {

    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling here keeps a late status response from redrawing a detached view.
        mFollowManager.cancelRequest(mRequestTag);
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {
        // The cast requires the credits passed to refresh to be an ArrayList; any other List type
        // throws ClassCastException here.
        CastAndCrewActivity.startActivity(getContext(), mBrandId, mFeedId, mShowName, (ArrayList<EpgCredit>) mCredits, mEpisodeSpecificCredits, mGaLocation);

    }
}
