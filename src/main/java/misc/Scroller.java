package misc;

import android.content.Context;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;

/**
 * An android.widget.Scroller whose flings come to rest on a multiple of a granularity (e.g. the
 * width of one page) and report where, and whose friction can be scaled from the platform's.
 */
public class Scroller {

    private final android.widget.Scroller mScroller;
    private int mGranularity;

    public Scroller(Context context) {
        mScroller = new android.widget.Scroller(context);
    }

    public Scroller(Context context, Interpolator interpolator) {
        mScroller = new android.widget.Scroller(context, interpolator);
    }

    /** Sets the friction to the platform's scroll friction times the factor (higher stops sooner). */
    public void scaleFriction(int factor) {
        mScroller.setFriction(ViewConfiguration.getScrollFriction() * factor);
    }

    /** Flings end on a multiple of this many pixels; 0 or less turns snapping off. */
    public void setGranularity(int granularity) {
        mGranularity = granularity;
    }

    /**
     * Starts a fling like android.widget.Scroller#fling, with the end snapped to the granularity
     * (kept within minX..maxX), and returns the x where it will come to rest.
     */
    public int fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
        mScroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
        if (mGranularity > 0) {
            int snapped = Math.round(mScroller.getFinalX() / (float) mGranularity) * mGranularity;
            mScroller.setFinalX(Math.max(minX, Math.min(maxX, snapped)));
        }
        return mScroller.getFinalX();
    }

    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        mScroller.startScroll(startX, startY, dx, dy, duration);
    }

    /** Advances the scroll; true while it is still moving. */
    public boolean computeScrollOffset() {
        return mScroller.computeScrollOffset();
    }

    public int getCurrX() {
        return mScroller.getCurrX();
    }

    public boolean isFinished() {
        return mScroller.isFinished();
    }

    public void forceFinished(boolean finished) {
        mScroller.forceFinished(finished);
    }
}
