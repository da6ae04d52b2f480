/*
 * Page indicator showing the current page title in a text view and opening a ZeeDropDown with all
 * titles when clicked. It can be filled from a ViewPager adapter or from a list of strings.
 * mListTitles runs in parallel to the drop-down items, and setCurrentPage updates both. Both
 * initialize methods add to what is already there, so call clear first to replace the titles.
 */
package com.beldetro.android.caa.ui.shared;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.utils.collections.Lists;

import java.util.List;

public class SpinnerPageIndicator extends RelativeLayout implements PageIndicator {

    private TextView mCurrentPageView;
    private ZeeDropDown mDropDown;
    private List<CharSequence> mListTitles;
    private int mCurrentPage = -1;

    public SpinnerPageIndicator(Context context) {
        super(context);
        init(context);
    }

    public SpinnerPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SpinnerPageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // In the layout editor, every field stays null and no click listener is set.
        if (isInEditMode()) return; // no need the following if in edit mode
        // Inflating with this as the root attaches the layout and returns this view itself.
        RelativeLayout rl = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.spinner_page_indicator, this);

        mCurrentPageView = (TextView) rl.findViewById(R.id.spinner_page_indicator_text);
        mDropDown = new ZeeDropDown(context);
        mListTitles = Lists.newArrayList();

        setClickable(true);

        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mDropDown.show(v);
            }
        });
    }

    public void clear() {
        mListTitles.clear();
        mDropDown.clear();
        mCurrentPage = -1;
    }

    @Override
    public void initialize(ViewPager viewPager, PagerAdapter adapter) {
        // Each page title must be non-null because toString is called on it. Titles are inserted
        // at index i, so titles from an earlier initialize are pushed after them unless clear was
        // called.
        int pagesCount = adapter.getCount();
        for (int i = 0; i < pagesCount; i++) {
            mListTitles.add(i, adapter.getPageTitle(i));
            mDropDown.addItem(i, adapter.getPageTitle(i).toString());
        }
        // Shows the title of the pager's current item.
        mDropDown.setViewPager(viewPager);
        setCurrentPage(viewPager.getCurrentItem());
    }

    @Override
    public void initialize(List<String> items, OptionSelectedListener listener) {
        int filtersCount = items.size();
        for (int i = 0; i < filtersCount; i++) {
            mListTitles.add(items.get(i));
            // Uses the index of the title just appended, so the numbering continues after any
            // existing items.
            mDropDown.addItem(mListTitles.size() - 1, items.get(i));
        }
        mDropDown.setOptionSelectedListener(listener);
        // Has no effect if page 0 is already current. After clear, the current page is -1, so 0
        // applies.
        setCurrentPage(0);
    }

    @Override
    public void setCurrentPage(int curPage) {
        // Out-of-range indexes and repeats of the current page are ignored.
        if (curPage != mCurrentPage
                && curPage > -1
                && curPage < mListTitles.size()) {
            mCurrentPage = curPage;
            mCurrentPageView.setText(mListTitles.get(mCurrentPage));
            mDropDown.setCurrentItem(curPage);
        }
    }

}
