/*
 * Draws a programme progress bar: a highlight fills from the left edge to the elapsed fraction of
 * the programme, and a thinner background bar covers the rest along the bottom. The elapsed
 * position is the TimeReference time minus the start time. run() recomputes it and reposts itself
 * on the view's Handler every five minutes while the view is attached. With time-shifting, onDraw
 * instead animates the position up from zero over one second and then hands back to run(). A start
 * time of 0 means no programme: nothing is drawn and no refresh is scheduled.
 */
package com.beldetro.android.caa.ui.programme.show;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.config.ServerTime;
import com.beldetro.android.caa.config.TimeReference;

public class DurationView extends View implements Runnable {

    /**
     * 300000 ms, which is five minutes between position refreshes.
     */
    private static final int UPDATE_PERIOD = 300000;

    /**
     * Static and created by the first init call, so every instance shares one paint whose colour
     * came from the first instance's resources.
     */
    private static Paint paintBackgroundBar;

    private int barHeight;
    private Paint paintHighlightBar;

    /**
     * One static rectangle is reused on every draw by all instances instead of being allocated per
     * frame.
     */
    private static RectF s_rect = new RectF();
    private long programmeStartTime;
    private long programmeEndTime;
    /**
     * Milliseconds since programmeStartTime; it can exceed the duration, which onDraw handles by
     * filling the full width.
     */
    private long currentPosition;
    private long animationStartTime;
    private Interpolator interpolator;

    public DurationView(Context context) {
        super(context);
        init();
    }

    public DurationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DurationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        barHeight = getResources().getDimensionPixelSize(R.dimen.durationview_height);

        if (paintBackgroundBar == null) {
            paintBackgroundBar = new Paint();
            paintBackgroundBar.setStyle(Paint.Style.FILL);
            paintBackgroundBar.setColor(getResources().getColor(R.color.zbxSuperLightGrayColor));
        }

        paintHighlightBar = new Paint();
        paintHighlightBar.setAntiAlias(true);
        paintHighlightBar.setStyle(Paint.Style.FILL);
        paintHighlightBar.setColor(getResources().getColor(R.color.bmy_coral));

        if (!isInEditMode()) {
            // Outside the layout editor the server clock is used by default; setTimeReference can
            // replace it.
            timeReference = ServerTime.getInstance();
        }
    }

    /**
     * A start time of 0 makes onDraw draw nothing and onAttachedToWindow skip run(). Any pending
     * refresh is cancelled as well.
     */
    public void reset() {
        programmeStartTime = 0;
        programmeEndTime = 0;

        Handler handler = getHandler();
        if (handler != null) {
            handler.removeCallbacks(DurationView.this);
        }
    }

    @Override public void run() {
        // Removing before posting keeps at most one refresh pending, even though run() is called
        // from several places. With no Handler, because the view is detached, nothing is scheduled
        // until onAttachedToWindow calls run() again.
        currentPosition = getCurrentTime() - programmeStartTime;
        invalidate();

        Handler handler = getHandler();
        if (handler != null) {
            handler.removeCallbacks(DurationView.this);
            handler.postDelayed(this, UPDATE_PERIOD);
        }
    }

    public void setStartAndEndTimes(long startTime, long endTime, boolean timeShifting) {
        programmeStartTime = startTime;
        programmeEndTime = endTime;

        // Time-shifting starts an animation from position 0 that onDraw drives; otherwise run()
        // sets the real position at once.
        if (timeShifting) {
            if (interpolator == null) {
                interpolator = new DecelerateInterpolator();
            }

            currentPosition = 0;
            // The wall clock rather than timeReference is used, because it only measures how long
            // the animation has been running.
            animationStartTime = System.currentTimeMillis();
        }
        else {
            animationStartTime = 0;
            run();
        }

        invalidate();
    }

    private TimeReference timeReference = null;

    public void setTimeReference(TimeReference reference) {
        // The position is not recomputed here; the new reference is used at the next run() or
        // animation frame.
        timeReference = reference;
        invalidate();
    }

    public long getCurrentTime() {
        return timeReference.getCurrentTimeMillis();
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Restarts the periodic refresh after re-attachment, but only when a programme has been
        // set.
        if (programmeStartTime != 0) {
            run();
        }
    }

    @Override protected void onDetachedFromWindow() {
        Handler handler = getHandler();
        if (handler != null) {
            handler.removeCallbacks(DurationView.this);
        }
        super.onDetachedFromWindow();
    }

    private final float TIP_ANGLE = (float) (Math.PI / 4);

    private Path path = new Path();

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (programmeStartTime != 0) {
            long duration = programmeEndTime - programmeStartTime;

            float left = 0;
            // A zero or negative duration leaves left at 0, so no highlight is drawn.
            if (duration > 0) {
                left = (float) currentPosition / (float) duration;
            }

            // A fraction above 1 means the programme is over, so the bar fills the whole width.
            // For example, 30 minutes into a 60-minute programme on a 400 px view gives 0.5, so
            // left is 200 px and the background bar spans 200 to 400 px.
            left = left <= 1.0 ? getWidth() * left : getWidth();

            s_rect.set(left, getHeight() - barHeight, getWidth(), getHeight());
            canvas.drawRect(s_rect, paintBackgroundBar);

            // The highlight is a full-height rectangle from x 0 to left, while the background bar
            // above is only barHeight tall.
            path.reset();
            path.moveTo(0, getHeight());
            path.lineTo(left, getHeight());
            path.lineTo(left, 0);
            path.lineTo(0, 0);
            path.close();
            canvas.drawPath(path, paintHighlightBar);

            if (animationStartTime != 0) {
                // Once more than one second has passed, the animation ends and run() sets the true
                // position. Before that, the true position is scaled by the interpolator;
                // DecelerateInterpolator gives 1 - (1 - t)², so at 0.5 s a 30-minute position is
                // drawn as 22.5 minutes. Calling invalidate inside onDraw requests the next
                // animation frame.
                float timeElapsedInSeconds = (float) (System.currentTimeMillis() - animationStartTime) / 1000;
                if (timeElapsedInSeconds > 1.0f) {
                    animationStartTime = 0;
                    run();
                }
                else {
                    currentPosition = getCurrentTime() - programmeStartTime;
                    currentPosition = (long) (currentPosition * interpolator.getInterpolation(timeElapsedInSeconds));
                    invalidate();
                }
            }
        }
    }
}
