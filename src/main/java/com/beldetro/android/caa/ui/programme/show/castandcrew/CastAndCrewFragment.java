/*
 * Shows a show's cast and crew list. It is filled first from the credits in the arguments and,
 * unless those credits are episode specific, replaced by the brand's credits when EntityManager
 * returns them. Tapping a credit opens its feed page when it has a feed id, or else its enriched
 * topic if there is one, and records a feature click either way. The tracking location from the
 * arguments decides the follow location given to the adapter, the location used when opening a
 * feed, and the ref of the page view.
 */
package com.beldetro.android.caa.ui.programme.show.castandcrew;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.entity.EntityManager;
import com.beldetro.android.caa.entity.EntityType;
import com.beldetro.android.caa.entity.json.BrandCreditsResponse;
import com.beldetro.android.caa.entity.ui.EntityMasterDetailActivity;
import com.beldetro.android.caa.follow.FollowManager;
import com.beldetro.android.caa.ui.shared.ZeeFragmentBase;
import com.beldetro.android.caa.ui.shared.lists.BmyListView;
import com.beldetro.android.caa.ui.topic.TopicActivity;

import epg.EpgCredit;

import java.util.List;

import tracking.easytracker.beldetro.GaFeatureType;
import tracking.easytracker.beldetro.GaLocation;
import tracking.easytracker.beldetro.GaType;
import tracking.easytracker.beldetro.event.FeatureClickEvent;
import tracking.easytracker.beldetro.event.GaBaseEvent;

/**
 * Fragment for displaying cast and crew of a feed/show.
 */
public class CastAndCrewFragment extends ZeeFragmentBase {

    private CastAndCrewAdapter mAdapter;
    /**
     * Stays null when there are no arguments. In that case the page view ref becomes the text
     * "null".
     */
    private GaLocation mGaLocation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        View rootView = inflater.inflate(R.layout.cast_and_crew_fragment, container, false);

        setSubtitle(R.string.cast_and_crew);
        mAdapter = new CastAndCrewAdapter(mActivity, BeldetroApplication.get(FollowManager.class));
        BmyListView list = (BmyListView) rootView.findViewById(R.id.list);
        list.setAdapter(mAdapter);
        // The listener is a field initialised when the fragment is constructed, so it is already
        // set here.
        list.setOnItemClickListener(mOnItemClickListener);
        Bundle args = getArguments();
        if (args != null) {
            //fill if we already have stuff to show
            mGaLocation = (GaLocation) args.getSerializable(CastAndCrewActivity.INTENT_EXTRA_LOCATION);
            String title = args.getString(CastAndCrewActivity.INTENT_EXTRA_SHOW_NAME);
            setTitle(title);
            List<EpgCredit> credits = args.getParcelableArrayList(CastAndCrewActivity.INTENT_EXTRA_CREDITS);
            // Any location other than FEED, null included, is given to the adapter as SHOW.
            mAdapter.setFeedFollowLocation(mGaLocation == GaLocation.FEED? GaLocation.FEED : GaLocation.SHOW);
            mAdapter.setItems(credits);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // A missing flag counts as false, so the back-end request is made.
            boolean episodeSpecific = args.getBoolean(CastAndCrewActivity.INTENT_EXTRA_EPISODE_SPECIFIC, false);

            String feedId = args.getString(CastAndCrewActivity.INTENT_EXTRA_FEED_ID);

            if (!episodeSpecific) {
                //request from the back-end
                String brandId = args.getString(CastAndCrewActivity.INTENT_EXTRA_BRAND_ID);
                // The callback replaces the credits already shown. The brand id is sent even if it
                // is null.
                BeldetroApplication.get(EntityManager.class).getCredits(brandId,  mCallback);
            }

            // A page view is tracked only when a feed id was passed.
            if (feedId != null)
                trackPageView(feedId);

        }
    }

    private final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            EpgCredit credit = ((CastAndCrewAdapter)parent.getAdapter()).getItem(position);
            String creditFeedId = credit.getId();
            // A feed id takes priority over a topic, even when the credit also has a topic URL.
            if (!TextUtils.isEmpty(creditFeedId)) {
                // Here a non-FEED location becomes SHOWPAGE, unlike the SHOW given to the adapter
                // for follows.
                new EntityMasterDetailActivity.IntentBuilder(view.getContext(), EntityType.FEED, creditFeedId, mGaLocation == GaLocation.FEED? GaLocation.FEED : GaLocation.SHOWPAGE)
                        .setName(credit.getName())
                        .setImageUrl(credit.getImageUrl())
                        .startActivity();
            } else {
                // The topic is set by the view holder only after enrichment succeeds. Until then a
                // tap opens nothing but is still tracked below.
                CastAndCrewTopic topic = credit.getTopic();
                if (topic != null)
                    TopicActivity.startForTopic(mActivity, topic);
            }
            // Runs whichever branch was taken, including when nothing was opened.
            trackFeatureClick(credit);
        }
    };

    private void trackFeatureClick(EpgCredit credit) {

        Bundle args = getArguments();
        // Without arguments no click event is sent.
        if (args != null) {

            String brandId = args.getString(CastAndCrewActivity.INTENT_EXTRA_BRAND_ID);
            GaBaseEvent event = new FeatureClickEvent(
                                        GaType.SELECT_PERSON,
                                        mGaLocation,
                                        GaFeatureType.CAST_AND_CREW,
                                        credit.getCreditId())
                    .setBrandId(brandId);

            mEasyTracker.trackEvent(event);
        }
    }

    private void trackPageView(String feedId) {
        // For example, feed id "42" gives "/feed/42/cast-and-crew?ref=" followed by
        // String.valueOf(mGaLocation).
        String page = "/feed/:feed_id/:section_name?ref=:ref"
                .replace(":feed_id", feedId)
                .replace(":section_name", "cast-and-crew")
                .replace(":ref", String.valueOf(mGaLocation));
        mEasyTracker.trackPageView(page);
    }

    /**
     * On success, the brand's credits replace the list. onDataError does nothing, so the credits
     * passed in stay visible.
     */
    private final EntityManager.Callback<BrandCreditsResponse> mCallback = new EntityManager.Callback<BrandCreditsResponse>() {
        @Override
        public void onDataLoaded(BrandCreditsResponse response) {
            mAdapter.setItems(response.getCredits());
        }

        @Override
        public void onDataError() {
        }
    };
}
