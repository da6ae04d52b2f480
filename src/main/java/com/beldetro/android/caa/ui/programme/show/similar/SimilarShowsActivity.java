/*
 * Hosts the similar-shows screen. startActivity packs a brand id, a show name and a list of show
 * summaries into intent extras through getBundle. onCreate hands those extras unchanged as
 * arguments to a SimilarShowsFragment placed in the container layout. The fragment reads the same
 * three key constants, so they must stay in step on both sides.
 */
package com.beldetro.android.caa.ui.programme.show.similar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.entity.json.EntitySummary;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;

import java.util.ArrayList;

import misc.FragmentUtils;

public class SimilarShowsActivity extends ZeeActivityBase {
    public static final String INTENT_EXTRA_BRAND_ID = "brandId";
    public static final String INTENT_EXTRA_SHOW_NAME = "showName";
    public static final String INTENT_EXTRA_SHOWS = "shows";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.container_activity);

        // The fragment is only added on first creation; after recreation the fragment manager
        // restores the existing one, and adding again would stack a duplicate.
        if (savedInstanceState == null) {
            final Bundle args = getIntent().getExtras();

            final Fragment fragment = FragmentUtils.instantiateFragment(this, SimilarShowsFragment.class.getName(), args);
            FragmentUtils.addFragment(getSupportFragmentManager(), R.id.container, fragment);
        }
    }

    /**
     * Builds the argument bundle that startActivity puts into the intent and that onCreate passes
     * straight to the fragment.
     */
    public static Bundle getBundle(String brandId, String showName, ArrayList<EntitySummary> shows) {
        Bundle bundle = new Bundle();

        bundle.putString(INTENT_EXTRA_BRAND_ID, brandId);
        bundle.putString(INTENT_EXTRA_SHOW_NAME, showName);
        bundle.putParcelableArrayList(INTENT_EXTRA_SHOWS, shows);

        return bundle;
    }

    public static void startActivity(final Context context, final String brandId, final String showName, final ArrayList<EntitySummary> shows) {
        Intent intent = new Intent(context, SimilarShowsActivity.class);
        intent.putExtras(getBundle(brandId, showName, shows));

        context.startActivity(intent);
    }
}
