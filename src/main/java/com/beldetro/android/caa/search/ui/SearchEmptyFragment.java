/*
 * Placeholder pane that switches among four states: default text, a loading spinner, a sad face
 * with no-results text, and a sad face with error text. The views are looked up in onCreateView
 * and start in the default state. Once the activity exists, the fragment posts a ready event on
 * the bus, telling its owner that the state methods can now be called.
 */
package com.beldetro.android.caa.search.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.events.search.SearchEmptyFragmentReadyEvent;
import com.beldetro.android.caa.ui.shared.ZeeFragmentBase;

/**
 * A fragment for displaying a specific view if search has not been executed,
 * is currently executing or returns no results.
 */
public class SearchEmptyFragment extends ZeeFragmentBase {
    /**
     * Tag for search empty fragment.
     */
    public static final String TAG = SearchEmptyFragment.class.getName();

    private SearchLoadingSpinner mLoadingSpinner;
    private TextView mDefaultText;
    private TextView mErrorText;
    private TextView mNoResultsText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.search_empty_fragment, container, false);
        mLoadingSpinner = (SearchLoadingSpinner) view.findViewById(R.id.loading_spinner);
        mDefaultText = (TextView) view.findViewById(R.id.default_text);
        mErrorText = (TextView) view.findViewById(R.id.error_text);
        mNoResultsText = (TextView) view.findViewById(R.id.no_results_text);
        onDefault();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Posted after onCreateView has set the view fields. A state method called before this
        // point would touch null fields.
        mBus.post(new SearchEmptyFragmentReadyEvent());
    }

    /**
     * Each state method sets all four views, so nothing from an earlier state shows through,
     * whatever the order of calls.
     */
    void onDefault() {
        mLoadingSpinner.setVisibility(View.GONE);
        mDefaultText.setVisibility(View.VISIBLE);
        mErrorText.setVisibility(View.GONE);
        mNoResultsText.setVisibility(View.GONE);
    }

    void onLoad() {
        mLoadingSpinner.showLoading();
        mDefaultText.setVisibility(View.GONE);
        mErrorText.setVisibility(View.GONE);
        mNoResultsText.setVisibility(View.GONE);
    }

    void onNoResults() {
        mLoadingSpinner.showSadFace();
        mDefaultText.setVisibility(View.GONE);
        mErrorText.setVisibility(View.GONE);
        mNoResultsText.setVisibility(View.VISIBLE);
    }

    void onError() {
        mLoadingSpinner.showSadFace();
        mDefaultText.setVisibility(View.GONE);
        mErrorText.setVisibility(View.VISIBLE);
        mNoResultsText.setVisibility(View.GONE);
    }
}
