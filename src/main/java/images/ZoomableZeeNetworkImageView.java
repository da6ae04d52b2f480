/*
 * Sends each touch event to a ScaleGestureDetector and a GestureDetector, which turn pinches into
 * setZoom calls and one-finger drags into clamped translations. Zoom uses the view's own scale,
 * pivot and translation properties, so the whole view is scaled and moved, not a matrix inside it.
 * mScale mirrors the view's scale and is the state both listeners and clampTranslation read.
 */
package images;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * A ZeeNetworkImageView the user can zoom into with two fingers (up to MAX_SCALE), move around
 * while zoomed, and put back with a double tap.
 */
public class ZoomableZeeNetworkImageView extends ZeeNetworkImageView {

    private static final float MAX_SCALE = 4f;

    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;
    /**
     * Kept between 1 and MAX_SCALE by setZoom; panning is only allowed while it is above 1.
     */
    private float mScale = 1f;

    public ZoomableZeeNetworkImageView(Context context) {
        this(context, null);
    }

    public ZoomableZeeNetworkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomableZeeNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The detector's factor is relative to the previous scale event, so it multiplies
                // the current zoom: at 2 with a factor of 1.1 the new zoom is 2.2, then clamped.
                setZoom(mScale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on the first touch lets the detector go on to report scrolls and
                // double taps for the same gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (mScale > 1f) {
                    // distanceX is the old position minus the new one, so subtracting it makes the
                    // image follow the finger.
                    setTranslationX(clampTranslation(getTranslationX() - distanceX, getWidth(), getPivotX()));
                    setTranslationY(clampTranslation(getTranslationY() - distanceY, getHeight(), getPivotY()));
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                resetZoom();
                return true;
            }
        });
    }

    public float getZoom() {
        return mScale;
    }

    /** Zooms to the scale (kept within 1..MAX_SCALE) around the given point of the view. */
    public void setZoom(float scale, float focusX, float focusY) {
        mScale = Math.max(1f, Math.min(MAX_SCALE, scale));
        setPivotX(focusX);
        setPivotY(focusY);
        setScaleX(mScale);
        setScaleY(mScale);
        // At scale 1 the view covers its bounds exactly, so any offset left from panning is
        // dropped.
        if (mScale == 1f) {
            setTranslationX(0);
            setTranslationY(0);
        }
    }

    public void resetZoom() {
        setZoom(1f, getWidth() / 2f, getHeight() / 2f);
    }

    /** The image may be moved at most so far that its zoomed edge reaches the view's edge. */
    private float clampTranslation(float translation, int size, float pivot) {
        // Scaling by s around pivot p moves the left edge to -p(s-1) and the right edge to
        // size+(size-p)(s-1); e.g. width 400, pivot 100, scale 2 allows translations from -300 to
        // 100.
        float min = -(size - pivot) * (mScale - 1f);
        float max = pivot * (mScale - 1f);
        return Math.max(min, Math.min(max, translation));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event, since |= still calls the second one; the superclass gets
        // the event only when neither reports it handled.
        boolean handled = mScaleDetector.onTouchEvent(event);
        handled |= mGestureDetector.onTouchEvent(event);
        return handled || super.onTouchEvent(event);
    }
}
