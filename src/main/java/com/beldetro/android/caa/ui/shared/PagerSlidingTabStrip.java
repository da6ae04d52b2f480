/*
 * setViewPager installs the inner PageListener on the pager and builds one tab per page through
 * notifyDataSetChanged, so setViewPager must come before any other notifyDataSetChanged call. As
 * the pager scrolls, PageListener records the current page and fractional offset, scrolls the
 * strip and invalidates it. onDraw then reads that state to place the underline, sliding indicator
 * and dividers. Page selection updates a separate selected index that drives tab styling. Every
 * pager callback is passed on to the delegate after the strip has handled it.
 */
package com.beldetro.android.caa.ui.shared;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldetro.android.caa.R;

import images.ZeeNetworkImageView;

/**
 * A row of tabs, one per page of a ViewPager, that scrolls with the pager and marks the current
 * page with an indicator line. A tab shows the page title, or the page's sticker icon when the
 * pager's adapter is a {@link StickerSetTabProvider}. Tapping a tab shows its page. The pager's
 * page changes reach the listener given to {@link #setOnPageChangeListener}.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /** An adapter whose tabs show an icon (a sticker set's) instead of a title. */
    public interface StickerSetTabProvider {
        String getPageIconStickerURL(int position);
    }

    /** An adapter that adjusts each tab once it is made (e.g. a long press, or hiding it). */
    public interface TabDecorator {
        void decorateTab(int position, View tab);
    }

    /**
     * The strip's only child; tab i sits at child index i, which scrollToChild and onDraw rely on.
     */
    private final LinearLayout mTabsContainer;
    private final Paint mRectPaint = new Paint();
    private final Paint mDividerPaint = new Paint();
    private final PageListener mPageListener = new PageListener();

    private ViewPager mPager;
    private ViewPager.OnPageChangeListener mDelegatePageListener;
    private int mTabCount;
    /**
     * The page at the left of the pager's current scroll and how far (0 to 1) it has moved toward
     * the next page; together they place the indicator.
     */
    private int mCurrentPosition;
    private float mCurrentPositionOffset;
    /**
     * The selected page, which drives each tab's selected state and text colour; it can differ
     * from mCurrentPosition while a swipe is still moving.
     */
    private int mSelectedPosition;

    private int mIndicatorColor;
    private int mUnderlineColor;
    private int mDividerColor;
    private int mTextColor;
    private int mSelectedTextColor;
    private int mIndicatorHeight;
    private int mUnderlineHeight;
    private int mDividerPadding;
    private int mTabPadding;
    /**
     * Pixels left of the current tab when scrolling to it, so the tab before it stays partly in
     * view.
     */
    private int mScrollOffset;
    private int mTabBackgroundResId;
    private boolean mShouldExpand;
    private boolean mTextAllCaps;
    /**
     * The last x passed to scrollTo, kept so unchanged positions skip the call.
     */
    private int mLastScrollX;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // fillViewport lets the tab container stretch to the strip's width when the tabs are
        // narrower. setWillNotDraw(false) is needed because the strip draws in onDraw.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        mTabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mTabsContainer);

        // Unlike the other styles, the unselected text colour has no attribute and always comes
        // from this resource.
        mTextColor = getResources().getColor(R.color.zbxMediumGrayColor);
        // Each attribute falls back to the default shown; dimension defaults go through dp() to
        // become pixels.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
        mIndicatorColor = a.getColor(R.styleable.PagerSlidingTabStrip_indicatorColor, getResources().getColor(R.color.bmy_coral));
        mUnderlineColor = a.getColor(R.styleable.PagerSlidingTabStrip_underlineColor, getResources().getColor(R.color.list_divider));
        mDividerColor = a.getColor(R.styleable.PagerSlidingTabStrip_dividerColor, getResources().getColor(R.color.list_divider));
        mSelectedTextColor = a.getColor(R.styleable.PagerSlidingTabStrip_selectedTextColor, getResources().getColor(R.color.bmy_coral));
        mIndicatorHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_indicatorHeight, dp(3));
        mUnderlineHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_underlineHeight, dp(1));
        mDividerPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_dividerPadding, dp(12));
        mTabPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_tabPaddingLeftRight, dp(24));
        mScrollOffset = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_scrollOffset, dp(52));
        mTabBackgroundResId = a.getResourceId(R.styleable.PagerSlidingTabStrip_tabBackground, R.drawable.selector_item_b);
        mShouldExpand = a.getBoolean(R.styleable.PagerSlidingTabStrip_shouldExpand, true);
        mTextAllCaps = a.getBoolean(R.styleable.PagerSlidingTabStrip_textAllCaps, true);
        a.recycle();

        mRectPaint.setAntiAlias(true);
        mRectPaint.setStyle(Paint.Style.FILL);
        mDividerPaint.setAntiAlias(true);
        mDividerPaint.setStrokeWidth(dp(1));
    }

    /**
     * Converts dp to whole pixels, truncating: at density 1.5, dp(3) is 4.5 and becomes 4.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager pager) {
        // notifyDataSetChanged reads the adapter's count at once, so a pager without an adapter is
        // rejected first. Installing the strip's listener replaces any listener set on the pager;
        // other code should hook in through setOnPageChangeListener here.
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("The ViewPager has no adapter.");
        }
        mPager = pager;
        pager.setOnPageChangeListener(mPageListener);
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mDelegatePageListener = listener;
    }

    /**
     * Takes pixels and restyles the existing tabs at once.
     */
    public void setTabPaddingLeftRight(int paddingPx) {
        mTabPadding = paddingPx;
        updateTabStyles();
    }

    /** Rebuilds the tabs from the pager's adapter. */
    public void notifyDataSetChanged() {
        // Rebuilds every tab from scratch, so any custom state on old tab views is lost.
        mTabsContainer.removeAllViews();
        PagerAdapter adapter = mPager.getAdapter();
        mTabCount = adapter.getCount();
        for (int i = 0; i < mTabCount; i++) {
            View tab;
            if (adapter instanceof StickerSetTabProvider) {
                ZeeNetworkImageView icon = new ZeeNetworkImageView(getContext());
                icon.setImageUrl(((StickerSetTabProvider) adapter).getPageIconStickerURL(i));
                tab = icon;
            } else {
                TextView text = new TextView(getContext());
                text.setText(adapter.getPageTitle(i));
                text.setGravity(Gravity.CENTER);
                text.setSingleLine();
                TypefaceUtil.setRobotoMedium(text);
                tab = text;
            }
            // The decorator runs after addTab, so what it sets on the view comes after addTab's
            // click listener and layout params.
            addTab(i, tab);
            if (adapter instanceof TabDecorator) {
                ((TabDecorator) adapter).decorateTab(i, tab);
            }
        }
        // Both indices jump to the pager's current page with no offset; the strip is then restyled
        // and scrolled to that tab.
        mCurrentPosition = mSelectedPosition = mPager.getCurrentItem();
        mCurrentPositionOffset = 0f;
        updateTabStyles();
        scrollToChild(mCurrentPosition, 0);
    }

    private void addTab(final int position, View tab) {
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPager.setCurrentItem(position);
            }
        });
        // With mShouldExpand, each tab has zero width and weight 1, so all tabs split the width
        // equally; otherwise each is as wide as its content.
        LinearLayout.LayoutParams params = mShouldExpand
                ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // Tabs are added in page order, so inserting at index position keeps child index equal to
        // page index.
        mTabsContainer.addView(tab, position, params);
    }

    /**
     * Can run any number of times. It reapplies background, left and right padding (keeping top
     * and bottom), and selected state to every tab, plus caps and colour to text tabs only; icon
     * tabs get just the first three.
     */
    private void updateTabStyles() {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            View tab = mTabsContainer.getChildAt(i);
            tab.setBackgroundResource(mTabBackgroundResId);
            tab.setPadding(mTabPadding, tab.getPaddingTop(), mTabPadding, tab.getPaddingBottom());
            tab.setSelected(i == mSelectedPosition);
            if (tab instanceof TextView) {
                TextView text = (TextView) tab;
                text.setAllCaps(mTextAllCaps);
                text.setTextColor(i == mSelectedPosition ? mSelectedTextColor : mTextColor);
            }
        }
    }

    private void scrollToChild(int position, int offset) {
        // Does nothing with no tabs or a position past the last child.
        if (mTabCount == 0 || position >= mTabsContainer.getChildCount()) {
            return;
        }
        int newScrollX = mTabsContainer.getChildAt(position).getLeft() + offset;
        // The offset is subtracted except at tab 0 with no offset, so the strip rests at 0.
        // Example: a tab at left 400 with offset 0 and mScrollOffset 104 scrolls to 296.
        if (position > 0 || offset > 0) {
            newScrollX -= mScrollOffset;
        }
        if (newScrollX != mLastScrollX) {
            mLastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn in the layout editor or when the current position has no tab.
        if (isInEditMode() || mTabCount == 0 || mCurrentPosition >= mTabsContainer.getChildCount()) {
            return;
        }
        final int height = getHeight();

        mRectPaint.setColor(mUnderlineColor);
        // The underline spans the whole tab container, not just the visible strip, so it scrolls
        // with the tabs.
        canvas.drawRect(0, height - mUnderlineHeight, mTabsContainer.getWidth(), height, mRectPaint);

        // The indicator slides between the current tab and the next as the pager scrolls.
        View currentTab = mTabsContainer.getChildAt(mCurrentPosition);
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        // Blends the current tab's edges with the next tab's by the offset. Example: current
        // 0–200, next 200–400, offset 0.25 gives a line from 50 to 250. The last tab has no next
        // tab, so it keeps its own edges.
        if (mCurrentPositionOffset > 0f && mCurrentPosition < mTabCount - 1) {
            View nextTab = mTabsContainer.getChildAt(mCurrentPosition + 1);
            lineLeft = mCurrentPositionOffset * nextTab.getLeft() + (1f - mCurrentPositionOffset) * lineLeft;
            lineRight = mCurrentPositionOffset * nextTab.getRight() + (1f - mCurrentPositionOffset) * lineRight;
        }
        mRectPaint.setColor(mIndicatorColor);
        canvas.drawRect(lineLeft, height - mIndicatorHeight, lineRight, height, mRectPaint);

        mDividerPaint.setColor(mDividerColor);
        // A divider sits at the right edge of every tab but the last, inset by mDividerPadding at
        // top and bottom.
        for (int i = 0; i < mTabCount - 1; i++) {
            View tab = mTabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), mDividerPadding, tab.getRight(), height - mDividerPadding, mDividerPaint);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            mCurrentPosition = position;
            mCurrentPositionOffset = positionOffset;
            if (position < mTabsContainer.getChildCount()) {
                // The scroll offset is the page fraction times the current tab's width, so the
                // strip follows the swipe proportionally; 0.5 across a 200 px tab gives 100 px.
                scrollToChild(position, (int) (positionOffset * mTabsContainer.getChildAt(position).getWidth()));
            }
            // Repaints so onDraw moves the indicator to the new offset.
            invalidate();
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // When the pager settles, the strip snaps to the current tab with no fractional
                // offset.
                scrollToChild(mPager.getCurrentItem(), 0);
            }
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            mSelectedPosition = position;
            // The indicator jumps only when the pager already reports this page as current;
            // otherwise later onPageScrolled calls place it.
            if (mPager.getCurrentItem() == position) {
                mCurrentPosition = position;
                mCurrentPositionOffset = 0f;
            }
            updateTabStyles();
            invalidate();
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageSelected(position);
            }
        }
    }
}
