/*
 * A horizontal row of tabs built from a list of labels, where tapping a tab selects it and reports
 * its position. initialize inflates one TextView for each label and stores its position in the
 * view's tag. It gives each tab a corner-rounding background chosen by where it sits in the row.
 * Taps and setCurrentPage both go through the same range and change check, which marks exactly one
 * tab as selected. The ViewPager form of initialize always throws.
 */
package com.beldetro.android.caa.ui.shared;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.utils.collections.Lists;

import java.util.List;

/**
 * Allows the user to select an option by tapping a tab.
 *
 * - Using TextViews with left and right rounded corners
 * - Generate the indicators on initialise
 */
public class TabPageIndicator extends LinearLayout implements PageIndicator
{

    /**
     * Same order as the child views. A tab's position in this list equals the position stored in
     * its tag.
     */
    private final List<TextView> mIndicators = Lists.newArrayList();

    /**
     * -1 means nothing is selected. The guard in setCurrentPage uses it so that any valid index
     * differs from it.
     */
    private int mCurrentPage = -1;

    private OptionSelectedListener mListener;

    public TabPageIndicator(Context context)
    {
        super(context);
        init();
    }

    public TabPageIndicator(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public TabPageIndicator(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    private void init()
    {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    @Override
    public void initialize(ViewPager viewPager, PagerAdapter adapter)
    {
        throw new UnsupportedOperationException("Not supported at the moment. " +
                "Use initialize(List<String>, OptionSelectedListener) in conjunction with setCurrentPage(int) instead.");
    }

    /**
     * Rebuilds all tabs and clears the selection, so a later setCurrentPage with any valid
     * index applies.
     */
    @Override
    public void initialize(List<String> items, OptionSelectedListener listener)
    {
        mListener = listener;
        removeAllViews();
        mIndicators.clear();
        mCurrentPage = -1;

        final int totalPages = items.size();
        for (int i = 0; i < totalPages; i++)
        {
            final RoundedCorners roundedCorners = getRoundedCorners(i, totalPages);
            final TextView button = createButton(i, items.get(i), roundedCorners);
            addView(button);
            mIndicators.add(button);
        }
    }

    /**
     * Worked example: 1 tab gives ALL; 2 tabs give LEFT, RIGHT; 3 tabs give LEFT, NONE, RIGHT.
     * Only the ends are rounded.
     */
    private RoundedCorners getRoundedCorners(int position, int totalPages)
    {
        if (totalPages == 1)
        {
            return RoundedCorners.ALL;
        }
        else
        {
            return position == 0 ? RoundedCorners.LEFT
                    : position == (totalPages-1) ? RoundedCorners.RIGHT : RoundedCorners.NONE;
        }
    }

    private TextView createButton(int position, String text, RoundedCorners roundedCorners)
    {
        // Inflating against this layout without attaching it gives the item LinearLayout layout
        // parameters; addView in initialize then attaches it.
        TextView button = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.tab_page_indicator_item, this, false);
        button.setText(text);
        // The position is stored as an Integer tag, which the click listener reads back to learn
        // which tab was tapped.
        button.setTag(position);
        button.setOnClickListener(mOnTabClickListener);
        button.setBackgroundResource(roundedCorners.getDrawableResId());
        return button;
    }

    private OnClickListener mOnTabClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View view)
        {
            // Taps are ignored entirely, with no change to the selection, until a listener has
            // been supplied through initialize.
            if (mListener != null)
            {
                final int clickedPos = (Integer) view.getTag();
                // The tab is marked as selected before the listener is told, so the listener
                // already sees the new state.
                setCurrentPage(clickedPos);
                mListener.onOptionSelected(clickedPos);
            }
        }
    };

    @Override
    public void setCurrentPage(int curPage)
    {
        final int len = mIndicators.size();
        // Repeats of the current page and out-of-range indexes, including negative ones and any
        // index on an empty row, are ignored and leave the selection as it is.
        if (curPage != mCurrentPage && curPage > -1 && curPage < len)
        {
            mCurrentPage = curPage;
            for (int i = 0; i < len; i++)
            {
                // Exactly one tab ends up selected, and that state picks the matching look from
                // its background drawable.
                mIndicators.get(i).setSelected(i == curPage);
            }
        }
    }

    /**
     * Links each corner layout to the background drawable resource applied to a tab.
     */
    private enum RoundedCorners
    {
        LEFT(R.drawable.tab_page_indicator_bg_left_selector),
        RIGHT(R.drawable.tab_page_indicator_bg_right_selector),
        ALL(R.drawable.tab_page_indicator_bg_all_selector),
        NONE(R.drawable.tab_page_indicator_bg_none_selector);

        private int mDrawableResId;
        private RoundedCorners(int drawableResId)
        {
            this.mDrawableResId = drawableResId;
        }

        private int getDrawableResId()
        {
            return mDrawableResId;
        }
    }
}
