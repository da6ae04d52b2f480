/*
 * Draws a coral callout for the EPG's target time: a rounded box holding the formatted time or the
 * 'now' string, sitting on a small triangle and a stem that rises from the view's bottom padding.
 * setTargetTime sets the text and, through handleZoom, starts a zoom-in followed by a delayed
 * zoom-out. Both are steps in a four-state machine whose timing is measured from zoomStart.
 * zoomRunnable reposts itself on the view's Handler and recomputes scale from elapsed uptime until
 * the zoom settles; each scale change invalidates the view, and onDraw rebuilds the path from
 * scale. hideAndLock and releaseLock use zoomOutLock to stop zoom-ins and hide scheduling.
 */
package com.beldetro.android.caa.home.epg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.ui.shared.TypefaceUtil;
import com.beldetro.android.caa.utils.DateFormatter;

import java.util.Locale;

public class EpgTimeIndicator extends View {

    /**
     * Zoom state machine: ZOOMED_OUT goes to ZOOMING_IN, then ZOOMED_IN, then ZOOMING_OUT, then
     * back to ZOOMED_OUT; zoomIn and zoomOut can reverse either ZOOMING state part-way through.
     */
    private final static int STATUS_ZOOMED_OUT = 0;
    private final static int STATUS_ZOOMING_IN = 1;
    private final static int STATUS_ZOOMED_IN = 2;
    private final static int STATUS_ZOOMING_OUT = 3;
    private static final String TIME_PATTERN = "h:mma";
    private final Paint paint = new Paint();
    private final Handler handler = new Handler();
    /**
     * How long scheduleHide waits before zooming out; each new target time restarts this wait.
     */
    private static final int ZOOM_OUT_DELAY = 1000; // 1 second
    /**
     * Length in milliseconds of one zoom in or out; calcZoomScale divides elapsed uptime by it.
     */
    private static final int ZOOM_DURATION = 200;
    private static final float MAX_SCALE = 2.5f;
    private static final float MIN_SCALE = 1.0f;
    /** Half width and heights of the time 'stem' */
    private float stemHalfWidth, stemHeightMin, stemHeightMax, stemHeightMinOriginal;

    private float triangleHalfWidth, triangleHeight;
    private float boxHalfWidth, boxHalfWidthOriginal;
    private float boxHeight, boxHeightOriginal;
    private float cornerRadius, cornerRadiusOriginal;
    private float textSize;
    /**
     * Current size factor between MIN_SCALE and MAX_SCALE; onDraw derives the box, corners, text
     * and stem height from it.
     */
    private float scale;
    private Path path = new Path();
    private RectF rectF = new RectF(0, 0, 0, 0);
    private int status = STATUS_ZOOMED_OUT;
    private String timeString;
    /**
     * While true, zoomIn and scheduleHide do nothing, so the indicator is not enlarged; zoomOut
     * itself ignores the lock.
     */
    private boolean zoomOutLock = false;

    // Identifies the first target time set on the view, so that the initial setup skips the zoom animation
    private boolean viewEPGTimeIndicatorJustCreated = true;

    private int colorBG;
    private int textColor;
    /**
     * Whether the last target time passed to setTargetTime was 'now'; setTargetTime uses it to
     * skip the zoom when 'now' is set again while already 'now'.
     */
    private boolean isNow;
    /**
     * Uptime in milliseconds at which the current zoom began, back-dated when a zoom is reversed
     * part-way.
     */
    private long zoomStart;

    /**
     * Animation step: applies the scale for the elapsed time, and calcZoomScale may move status to
     * a settled state.
     */
    private Runnable zoomRunnable = new Runnable() {
        public void run() {
            setScale(calcZoomScale());
            if (isZooming()) {
                // Reposts with no delay, so the step runs once per pass of the message queue until
                // calcZoomScale settles status.
                handler.post(zoomRunnable);
            }
        }
    };

    private Runnable zoomOutRunnable = new Runnable() {
        public void run() {
            zoomOut();
        }
    };

    public EpgTimeIndicator(Context context) {
        super(context);
        init();
    }

    public EpgTimeIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EpgTimeIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Loads all sizes from resources; the *Original copies let
     * resetTimeIndicatorSettingsToOriginal undo the smaller 'now' sizes applied at the end.
     */
    private void init() {
        colorBG = getResources().getColor(R.color.bmy_coral);
        stemHalfWidth = getResources().getDimension(R.dimen.epg_timeindicator_stemwidth) / 2;
        stemHeightMin = stemHeightMinOriginal = getResources().getDimension(R.dimen.epg_timeindicator_stemheight);
        triangleHalfWidth = getResources().getDimension(R.dimen.epg_timeindicator_trianglewidth) / 2;
        triangleHeight = getResources().getDimension(R.dimen.epg_timeindicator_triangleheight);
        boxHalfWidth = boxHalfWidthOriginal = getResources().getDimension(R.dimen.epg_timeindicator_boxwidth) / 2;
        boxHeight = boxHeightOriginal = getResources().getDimension(R.dimen.epg_timeindicator_boxheight);
        cornerRadius = cornerRadiusOriginal = getResources().getDimension(R.dimen.epg_timeindicator_boxcornerradius);
        textSize = getResources().getDimension(R.dimen.epg_timeindicator_textsize);
        textColor = getResources().getColor(R.color.text_white);
        // Tallest stem: the slider's height minus its padding and the triangle; onMeasure adds the
        // triangle and the fully zoomed box back to get the needed height.
        stemHeightMax = getResources().getDimension(R.dimen.epg_timeslider_height)
                - getResources().getDimension(R.dimen.epg_timeslider_padding)
                - triangleHeight;
        scale = MIN_SCALE;
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        if(!isInEditMode()) {
            paint.setTypeface(TypefaceUtil.getRobotoMedium(getContext()));
        }
        // The first setTargetTime after construction then only clears this flag instead of
        // zooming.
        setViewEPGTimeIndicatorJustCreated(true);
        setNewTimeIndicatorPropertiesForNow();
    }

    /** Set the target time which is indicated by this view. */
    public void setTargetTime(long targetTime, boolean isNow) {
        // Every call drops the 'now' sizes set in init, so those sizes apply only until the first
        // target time arrives.
        resetTimeIndicatorSettingsToOriginal();
        setTimeString(targetTime, isNow);
        // Zooms unless both the old and the new time are 'now'. For example, now to now leaves the
        // indicator still, while now to 9:30 or 9:30 to 9:45 zooms it in.
        if (!this.isNow || !isNow) {
            this.isNow = isNow;
            handleZoom();
        }
    }

    /**
     * Skips the animation on the very first target time; after that, each change zooms in and
     * re-arms the delayed zoom-out.
     */
    private void handleZoom() {
        if (getViewEPGTimeIndicatorJustCreated())
            setViewEPGTimeIndicatorJustCreated(false);
        else {
            zoomIn();
            scheduleHide();
        }
    }

    private boolean getViewEPGTimeIndicatorJustCreated() {
        return viewEPGTimeIndicatorJustCreated;
    }

    private void setViewEPGTimeIndicatorJustCreated(boolean value) {
        viewEPGTimeIndicatorJustCreated = value;
    }

    private void resetTimeIndicatorSettingsToOriginal() {
        boxHeight = boxHeightOriginal;
        boxHalfWidth = boxHalfWidthOriginal;
        stemHeightMin = stemHeightMinOriginal;
        cornerRadius = cornerRadiusOriginal;
    }

    private void setTimeString(long targetTime, boolean isNow) {
        timeString = isNow ? BeldetroApplication.getInstance().getResources().getString(R.string.epg_time_now)
                : DateFormatter.getInstance().formatTime(targetTime, TIME_PATTERN).toLowerCase(Locale.getDefault());
        invalidate();
    }

    /**
     * When already ZOOMING_IN or ZOOMED_IN, it only cancels the pending hide, so repeated changes
     * keep the box enlarged.
     */
    private void zoomIn() {
        if (!zoomOutLock) {
            resetTimeIndicatorSettingsToOriginal();
            long now;
            switch (status) {
                case STATUS_ZOOMED_OUT:
                    zoomStart = SystemClock.uptimeMillis();
                    status = STATUS_ZOOMING_IN;
                    handler.post(zoomRunnable);
                    break;
                case STATUS_ZOOMING_OUT:
                    now = SystemClock.uptimeMillis();
                    // Reverses a zoom-out by back-dating zoomStart so the zoom-in continues from
                    // the same scale. For example, 50 ms into a zoom-out the scale is 2.5 -
                    // 1.5*0.25 = 2.125; zoomStart becomes now - 150, which gives rate 0.75 and 1 +
                    // 1.5*0.75 = 2.125.
                    zoomStart = now - (ZOOM_DURATION - (now - zoomStart));
                    status = STATUS_ZOOMING_IN;
                    handler.post(zoomRunnable);
                    break;
            }
            // Cancels any pending zoom-out; handleZoom's scheduleHide then posts a fresh one.
            handler.removeCallbacks(zoomOutRunnable);
        }
    }

    /**
     * Sets the lock first so zoomIn and scheduleHide are ignored, then replaces any delayed
     * zoom-out with an immediate one.
     */
    public void hideAndLock() {
        zoomOutLock = true;
        handler.removeCallbacks(zoomOutRunnable);
        handler.post(zoomOutRunnable);
    }

    /**
     * Only lifts the lock; the indicator stays as it is until the next target time change zooms it
     * in.
     */
    public void releaseLock() {
        zoomOutLock = false;
    }

    /**
     * Restarts the ZOOM_OUT_DELAY countdown; while locked, nothing is scheduled here because
     * hideAndLock has already posted the zoom-out.
     */
    private void scheduleHide() {
        if (!zoomOutLock) {
            handler.removeCallbacks(zoomOutRunnable);
            handler.postDelayed(zoomOutRunnable, ZOOM_OUT_DELAY);
        }
    }

    /**
     * Mirror of zoomIn: starts a fresh zoom-out from ZOOMED_IN or reverses a zoom-in in progress;
     * when already zoomed out or zooming out it does nothing.
     */
    private void zoomOut() {
        long now;
        switch (status) {
            case STATUS_ZOOMING_IN:
                now = SystemClock.uptimeMillis();
                // Uses the same back-dating as zoomIn, so the scale does not jump when a zoom-in
                // is cut short.
                zoomStart = now - (ZOOM_DURATION - (now - zoomStart));
                status = STATUS_ZOOMING_OUT;
                handler.post(zoomRunnable);
                break;
            case STATUS_ZOOMED_IN:
                zoomStart = SystemClock.uptimeMillis();
                status = STATUS_ZOOMING_OUT;
                handler.post(zoomRunnable);
                break;
        }
    }

    /**
     * Initial look before any target time: the '_now' sized box with empty text, which onDraw
     * leaves out while zoomed out.
     */
    private void setNewTimeIndicatorPropertiesForNow() {
        boxHeight = getResources().getDimension(R.dimen.epg_timeindicator_boxheight_now);
        boxHalfWidth = getResources().getDimension(R.dimen.epg_timeindicator_boxwidth_now) / 2;
        stemHeightMin = getResources().getDimension(R.dimen.epg_timeindicator_stemheight_now);
        cornerRadius = getResources().getDimension(R.dimen.epg_timeindicator_boxcornerradius_now);
        timeString = "";
    }

    private boolean isZooming() {
        return status == STATUS_ZOOMING_IN || status == STATUS_ZOOMING_OUT;
    }

    /** Determine the current zoom scale */
    private float calcZoomScale() {
        // Fraction of ZOOM_DURATION elapsed; at 1 or more it is clamped and status moves to its
        // settled value, which stops zoomRunnable from reposting.
        float rate = (SystemClock.uptimeMillis() - zoomStart) / (float) ZOOM_DURATION;
        if (rate >= 1) {
            rate = 1;
            switch (status) {
                case STATUS_ZOOMING_IN: {
                    status = STATUS_ZOOMED_IN;
                    break;
                }
                case STATUS_ZOOMING_OUT:
                    status = STATUS_ZOOMED_OUT;
                    break;
            }
        }
        switch (status) {
            case STATUS_ZOOMING_IN:
            case STATUS_ZOOMED_IN:
                // For example, 100 ms into a zoom-in gives rate 0.5 and a scale of 1 + 1.5*0.5 =
                // 1.75; a settled ZOOMED_IN gives 2.5, and a settled ZOOMED_OUT gives 1.0 through
                // the branch below.
                return MIN_SCALE + (MAX_SCALE - MIN_SCALE) * rate;
            case STATUS_ZOOMING_OUT:
            case STATUS_ZOOMED_OUT:
            default:
                return MAX_SCALE - (MAX_SCALE - MIN_SCALE) * rate;
        }
    }

    /**
     * Invalidates only when the value changes, so steps that land on the same scale, such as two
     * in one millisecond, skip redrawing.
     */
    private void setScale(float scale) {
        if (this.scale != scale) {
            this.scale = scale;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Use the requested height if specified, otherwise make it exactly
        // big enough to fit the fully zoomed box.
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        if (mode != MeasureSpec.EXACTLY) {
            // Tallest case: the full stem, the triangle and the box at MAX_SCALE; the width below
            // likewise reserves the fully zoomed box, so the measured size does not depend on the
            // current scale.
            int needed = (int) (stemHeightMax + triangleHeight + boxHeightOriginal * MAX_SCALE);
            height = Math.min(height, needed);
        }
        // Always use the maximum width
        setMeasuredDimension((int) Math.ceil(boxHalfWidthOriginal * MAX_SCALE * 2), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int centre = getWidth() / 2;

        // Compute size
        float stemHeight = stemHeightMin - (stemHeightMax - stemHeightMin) * (scale - MIN_SCALE) / (MAX_SCALE - MIN_SCALE);
        // Shapes stack upward from the view's bottom: stem, then triangle, then the box scaled by
        // scale. The stem is stemHeightMin at scale 1 and shrinks by (stemHeightMax -
        // stemHeightMin) times the zoom fraction, for example by half of that difference at scale
        // 1.75.
        float stemTop = getHeight() - stemHeight;
        float triangleTop = stemTop - triangleHeight;
        float boxTop = triangleTop - boxHeight * scale;

        float cornerRadius = this.cornerRadius * scale;
        float boxHalfWidth = this.boxHalfWidth * scale;

        boolean drawStemAndTriangle = triangleTop < getBottom() - getPaddingBottom();

        path.reset();

        // If the triangle is below the bottom padding, the stem is left out of the path
        // rather than clipping the canvas
        if (drawStemAndTriangle) {
            // Draw the time 'stem'
            path.moveTo(centre - stemHalfWidth, getHeight() - getPaddingBottom());
            path.lineTo(centre - stemHalfWidth, stemTop);
            path.lineTo(centre - triangleHalfWidth, triangleTop);
        }
        else {
            // Start the path at the left edge of the triangle
            path.moveTo(centre - triangleHalfWidth, triangleTop);
        }

        // The box is left out only when the text is empty and fully zoomed out, which is the
        // initial 'now' state; while zooming, the box is drawn even without text.
        if (!TextUtils.isEmpty(timeString) || (TextUtils.isEmpty(timeString) && status != STATUS_ZOOMED_OUT)) {
            // Add bottom left corner
            rectF.set(centre - boxHalfWidth, triangleTop - cornerRadius, centre - (boxHalfWidth - cornerRadius), triangleTop);
            // Arc angles follow the canvas's y-down convention (0 points right, 90 points down),
            // so the corners are traced clockwise on screen starting from the triangle's left;
            // arcTo joins each corner to the previous point with a straight edge.
            path.arcTo(rectF, 90, 90);

            // Add the top left corner
            rectF.set(centre - boxHalfWidth, boxTop, centre - (boxHalfWidth - cornerRadius), boxTop + cornerRadius);
            path.arcTo(rectF, 180, 90);

            // Add top right corner
            rectF.set(centre + (boxHalfWidth - cornerRadius), boxTop, centre + boxHalfWidth, boxTop + cornerRadius);
            path.arcTo(rectF, 270, 90);

            // Add the bottom right corner
            rectF.set(centre + (boxHalfWidth - cornerRadius), triangleTop - cornerRadius, centre + boxHalfWidth, triangleTop);
            path.arcTo(rectF, 0, 90);
        }

        // A triangle 
        path.lineTo(centre + triangleHalfWidth, triangleTop);

        // stem
        if (drawStemAndTriangle) {
            path.lineTo(centre + stemHalfWidth, stemTop);
            path.lineTo(centre + stemHalfWidth, getHeight() - getPaddingBottom());
        }
        path.close();

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(colorBG);
        canvas.drawPath(path, paint);

        paint.setColor(textColor);
        // The text grows with the box, and its size is truncated to whole pixels.
        paint.setTextSize((int) (scale * textSize));
        paint.setStyle(Paint.Style.FILL);
        if (!TextUtils.isEmpty(timeString)) {
            // Centres the glyphs in the box: ascent is negative, so subtracting half of ascent
            // plus descent moves the baseline down. For example, ascent -20 and descent 5 put the
            // baseline 7.5 px below the box's middle.
            canvas.drawText(timeString, getWidth() / 2, triangleTop - boxHeight * scale / 2.0f
                    - (paint.ascent() + paint.descent()) / 2.0f, paint);
        }
    }
}
