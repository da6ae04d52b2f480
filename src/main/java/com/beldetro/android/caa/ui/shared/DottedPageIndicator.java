/*
 * Shows a row of dot images, one for each page, with only the current page's dot drawn "on".
 * initialize(pager, adapter) sizes the row from the adapter's count. setTotalPages rebuilds every
 * dot, and setCurrentPage re-marks the existing dots. The label-based initialize only throws.
 */
package com.beldetro.android.caa.ui.shared;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.utils.collections.Lists;

import java.util.List;

public class DottedPageIndicator extends LinearLayout implements PageIndicator {
    /**
     * Starts at 0, so the first dot is lit after setTotalPages; an index outside the row lights no
     * dot.
     */
    private int mCurrentPage;

    private final List<ImageView> mIndicators = Lists.newArrayList();

    public DottedPageIndicator(Context context) {
        super(context);
    }

    public DottedPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DottedPageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initialize(ViewPager pager, PagerAdapter adapter) {
        setTotalPages(adapter.getCount());
    }

    @Override
    public void setCurrentPage(int curPage) {
        mCurrentPage = curPage;
        updateCurrentPage();
    }

    private void updateCurrentPage() {
        final int size = mIndicators.size();
        for (int i = 0; i < size; i++) {
            ImageView indicator = mIndicators.get(i);
            indicator.setImageResource(i == mCurrentPage ? R.drawable.dotted_page_indicator_on : R.drawable.dotted_page_indicator_off);
        }
    }

    @Override
    public void initialize(List<String> labels, PageIndicator.OptionSelectedListener listener) {
        throw new UnsupportedOperationException("Not supported, use initialize(ViewPager, PagerAdapter) or setTotalPages(int) instead.");
    }

    /**
     * Removes and recreates all dots but keeps mCurrentPage, so the highlighted index survives a
     * rebuild; a count of 0 leaves the row empty.
     */
    public void setTotalPages(int count) {
        removeAllViews();
        mIndicators.clear();
        // Need to add the images
        final int padding = getResources().getDimensionPixelOffset(R.dimen.padding);
        for (int i = 0; i < count; i++) {
            ImageView indicator = new ImageView(getContext());
            // Only the gaps get padding: with 3 dots, the second and third get left padding and
            // the first sits flush.
            if (i > 0) {
                indicator.setPadding(padding, 0, 0, 0);
            }
            mIndicators.add(indicator);
            addView(indicator);
        }

        // The new ImageViews have no image until this call sets on/off drawables.
        updateCurrentPage();
    }
}
