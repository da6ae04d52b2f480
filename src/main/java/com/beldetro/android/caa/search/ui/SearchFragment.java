/*
 * Shows the first-level search results, grouped into sections under sticky headers. Sections and
 * the auto-predict flag arrive either as arguments built by getBundle or later through
 * setSearchSections, and both paths feed the adapter created in onCreate. Item clicks are posted
 * on the bus by a listener that shares the auto-predict flag.
 */
package com.beldetro.android.caa.search.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.search.json.SearchSection;
import com.beldetro.android.caa.ui.shared.ZeeFragmentBase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * A fragment for displaying initial search results.
 */
public class SearchFragment extends ZeeFragmentBase {
    private static final String BUNDLE_SECTIONS = "sections";
    private static final String BUNDLE_IS_AUTOPREDICT = "is_autopredict";

    public static final String TAG = SearchFragment.class.getName();

    private SearchSectionedResultsAdapter mAdapter;
    /**
     * Shared with the click listener, so a change made by setSearchSections reaches it without
     * recreating the view.
     */
    private AtomicBoolean mIsAutoPredict = new AtomicBoolean();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter = new SearchSectionedResultsAdapter(mActivity);
        Bundle intentExtras = getArguments();
        setSearchSections(intentExtras);
    }

    @Override
    public void onResume() {
        super.onResume();
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.search_fragment, container, false);
        StickyListHeadersListView listView = (StickyListHeadersListView) view.findViewById(R.id.list);
        listView.setAdapter(mAdapter);
        // Positions in this list are reported unshifted, with offset 0, unlike the detail list,
        // which passes its starting index.
        listView.setOnItemClickListener(new SearchResultClickListener(mBus, mIsAutoPredict, 0));
        return view;
    }

    private void setSearchSections(Bundle intentExtras) {
        if (intentExtras != null) {
            List<SearchSection> searchSections = intentExtras.getParcelableArrayList(BUNDLE_SECTIONS);
            boolean isAutoPredict = intentExtras.getBoolean(BUNDLE_IS_AUTOPREDICT);
            setSearchSections(searchSections, isAutoPredict);
        }
    }

    void setSearchSections(List<SearchSection> searchSections, boolean isAutoPredict) {
        mIsAutoPredict.set(isAutoPredict);
        // Replaces the previous sections. The adapter is created in onCreate, so this must not run
        // before onCreate.
        mAdapter.setSearchSections(searchSections);
    }

    static Bundle getBundle(ArrayList<SearchSection> searchSections, boolean isAutoPredict) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(BUNDLE_SECTIONS, searchSections);
        bundle.putBoolean(BUNDLE_IS_AUTOPREDICT, isAutoPredict);
        return bundle;
    }
}
