/*
 * Tracks a downward drag on a FrameLayout and turns it into a refresh. Once the finger moves more
 * than the touch slop while every child is scrolled to its top, the layout takes the gesture and
 * feeds the pulled share to the header transformer. Letting go past the threshold enters the
 * refreshing state and tells the listener. Touch handling stays off until setup has supplied
 * options.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Stand-in for ActionBar-PullToRefresh (not served): a layout whose content can be pulled down
 * from its top. A pull that goes past the refresh distance and is let go starts refreshing (the
 * header over the action bar shows it, the listener is told) until setRefreshComplete.
 */
public class PullToRefreshLayout extends FrameLayout {

    private Activity mActivity;
    private Options mOptions;
    private OnRefreshListener mOnRefreshListener;
    private boolean mChildrenPullable;
    private HeaderTransformer mHeaderTransformer;
    private View mHeaderView;

    private final int mTouchSlop;
    private float mInitialY;
    private boolean mPulling;
    private boolean mReadyToRefresh;
    private boolean mRefreshing;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * One flag makes every child pullable, whereas the library's setup can instead name which
     * children are pullable; this stub offers no per-child choice.
     */
    void setup(Activity activity, Options options, OnRefreshListener listener, boolean childrenPullable) {
        mActivity = activity;
        mOptions = options;
        mOnRefreshListener = listener;
        mChildrenPullable = childrenPullable;
        mHeaderTransformer = options.headerTransformer != null ? options.headerTransformer : new DefaultHeaderTransformer();

        removeHeaderView();
        if (options.headerLayout != 0) {
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            mHeaderView = LayoutInflater.from(activity).inflate(options.headerLayout, decorView, false);
            decorView.addView(mHeaderView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
            mHeaderView.setVisibility(View.GONE);
            mHeaderTransformer.onViewCreated(activity, mHeaderView);
        }
        mHeaderTransformer.onReset();
    }

    private void removeHeaderView() {
        if (mHeaderView != null && mHeaderView.getParent() != null) {
            ((ViewGroup) mHeaderView.getParent()).removeView(mHeaderView);
        }
        mHeaderView = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeHeaderView();
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    /** Shows (or hides) the refreshing state without telling the listener. */
    public void setRefreshing(boolean refreshing) {
        if (refreshing != mRefreshing) {
            mRefreshing = refreshing;
            if (refreshing) {
                showHeader();
                mHeaderTransformer.onRefreshStarted();
            } else {
                reset();
            }
        }
    }

    public void setRefreshComplete() {
        setRefreshing(false);
    }

    private void showHeader() {
        if (mHeaderView != null) {
            mHeaderView.setVisibility(View.VISIBLE);
        }
    }

    private void reset() {
        mPulling = false;
        mReadyToRefresh = false;
        if (mHeaderView != null) {
            mHeaderView.setVisibility(View.GONE);
        }
        if (mHeaderTransformer != null) {
            mHeaderTransformer.onReset();
        }
    }

    /** A pull starts only from content scrolled to its top. */
    private boolean canPull() {
        if (!mChildrenPullable || mRefreshing || getChildCount() == 0) {
            return false;
        }
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).canScrollVertically(-1)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mOptions == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = event.getY();
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mPulling && event.getY() - mInitialY > mTouchSlop && canPull()) {
                    mPulling = true;
                    showHeader();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mPulling = false;
                break;
        }
        return mPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mPulling) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float distance = Math.max(1f, getHeight() * mOptions.refreshScrollDistance);
                float pulled = Math.max(0f, Math.min(1f, (event.getY() - mInitialY) / distance));
                mHeaderTransformer.onPulled(pulled);
                if (pulled >= 1f && !mReadyToRefresh) {
                    mReadyToRefresh = true;
                    mHeaderTransformer.onReleaseToRefresh();
                } else if (pulled < 1f) {
                    mReadyToRefresh = false;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mReadyToRefresh) {
                    mPulling = false;
                    mReadyToRefresh = false;
                    setRefreshing(true);
                    if (mOnRefreshListener != null) {
                        mOnRefreshListener.onRefreshStarted(this);
                    }
                } else {
                    reset();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                reset();
                return true;
        }
        return true;
    }
}
