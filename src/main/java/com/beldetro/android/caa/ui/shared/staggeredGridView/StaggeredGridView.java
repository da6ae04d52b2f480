/*
 * Lays out every adapter item at once inside a ScrollView. A horizontal container holds one
 * vertical LinearLayout per column. layoutItems rebuilds the whole container each time the
 * adapter, column count, margin, data or width changes. Each item is measured at the column width,
 * and its height is added to a running total so the next item goes to the shortest column. Item
 * views are never recycled, and all of them are created on every layout.
 */
package com.beldetro.android.caa.ui.shared.staggeredGridView;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;

import com.beldetro.android.caa.R;

/**
 * A vertically scrolling grid of columns whose items keep their own heights: each adapter item
 * goes to the column that is shortest so far, with itemMargin between items and columns. Column
 * count (numColumns) and margin may come from the layout or be set from code; a data change lays
 * the items out again.
 */
public class StaggeredGridView extends ScrollView {

    private static final int DEFAULT_COLUMN_COUNT = 2;

    private final LinearLayout mColumnsContainer;
    private ListAdapter mAdapter;
    private int mColumnCount = DEFAULT_COLUMN_COUNT;
    private int mItemMargin;
    /**
     * The width used by the last layout. It starts at -1, so the first size change always lays the
     * items out.
     */
    private int mLaidOutWidth = -1;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            layoutItems();
        }

        @Override
        public void onInvalidated() {
            layoutItems();
        }
    };

    public StaggeredGridView(Context context) {
        this(context, null);
    }

    public StaggeredGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StaggeredGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BadStaggeredGridView);
            // At least one column is kept, because the column count sizes the arrays and divides
            // the width in layoutItems.
            mColumnCount = Math.max(1, a.getInteger(R.styleable.BadStaggeredGridView_numColumns, DEFAULT_COLUMN_COUNT));
            mItemMargin = a.getDimensionPixelSize(R.styleable.BadStaggeredGridView_itemMargin, 0);
            a.recycle();
        }
        // The container fills the viewport even when the items are shorter than the view.
        setFillViewport(true);
        mColumnsContainer = new LinearLayout(context);
        mColumnsContainer.setOrientation(LinearLayout.HORIZONTAL);
        // A ScrollView takes a single child, so the columns live inside this one container.
        addView(mColumnsContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setColumnCount(int columnCount) {
        mColumnCount = Math.max(1, columnCount);
        layoutItems();
    }

    public int getColumnCount() {
        return mColumnCount;
    }

    public void setItemMargin(int itemMargin) {
        mItemMargin = itemMargin;
        layoutItems();
    }

    public ListAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            // The old adapter is unregistered so its changes no longer rebuild this grid.
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        layoutItems();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The layout is posted so it runs after the current layout pass, not in the middle of it.
        if (w != mLaidOutWidth) {
            // Column widths are known only now: items are placed again.
            post(new Runnable() {
                @Override
                public void run() {
                    layoutItems();
                }
            });
        }
    }

    private void layoutItems() {
        mColumnsContainer.removeAllViews();
        // Left and top padding here, the right margin of each column and the bottom margin of each
        // item together put one margin between items and around the edges.
        mColumnsContainer.setPadding(mItemMargin, mItemMargin, 0, 0);
        LinearLayout[] columns = new LinearLayout[mColumnCount];
        int[] heights = new int[mColumnCount];
        for (int c = 0; c < mColumnCount; c++) {
            columns[c] = new LinearLayout(getContext());
            columns[c].setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            params.rightMargin = mItemMargin;
            mColumnsContainer.addView(columns[c], params);
        }
        // The width is recorded before the adapter check, so a later size change to the same width
        // does not start another layout.
        mLaidOutWidth = getWidth();
        if (mAdapter == null) {
            return;
        }
        // This matches the width each weighted column gets. For example, a width of 1000 with no
        // padding, a margin of 10 and 2 columns gives (1000 - 10) / 2 - 10 = 485. Before the first
        // layout the width is 0, so the result clamps to 0.
        int columnWidth = Math.max(0, (getWidth() - getPaddingLeft() - getPaddingRight() - mItemMargin) / mColumnCount - mItemMargin);
        for (int i = 0; i < mAdapter.getCount(); i++) {
            int shortest = 0;
            // Because the comparison is strict, a tie goes to the lowest column index.
            for (int c = 1; c < mColumnCount; c++) {
                if (heights[c] < heights[shortest]) {
                    shortest = c;
                }
            }
            // A null convertView means a new view is made for every item on every layout.
            View item = mAdapter.getView(i, null, columns[shortest]);
            if (columnWidth > 0) {
                // The item is measured at an exact width with unbounded height, which gives its
                // natural height at that width.
                item.measure(MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = mItemMargin;
            columns[shortest].addView(item, params);
            // Before the grid has a width, items are spread one per column in turn.
            heights[shortest] += (columnWidth > 0 ? item.getMeasuredHeight() : 1) + mItemMargin;
        }
    }
}
