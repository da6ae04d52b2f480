/*
 * Lists similar shows for a brand. onCreateView fills the list at once with the shows passed in
 * the arguments and sets the title from the show name. onViewCreated then asks EntityManager for
 * the brand's similar brands, and the callback replaces the adapter's items with the response.
 * Tapping a row opens the detail screen for that brand.
 */
package com.beldetro.android.caa.ui.programme.show.similar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.entity.EntityManager;
import com.beldetro.android.caa.entity.EntityType;
import com.beldetro.android.caa.entity.json.BrandSimilarResponse;
import com.beldetro.android.caa.entity.json.EntitySummary;
import com.beldetro.android.caa.entity.ui.EntityMasterDetailActivity;
import com.beldetro.android.caa.ui.shared.ZeeFragmentBase;
import com.beldetro.android.caa.ui.shared.lists.BmyListView;

import java.util.List;

import tracking.easytracker.beldetro.GaLocation;

public class SimilarShowsFragment extends ZeeFragmentBase {
    private SimilarShowsAdapter mAdapter;

    private final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The cast relies on the list's adapter being the SimilarShowsAdapter set in
            // onCreateView.
            EntitySummary item = ((SimilarShowsAdapter) parent.getAdapter()).getItem(position);
            // Each row opens as a BRAND entity, tagged with the SHOW location.
            final EntityMasterDetailActivity.IntentBuilder intentBuilder = new EntityMasterDetailActivity.IntentBuilder(mActivity, EntityType.BRAND, item.getId(), GaLocation.SHOW);
            intentBuilder
                    .setName(item.getTitle())
                    .setImageUrl(item.getImageUrl())
                    .startActivity();
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        final View view = inflater.inflate(R.layout.cast_and_crew_fragment, container, false);

        setSubtitle(R.string.similar_shows);

        // The adapter is created here, before onViewCreated starts the load, so mCallback always
        // has an adapter to fill.
        mAdapter = new SimilarShowsAdapter(mActivity);

        // The inflated layout must contain a BmyListView with id list, or this cast fails.
        final BmyListView listView = (BmyListView) view.findViewById(R.id.list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(mOnItemClickListener);

        Bundle args = getArguments();
        if (args != null) {
            final String showName = args.getString(SimilarShowsActivity.INTENT_EXTRA_SHOW_NAME);
            setTitle(showName);
            final List<EntitySummary> shows = args.getParcelableArrayList(SimilarShowsActivity.INTENT_EXTRA_SHOWS);
            // The passed-in shows appear immediately, before the network response arrives.
            mAdapter.setItems(shows);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            String brandId = args.getString(SimilarShowsActivity.INTENT_EXTRA_BRAND_ID);
            // The request uses mCallback, which is a field initializer and so already exists
            // although it is declared further down.
            BeldetroApplication.get(EntityManager.class).getSimilar(brandId, mCallback);
        }
    }

    private final EntityManager.Callback<BrandSimilarResponse> mCallback =
            new EntityManager.Callback<BrandSimilarResponse>() {
                @Override
                public void onDataLoaded(BrandSimilarResponse data) {

                    // The response replaces the list taken from the arguments rather than adding
                    // to it.
                    mAdapter.setItems(data.getBrands());
                }

                @Override
                public void onDataError() {
                }
            };

}
