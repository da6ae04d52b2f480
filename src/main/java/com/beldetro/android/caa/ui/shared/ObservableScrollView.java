/*
 * Extends ScrollView only to pass each scroll change on as the new horizontal and vertical
 * offsets. A single listener is held; setting another replaces it, and null stops the reports.
 */
package com.beldetro.android.caa.ui.shared;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its scroll position to a listener each time it scrolls.
 */
public class ObservableScrollView extends ScrollView {

    public interface OnScrollListener {
        void onScroll(int x, int y);
    }

    private OnScrollListener mOnScrollListener;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        mOnScrollListener = onScrollListener;
    }

    /**
     * The base class runs first, and the old offsets are dropped. Without a listener, the view
     * scrolls as a plain ScrollView.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(l, t);
        }
    }
}
