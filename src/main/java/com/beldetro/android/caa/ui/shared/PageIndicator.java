/*
 * Contract for a page indicator that is driven either by a list of option names with a selection
 * listener or by a ViewPager and its adapter.
 */
package com.beldetro.android.caa.ui.shared;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.List;

public interface PageIndicator {
    /**
     * Receives the index of the chosen option.
     */
    public interface OptionSelectedListener {
        void onOptionSelected(int position);
    }
    void setVisibility(int visibility);
    void initialize(List<String> optionNames, OptionSelectedListener listener);
    void initialize(ViewPager viewPager, PagerAdapter adapter);
    void setCurrentPage(int PageNumber);
}
