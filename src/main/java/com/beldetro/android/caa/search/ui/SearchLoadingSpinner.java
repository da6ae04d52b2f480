/*
 * Frame view holding one centred indeterminate progress bar, which every constructor creates
 * through init. showLoading shows the bar over the searching background. showSadFace hides the bar
 * and switches to the no-results background. Both make the frame itself visible.
 */
package com.beldetro.android.caa.search.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.beldetro.android.caa.R;

/**
 * A simple view to show either a loading spinner or a sad face (when there are no results).
 */
public class SearchLoadingSpinner extends FrameLayout {
    private ProgressBar mLoadingSpinner;

    public SearchLoadingSpinner(Context context) {
        super(context);
        init();
    }

    public SearchLoadingSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchLoadingSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The bar is built in code rather than inflated, so each constructor must call init before the
     * show methods use mLoadingSpinner.
     */
    private void init() {
        mLoadingSpinner = new ProgressBar(getContext());
        mLoadingSpinner.setIndeterminate(true);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);

        addView(mLoadingSpinner, lp);
    }

    void showLoading() {
        setVisibility(VISIBLE);
        mLoadingSpinner.setVisibility(VISIBLE);
        setBackgroundResource(R.drawable.ic_search_searching);
    }

    void showSadFace() {
        setVisibility(VISIBLE);
        mLoadingSpinner.setVisibility(GONE);
        setBackgroundResource(R.drawable.ic_search_no_results);
    }
}
