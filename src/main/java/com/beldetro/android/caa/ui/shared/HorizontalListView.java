/*
 * Builds one child view for every adapter item at once, with no recycling, and lays them out in a
 * row shifted left by mScrollX. That offset is the only scroll state: scrolling moves the children
 * by running layout again, not by scrolling the canvas. Touches feed a GestureDetector. A drag
 * calls scrollToX directly, a fling drives a Scroller that computeScroll polls each frame, and a
 * confirmed tap is matched to a child by its x. onLayout recomputes mMaxScrollX, the bound
 * scrollToX clamps to, so the limit is known only after a layout pass.
 */
package com.beldetro.android.caa.ui.shared;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.beldetro.android.caa.R;

/**
 * A list laid out left to right that scrolls sideways (drag or fling). Items may get a fixed size
 * (itemWidth, itemHeight) and a divider between them (hdivider, dividerWidth). A tapped item is
 * reported to the OnItemClickListener; setSelection marks an item as selected and scrolls it into
 * view.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    private int mItemWidth;
    private int mItemHeight;
    private Drawable mDivider;
    private int mDividerWidth;
    /**
     * Pixels the content is shifted left. scrollToX keeps it between 0 and mMaxScrollX.
     */
    private int mScrollX;
    /**
     * Content width minus view width, or 0 when all items fit. It is set in onLayout.
     */
    private int mMaxScrollX;
    /**
     * This is a child index. It equals the adapter position because resetViews adds one child per
     * item, in order.
     */
    private int mSelectedPosition = INVALID_POSITION;
    private final Scroller mScroller;
    private final GestureDetector mGestureDetector;
    private final Rect mDividerRect = new Rect();

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Any data change rebuilds every child. The scroll offset is kept, and onLayout pulls
            // it back if the content got narrower.
            resetViews();
        }

        @Override
        public void onInvalidated() {
            resetViews();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalListView);
        mItemWidth = a.getDimensionPixelSize(R.styleable.HorizontalListView_itemWidth, 0);
        mItemHeight = a.getDimensionPixelSize(R.styleable.HorizontalListView_itemHeight, 0);
        mDivider = a.getDrawable(R.styleable.HorizontalListView_hdivider);
        // The divider width defaults to 1 pixel when a divider drawable is given, and to 0
        // otherwise.
        mDividerWidth = a.getDimensionPixelSize(R.styleable.HorizontalListView_dividerWidth, mDivider != null ? 1 : 0);
        a.recycle();
        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context, mGestureListener);
        setWillNotDraw(false);
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        // A new adapter starts at the left end.
        mScrollX = 0;
        resetViews();
    }

    private void resetViews() {
        // Each view is requested with a null convertView, so every data change creates all item
        // views again.
        removeAllViewsInLayout();
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                View child = mAdapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    // onMeasure never reads these params. They are only needed to add the child.
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                addViewInLayout(child, -1, params, true);
                // Newly built views start unselected, so the selection marker is set again after
                // each rebuild.
                child.setSelected(i == mSelectedPosition);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    public View getSelectedView() {
        // This relies on child i being item i.
        return mSelectedPosition == INVALID_POSITION ? null : getChildAt(mSelectedPosition);
    }

    @Override
    public int getSelectedItemPosition() {
        return mSelectedPosition;
    }

    @Override
    public void setSelection(int position) {
        mSelectedPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
        // Scrolls only as far as needed: a child cut off on the left is aligned to the left edge,
        // and one cut off on the right to the right edge. For example, with width 300, mScrollX
        // 100 and the child's right at 360, the new offset is 100 + 360 - 300 = 160. Before the
        // first layout the width is 0, so nothing scrolls.
        View child = getChildAt(position);
        if (child != null && getWidth() > 0) {
            if (child.getLeft() < 0) {
                scrollToX(mScrollX + child.getLeft());
            } else if (child.getRight() > getWidth()) {
                scrollToX(mScrollX + child.getRight() - getWidth());
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        // Child height is exactly itemHeight when set. Otherwise it is unbounded if the parent
        // gave no limit, else at most the height inside the padding.
        int childHeightSpec = mItemHeight > 0 ? MeasureSpec.makeMeasureSpec(mItemHeight, MeasureSpec.EXACTLY)
                : MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(Math.max(height, 0), MeasureSpec.AT_MOST);
        // Without itemWidth each child takes its natural width with no limit, since the row can
        // scroll.
        int childWidthSpec = mItemWidth > 0 ? MeasureSpec.makeMeasureSpec(mItemWidth, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int tallest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidthSpec, childHeightSpec);
            tallest = Math.max(tallest, child.getMeasuredHeight());
        }
        // With a height that is not exact, the list wraps its tallest child plus padding. Width
        // always stays as super.onMeasure measured it.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            setMeasuredDimension(getMeasuredWidth(), tallest + getPaddingTop() + getPaddingBottom());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // x is where the next child starts on screen, already shifted by the offset. Each child is
        // followed by a gap of one divider width.
        int x = getPaddingLeft() - mScrollX;
        int contentWidth = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            child.layout(x, getPaddingTop(), x + w, getPaddingTop() + child.getMeasuredHeight());
            x += w + mDividerWidth;
            // Dividers count only between children. With widths 100 and 120, divider 2 and padding
            // 10 on each side, contentWidth is 10 + 100 + 2 + 120 + 10 = 242.
            contentWidth += w + (i < getChildCount() - 1 ? mDividerWidth : 0);
        }
        contentWidth += getPaddingRight();
        // Continuing that example, a view 200 wide gets mMaxScrollX 242 - 200 = 42.
        mMaxScrollX = Math.max(0, contentWidth - (right - left));
        if (mScrollX > mMaxScrollX) {
            // Pulls the offset back when the content shrank or the view grew. scrollToX then asks
            // for another layout.
            scrollToX(mMaxScrollX);
        }
    }

    private void scrollToX(int x) {
        int clamped = Math.max(0, Math.min(x, mMaxScrollX));
        // Layout is requested only when the clamped offset actually moves, so the call from
        // onLayout settles after one extra pass instead of looping.
        if (clamped != mScrollX) {
            mScrollX = clamped;
            requestLayout();
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        // While a fling runs, each frame copies the scroller's x and schedules the next frame.
        // scrollToX clamps the value again.
        if (mScroller.computeScrollOffset()) {
            scrollToX(mScroller.getCurrX());
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mDivider != null && mDividerWidth > 0) {
            for (int i = 0; i < getChildCount() - 1; i++) {
                View child = getChildAt(i);
                // Each divider fills the gap right of its child, at that child's height. No
                // divider is drawn after the last child.
                mDividerRect.set(child.getRight(), child.getTop(), child.getRight() + mDividerWidth, child.getBottom());
                mDivider.setBounds(mDividerRect);
                mDivider.draw(canvas);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Children keep downs and taps. The gesture is taken from them only on a move the detector
        // consumed, that is, once a drag is under way.
        return mGestureDetector.onTouchEvent(ev) && ev.getActionMasked() == MotionEvent.ACTION_MOVE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        // The event is always consumed, so the detector sees the rest of a gesture that started
        // here.
        return true;
    }

    private final GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Touching the list stops a running fling.
            mScroller.forceFinished(true);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Once dragging starts, ancestors may no longer intercept the rest of the gesture.
            getParent().requestDisallowInterceptTouchEvent(true);
            // distanceX is positive when the finger moves left, which raises the offset and moves
            // the content left.
            scrollToX(mScrollX + (int) distanceX);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The velocity is negated because a leftward fling has negative velocity but must
            // raise the offset. The fling is bounded to 0 through mMaxScrollX and applied in
            // computeScroll.
            mScroller.fling(mScrollX, 0, (int) -velocityX, 0, 0, mMaxScrollX, 0, 0);
            // The redraw starts the computeScroll calls that animate the fling.
            invalidate();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // The children's left and right edges already include the scroll offset. A tap on
                // a divider gap or on padding matches no child and returns false.
                if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                    performItemClick(child, i, mAdapter.getItemId(i));
                    return true;
                }
            }
            return false;
        }
    };
}
