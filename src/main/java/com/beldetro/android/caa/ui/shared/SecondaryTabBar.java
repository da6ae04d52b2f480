/*
 * Horizontal tab strip implementing PageIndicator for a list of labels. Only the list-based
 * initialize works, and the ViewPager version throws. initialize rebuilds one button per label
 * with a vertical separator between neighbors. A click selects the tab and reports its index.
 * setCurrentPage marks the selected button and hides the separators touching it.
 */
package com.beldetro.android.caa.ui.shared;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.utils.collections.Lists;

import java.util.List;
import java.util.Locale;

public class SecondaryTabBar extends LinearLayout implements PageIndicator {

    /**
     * The two lists run in parallel: mIndicators.get(i) is tab i, and mSeparators.get(i) sits
     * between tab i and tab i+1.
     */
    private final List<TextView> mIndicators = Lists.newArrayList();
    private final List<View> mSeparators = Lists.newArrayList();
    private OptionSelectedListener mListener;

    public SecondaryTabBar(Context context) {
        super(context);
        init();
    }

    public SecondaryTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SecondaryTabBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Orientation is skipped in the layout editor.
     */
    private void init() {
        if (!isInEditMode()) {
            setOrientation(HORIZONTAL);
        }
    }

    @Override
    public void initialize(ViewPager viewPager, PagerAdapter adapter) {
        throw new UnsupportedOperationException("Not supported at the moment. " +
                "Use initialize(List<String>, OptionSelectedListener) in conjunction " +
                "with setCurrentPage(int) instead.");
    }

    @Override
    public void initialize(List<String> items, OptionSelectedListener listener) {
        mListener = listener;
        // Everything is rebuilt, and the page is reset to -1 so the next setCurrentPage(0) takes
        // effect. No tab is selected until that call.
        removeAllViews();
        mIndicators.clear();
        mSeparators.clear();
        mCurrentPage = -1;
        int totalPages = items.size();
        for (int i = 0; i < totalPages; i++) {
            TextView button = createButton(items.get(i));
            // A separator goes before every button except the first, so n labels give n-1
            // separators.
            if (i != 0) {
                View separator = createSeparator();
                mSeparators.add(separator);
                addView(separator);
            }
            addView(button);
            mIndicators.add(button);
        }
    }

    private View createSeparator() {
        return LayoutInflater.from(getContext()).inflate(R.layout.separator_vertical_line, this, false);
    }

    private TextView createButton(String text) {
        TextView button = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.bottom_tab_indicator_item, this, false);
        // Labels are upper-cased using the device's default locale.
        button.setText(text.toUpperCase(Locale.getDefault()));
        button.setOnClickListener(mOnTabClickListener);
        return button;
    }

    private int mCurrentPage = -1;
    private OnClickListener mOnTabClickListener =  new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks are ignored while no listener is set, so selection changes only after
            // initialize has received a listener.
            if (mListener != null) {
                int position = getPosition(v) ;
                setCurrentPage(position);
                mListener.onOptionSelected(position);
            }
        }
    };

    @Override
    public void setCurrentPage(int curPage) {
        int len = mIndicators.size();
        // Selection changes only for a new, in-range index. Separators below are recalculated on
        // every call.
        if (curPage != mCurrentPage && curPage > -1 && curPage < len) {
            mCurrentPage = curPage;

            for (int i = 0; i < len; i++) {
                mIndicators.get(i).setSelected(i == curPage);
            }
        }
        // The separators at curPage-1 and curPage border the selected tab and are hidden. With 4
        // tabs and curPage 2, separator 0 shows and separators 1 and 2 hide. An index of -1 hides
        // none.
        for (int i = 0; i < mSeparators.size(); i++) {
            if (curPage != i && i != curPage - 1) {
                mSeparators.get(i).setVisibility(View.VISIBLE);
            } else {
                mSeparators.get(i).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Matches by identity. An unknown view falls back to index 0.
     */
    private int getPosition(View selected) {
        for (int i = 0; i < mIndicators.size(); i++) {
            if (mIndicators.get(i) == selected) {
                return i;
            }
        }
        return 0;
    }
}
