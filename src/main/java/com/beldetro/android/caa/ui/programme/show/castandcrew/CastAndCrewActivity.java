/*
 * Hosts a CastAndCrewFragment inside a ContainerActivity and offers a static launcher that packs
 * the brand id, feed id, show name, credits, episode-specific flag and tracking location into the
 * Intent. The fragment reads its arguments with these same key constants, so the constants are the
 * contract between the two classes.
 */
package com.beldetro.android.caa.ui.programme.show.castandcrew;

import android.content.Context;
import android.content.Intent;

import com.beldetro.android.caa.ui.shared.ContainerActivity;

import epg.EpgCredit;

import java.util.ArrayList;

import tracking.easytracker.beldetro.GaLocation;

/**
 * Activity for displaying cast and crew of a feed/show.
 */
public class CastAndCrewActivity extends ContainerActivity<CastAndCrewFragment> {

    //intent keys
    public static final String INTENT_EXTRA_SHOW_NAME = "showName";
    public static final String INTENT_EXTRA_CREDITS = "credits";
    public static final String INTENT_EXTRA_FEED_ID = "feedId"; //for tracking page views
    public static final String INTENT_EXTRA_BRAND_ID = "brandId";
    /**
     * When true, the fragment skips the back-end credits request and shows only the credits passed
     * in.
     */
    public static final String INTENT_EXTRA_EPISODE_SPECIFIC = "episode_specific";
    public static final String INTENT_EXTRA_LOCATION = "location";

    @Override
    protected Class<CastAndCrewFragment> getFragmentClass() {
        return CastAndCrewFragment.class;
    }

    /**
     * The credits go in as a parcelable list, and the fragment reads them back as one. The
     * location is read back with getSerializable.
     */
    public static void startActivity(Context context, String brandId, String feedId, String showName, ArrayList<EpgCredit> credits, boolean episodeSpecificCredits, GaLocation loc) {
        Intent intent = new Intent(context, CastAndCrewActivity.class);
        intent.putExtra(INTENT_EXTRA_BRAND_ID, brandId);
        intent.putExtra(INTENT_EXTRA_FEED_ID, feedId);
        intent.putExtra(INTENT_EXTRA_SHOW_NAME, showName);
        intent.putParcelableArrayListExtra(INTENT_EXTRA_CREDITS, credits);
        intent.putExtra(INTENT_EXTRA_EPISODE_SPECIFIC, episodeSpecificCredits);
        intent.putExtra(INTENT_EXTRA_LOCATION, loc);
        context.startActivity(intent);
    }
}
