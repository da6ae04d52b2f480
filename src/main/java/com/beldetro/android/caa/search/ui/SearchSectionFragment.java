/*
 * Shows search sections as a single-choice list and announces the selected section on the event
 * bus. On view creation it builds the adapter and list, then reads the sections and the
 * auto-predict flag from the arguments that getBundle packs. The package-private setSearchSections
 * can also be called later with fresh sections. Each time sections are set, the first row is
 * checked and a click event for the first section is posted. Later row taps post the same event
 * for the tapped section, carrying the last auto-predict flag.
 */
package com.beldetro.android.caa.search.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.events.search.SearchSectionClickEvent;
import com.beldetro.android.caa.search.json.SearchSection;
import com.beldetro.android.caa.ui.shared.ZeeFragmentBase;

import java.util.ArrayList;
import java.util.List;

public class SearchSectionFragment extends ZeeFragmentBase {

    /**
     * Argument keys written by getBundle and read back in setSearchSections(Bundle).
     */
    private static final String BUNDLE_SECTIONS = "sections";
    private static final String BUNDLE_IS_AUTOPREDICT = "is_autopredict";

    public static final String TAG = SearchSectionFragment.class.getName();

    private SearchSectionAdapter mAdapter;
    private ListView mListView;
    /**
     * Remembered from the last setSearchSections call so that row clicks report the same
     * auto-predict mode.
     */
    private boolean mIsAutoPredict;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.master_list_view, container, false);

        mAdapter = new SearchSectionAdapter(mActivity);

        mListView = (ListView) view.findViewById(R.id.list);
        mListView.setAdapter(mAdapter);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setOnItemClickListener(mOnItemClickListener);

        // Must run after the list and adapter exist, because setSearchSections uses both. With no
        // arguments, nothing is shown or posted.
        setSearchSections(getArguments());

        return view;
    }

    private void setSearchSections(Bundle bundle) {
        if (bundle != null) {
            ArrayList<SearchSection> sections = bundle.getParcelableArrayList(BUNDLE_SECTIONS);
            setSearchSections(sections, bundle.getBoolean(BUNDLE_IS_AUTOPREDICT));
        }
    }

    /**
     * Needs a non-empty list, since sections.get(0) throws on an empty one, and must follow
     * onCreateView. Posting the first section lets listeners show it without a tap.
     */
    void setSearchSections(List<SearchSection> sections, final boolean isAutoPredict) {
        mListView.setItemChecked(0, true);
        mAdapter.setSearchSections(sections);
        final SearchSection searchSection = sections.get(0);
        mIsAutoPredict = isAutoPredict;
        mBus.post(new SearchSectionClickEvent(searchSection,mIsAutoPredict));
    }

    /**
     * The result is meant as this fragment's arguments and is unpacked by
     * setSearchSections(Bundle).
     */
    static Bundle getBundle(ArrayList<SearchSection> results, boolean isAutoPredict) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(BUNDLE_SECTIONS, results);
        bundle.putBoolean(BUNDLE_IS_AUTOPREDICT, isAutoPredict);
        return bundle;
    }

    /**
     * Reads the section from the adapter at click time, so it reflects the most recently set
     * sections.
     */
    private final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SearchSection searchSection = mAdapter.getItem(position);
            mBus.post(new SearchSectionClickEvent(searchSection,mIsAutoPredict));
        }
    };

}
