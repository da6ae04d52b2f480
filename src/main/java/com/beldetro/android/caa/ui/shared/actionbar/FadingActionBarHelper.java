package com.beldetro.android.caa.ui.shared.actionbar;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;

/**
 * Fades the action bar's background in as a header view scrolls away under it: fully see-through
 * while the header shows, opaque once the header has scrolled up behind the bar. Each change of
 * the background's alpha (0 to 255) is told to the listener.
 */
public class FadingActionBarHelper {

    public interface OnAlphaChangeListener {
        void onAlphaChanged(int alpha);
    }

    private final int mActionBarBackgroundResId;
    private ActionBar mActionBar;
    private Drawable mActionBarBackground;
    private View mHeaderView;
    private int mActionBarHeight;
    private int mLastAlpha = -1;
    private OnAlphaChangeListener mOnAlphaChangeListener;

    public FadingActionBarHelper(int actionBarBackgroundResId) {
        mActionBarBackgroundResId = actionBarBackgroundResId;
    }

    /** Takes over the activity's action bar background; the header view's scrolling drives it. */
    public void initActionBar(Activity activity, View headerView) {
        mActionBar = activity.getActionBar();
        mHeaderView = headerView;
        TypedValue tv = new TypedValue();
        if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            mActionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, activity.getResources().getDisplayMetrics());
        }
        setActionBarBackground(activity.getResources().getDrawable(mActionBarBackgroundResId));
    }

    public void setOnAlphaChangeListener(OnAlphaChangeListener onAlphaChangeListener) {
        mOnAlphaChangeListener = onAlphaChangeListener;
    }

    /** A new background keeps the fade reached so far. */
    public void setActionBarBackground(Drawable background) {
        mActionBarBackground = background.mutate();
        if (mActionBar != null) {
            mActionBar.setBackgroundDrawable(mActionBarBackground);
        }
        int alpha = mLastAlpha;
        mLastAlpha = -1;
        setAlpha(alpha == -1 ? 0 : alpha);
    }

    public AbsListView.OnScrollListener getOnScrollListener() {
        return mOnScrollListener;
    }

    /** The alpha for a header scrolled up by scrolledY pixels out of its height. */
    static int alphaFor(int scrolledY, int headerHeight, int actionBarHeight) {
        int fadeDistance = headerHeight - actionBarHeight;
        if (fadeDistance <= 0) {
            return scrolledY > 0 ? 255 : 0;
        }
        float ratio = Math.min(Math.max(scrolledY, 0), fadeDistance) / (float) fadeDistance;
        return (int) (ratio * 255);
    }

    private void setAlpha(int alpha) {
        if (alpha != mLastAlpha) {
            mLastAlpha = alpha;
            if (mActionBarBackground != null) {
                mActionBarBackground.setAlpha(alpha);
            }
            if (mOnAlphaChangeListener != null) {
                mOnAlphaChangeListener.onAlphaChanged(alpha);
            }
        }
    }

    private final AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            View topChild = view.getChildAt(0);
            if (topChild == null || mHeaderView == null) {
                setAlpha(0);
            } else if (firstVisibleItem > 0) {
                setAlpha(255);
            } else {
                setAlpha(alphaFor(-topChild.getTop(), mHeaderView.getHeight(), mActionBarHeight));
            }
        }
    };
}
