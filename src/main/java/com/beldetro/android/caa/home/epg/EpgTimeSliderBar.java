/*
 * Draws a horizontally scrollable strip of day cells for the programme guide and turns its scroll
 * position into a target time. On the first draw with a known width, updateDates builds the day
 * cells and the time range. A scroll offset from 0 to maxX maps linearly onto startTime to
 * endTime. Drags, flings, taps and setTargetTime move that offset, directly or through the Flinger
 * animation, and report the rounded time to the OnSlideListener as progress and then completion.
 * Server time or guide limit changes clear initialised so the next draw rebuilds the cells.
 */
package com.beldetro.android.caa.home.epg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.config.ServerTime;
import com.beldetro.android.caa.ui.shared.TypefaceUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import misc.Utils;

public class EpgTimeSliderBar extends View implements ServerTime.ServerTimeListener {
    /**
     * Granularity, 30 minutes in milliseconds, that times derived from a scroll position are
     * rounded to.
     */
    private static final long TIME_STEP_SIZE = 30 * 60 * 1000l;
    /**
     * Length in milliseconds of the animation started by setTargetTime when smooth scrolling is
     * requested.
     */
    private static final int SMOOTH_SCROLL_DURATION = 2000;

    EpgFragment fragment;

    Handler handler;

    public interface OnSlideListener {
        public void onSlideProgress(long newTime, boolean isScrollingToNow);
        public void onSlideComplete(long newTime, boolean wasScrollingToNow);
    }

    private OnSlideListener slideListener;

    private GestureDetector gestureDector;
    private Flinger flinger;

    /**
     * Set when a drag or fling has moved the strip; cleared only in notifySlideComplete, so a
     * touch release reports completion just once per user gesture.
     */
    private boolean dirty;

    /**
     * False until updateDates has run with a non-zero width; until then days, startTime and
     * endTime are unset and onDraw draws nothing.
     */
    private boolean initialised;

    /**
     * Horizontal offset in pixels into the row of day cells; gestures keep it between 0 and maxX,
     * and drawing subtracts it from each cell's xOffset.
     */
    private int scrollX;
    private int maxX;

    private int sizeDayWidth;
    private int sizeBorderWidth;
    private int sizeDayText;
    private int sizeDateText;
    private int sizeDateTextPadding;
    private int sizeMarkerWidth;
    private int sizeMarkerHeight;
    private int disabledDayBgPadding;

    private int colorBgEnabled;
    private int colorBgDisabled;
    private int colorDivider;
    private int colorDayText;
    private int colorDateText;

    private long startTime;
    private long endTime;
    private long targetTime;

    private DayStruct[] days;

    private final Paint paint = new Paint();
    private final SimpleDateFormat dayOfWeekFormatter = new SimpleDateFormat("EEEE", Locale.getDefault());

    public EpgTimeSliderBar(Context context) {
        super(context);
        init();
    }

    public EpgTimeSliderBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EpgTimeSliderBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        sizeDayWidth = getResources().getDimensionPixelSize(R.dimen.epg_timeslider_daywidth);
        sizeBorderWidth = getResources().getDimensionPixelSize(R.dimen.epg_timeslider_borderwidth);
        sizeMarkerWidth = getResources().getDimensionPixelSize(R.dimen.epg_timeslider_markerwidth);
        sizeMarkerHeight = getResources().getDimensionPixelSize(R.dimen.epg_timeslider_markerheight);
        sizeDayText = getResources().getDimensionPixelSize(R.dimen.epg_timeslider_daytextsize);
        sizeDateText = getResources().getDimensionPixelSize(R.dimen.epg_timeslider_datetextsize);
        sizeDateTextPadding = getResources().getDimensionPixelSize(R.dimen.epg_timeslider_datetextpadding);
        disabledDayBgPadding = getResources().getDimensionPixelSize(R.dimen.epg_timeslider_disabled_padding);

        // Seven day widths of scroll range, matching the seven enabled days between startTime and
        // endTime, so one day width of scrolling equals one day of time.
        maxX = sizeDayWidth * 7;

        colorBgEnabled = getResources().getColor(R.color.epg_time_bgenabled);
        colorBgDisabled = getResources().getColor(R.color.epg_time_bgdisabled);
        colorDivider = getResources().getColor(R.color.epg_time_divider);
        colorDayText = getResources().getColor(R.color.epg_time_daytext);
        colorDateText = getResources().getColor(R.color.epg_time_datetext);

        paint.setAntiAlias(true);
        paint.setStrokeWidth(sizeBorderWidth);

        // The layout editor has no server time or gesture input, so the typeface, Flinger and
        // gesture handling are only set up in a running app.
        if (!isInEditMode()) {
            paint.setTypeface(TypefaceUtil.getRobotoMedium(getContext()));

            flinger = new Flinger();

            gestureDector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent ev) {
                    // check this event is on something
                    for (DayStruct day : days) {
                        // Tap x is converted to content coordinates inside contains; only the
                        // in-range days react to taps, not the padding days.
                        if (day.contains(ev.getX()) && day.isEnabled) {
                            long time = day.base;
                            // 20 hours after the day's base time
                            time += 20 * DateUtils.HOUR_IN_MILLIS;
                            // Jumps with a smooth scroll and asks for a completion callback once
                            // the animation ends.
                            setTargetTime(time, false, true, true);
                            return true;
                        }
                    }

                    return false;
                }

                public boolean onDoubleTap(MotionEvent ev) {
                    fragment.onTimeSliderDoubleTapped();
                    return true;
                }

                @Override
                public boolean onDown(MotionEvent ev) {
                    // Returning true from onDown keeps the detector tracking the gesture; stopping
                    // the Flinger here lets a new touch halt a running fling or smooth scroll.
                    flinger.forceFinished();
                    return true;
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    // Only mainly horizontal flings are handled; mainly vertical ones return
                    // false.
                    if (Math.abs(velocityX) > Math.abs(velocityY)) {
                        dirty = true;
                        // Negated because a leftward fling has negative velocity but must increase
                        // scrollX, which moves later days into view.
                        flinger.fling(-(int) velocityX);
                        return true;
                    }
                    return false;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    flinger.forceFinished();
                    dirty = true;
                    if (Math.abs(distanceX) > Math.abs(distanceY)) {
                        // The detector's distanceX is positive when the finger moves left, so
                        // adding it advances the strip to later days; the clamp then keeps the
                        // offset in 0..maxX.
                        scrollX += distanceX;
                        scrollX = Math.min(maxX, Math.max(scrollX, 0));
                        // Recomputes targetTime from the new offset, rounded to the 30-minute
                        // step, and reports it as progress.
                        updateTargetTime(false, true);
                        invalidate();
                        return true;
                    }

                    return false;
                }
            });
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isInEditMode()) {
            ServerTime.getInstance().addTimeUpdatedListener(this);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ServerTime.getInstance().removeTimeUpdatedListener(this);
    }

    /**
     * Feeds a touch event delivered from outside into the gesture detector; it always returns
     * true, claiming the event.
     */
    public boolean onExternalTouchEvent(MotionEvent event) {
        gestureDector.onTouchEvent(event);

        switch (event.getAction()) {
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // If a fling is still running, completion is left to the Flinger, which reports it
            // when the animation ends.
            if (dirty && !flinger.isScrolling()) {
                notifySlideComplete(false);
            }
            break;
            
        }
        return true;
    }

    public void setOnSlideListener(OnSlideListener l) {
        slideListener = l;
    }

    private void updateDates() {
        // don't bother if our width is unknown, we'll be given another chance
        // once our width is known
        if (getWidth() == 0) {
            return;
        }

        // Formatter and calendar both use the server time zone so day names and day boundaries
        // match the guide rather than the device.
        TimeZone timeZone = ServerTime.getInstance().getTimeZone();
        dayOfWeekFormatter.setTimeZone(timeZone);
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(timeZone);
        cal.setTimeInMillis(ServerTime.minEpgTime);

        // get the day
        int today = cal.get(Calendar.DAY_OF_YEAR);

        // work out how many days should populate the left
        int numDaysPadding = (int) Math.ceil((float) getWidth() / (sizeDayWidth * 2));

        // set the calendar back to today - x days
        cal.add(Calendar.DAY_OF_YEAR, -numDaysPadding);

        // now, numDaysPadding * 2 is our extra days to draw either side, plus 7
        // days visible
        int totalDays = numDaysPadding * 2 + 7;
        // Example: width 1080 and day width 200 give numDaysPadding ceil(1080/400) = 3 and
        // totalDays 13; indices 3 to 9 are the enabled days and 0 to 2 and 10 to 12 only fill the
        // edges while scrolling.
        days = new DayStruct[totalDays];

        for (int i = 0; i < totalDays; i++) {
            // startTime is the base of the first enabled day, minEpgTime itself, since the loop
            // steps back and forward whole days.
            if (i == numDaysPadding) {
                startTime = cal.getTimeInMillis();
            }

            // endTime is the base of the first padding day after the range, seven days after
            // startTime, so the range spans exactly the seven enabled days.
            if (i == (totalDays - numDaysPadding)) {
                endTime = cal.getTimeInMillis();
            }

            boolean enabled = false;
            if (i >= numDaysPadding && (i < (totalDays - numDaysPadding))) {
                enabled = true;
            }

            // The first enabled day starts at half the view width, so at scrollX 0 its left edge
            // sits at the centre; with width 1080 and day width 200, index 4 starts at 740.
            int xOffset = ((sizeDayWidth * (i - numDaysPadding)) + (getWidth() / 2));

            String dayText;
            // Only the day of year is compared, so the cell matching minEpgTime's day is labelled
            // with the today string instead of a weekday name.
            if (cal.get(Calendar.DAY_OF_YEAR) == today) {
                dayText = getContext().getString(R.string.today);
            } else {
                dayText = dayOfWeekFormatter.format(cal.getTime());
            }

            days[i] = new DayStruct(dayText, cal.get(Calendar.DAY_OF_MONTH), enabled, xOffset, cal.getTime().getTime());

            cal.add(Calendar.DATE, 1);
        }

        // Places the strip at the stored targetTime, which may have been set before the view was
        // first drawn.
        scrollX = calcScrollX();
        initialised = true;
    }

    /**
     * Set the target time. If this view is not initialised yet, the time is
     * only stored; once initialisation has completed, the stored time is
     * displayed.
     * 
     * @param targetTime the time to show
     * @param isScrollingToNow true if the scroll is towards the current time
     * @param isSmooth true to scroll smoothly to the new position
     * @param notifyComplete true to notify the slide listener once the target has been scrolled to completely
     */
    public void setTargetTime(long targetTime, boolean isScrollingToNow, boolean isSmooth, boolean notifyComplete) {
        // Repeating the current time does nothing, so it neither scrolls nor calls the listener.
        if (targetTime == this.targetTime) {
            return;
        }

        this.targetTime = targetTime;

        if (initialised) {
            if (isSmooth) {
                // The Flinger animates from the current offset and updates targetTime with rounded
                // values on each frame; the jump below does not call the listener.
                flinger.smoothScroll(calcScrollX(), isScrollingToNow, notifyComplete);
            } else {
                scrollX = calcScrollX();
                invalidate();
            }
        }
    }

    private void updateTargetTime(boolean isScrollingToNow, boolean updateScrollX) {
        // Example: scrollX at half of maxX gives progress 0.5, so time is startTime plus three and
        // a half days before rounding.
        float progress = (float) scrollX / (float) maxX;
        long time = (long) (startTime + ((endTime - startTime) * progress));

        if (updateScrollX) {
            // The flag only controls rounding to TIME_STEP_SIZE; scrollX itself is not changed
            // here.
            time = Utils.roundTime(time, TIME_STEP_SIZE);
        }

        targetTime = time;
        notifySlideProgress(isScrollingToNow);
    }

    private void notifySlideProgress(boolean isScrollingToNow) {
        if (slideListener != null) {
            slideListener.onSlideProgress(targetTime, isScrollingToNow);
        }
    }

    private void notifySlideComplete(boolean wasScrollingToNow) {
        if (slideListener != null) {
            slideListener.onSlideComplete(targetTime, wasScrollingToNow);
        }
        dirty = false;
    }

    private int calcScrollX() {
        // Inverse of updateTargetTime; example: a target 1.75 days after startTime over a 7 day
        // range gives progress 0.25 and an offset of a quarter of maxX.
        float progress = (float) (targetTime - startTime) / (float) (endTime - startTime);
        // Keeps the progress between -1 and 1, so a target far outside the range gives an offset
        // of at most one maxX either side.
        progress = Math.max(-1f, Math.min(1f, progress));
        return Math.round(maxX * progress);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rebuilding lazily here means the width is known; updateDates returns early while the
        // width is 0, hence the second check below.
        if (!initialised) {
            updateDates();
        }

        if (initialised) {
            int top = getPaddingTop();
            int bottom = getHeight() - getPaddingBottom();

            paint.setStyle(Paint.Style.FILL);
            for (DayStruct day : days) {
                if (day.isVisible()) {
                    drawDay(canvas, day, top, bottom);
                }
            }

            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(colorDivider);
            // Top and bottom border lines go over the day cells, after all of them are filled.
            canvas.drawLine(0, top, getWidth(), top, paint);
            canvas.drawLine(0, bottom, getWidth(), bottom, paint);
        }
    }

    private void drawDay(Canvas canvas, DayStruct day, int top, int bottom) {
        // Converts the cell's content position into view coordinates.
        int x = day.xOffset - scrollX;

        // background
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(colorBgEnabled);
        canvas.drawRect(x, top, x + sizeDayWidth, bottom, paint);

        // disabled background
        if (!day.isEnabled) {
            paint.setColor(colorBgDisabled);
            // Padding days get an inset rectangle in the disabled colour over the normal
            // background, leaving a border of disabledDayBgPadding.
            canvas.drawRect(x + disabledDayBgPadding, top + disabledDayBgPadding, x + sizeDayWidth - disabledDayBgPadding, bottom
                    - disabledDayBgPadding, paint);
        }

        // marker
        paint.setColor(colorDivider);
        canvas.drawRect(x + (sizeDayWidth / 2) - (sizeMarkerWidth / 2), bottom - sizeMarkerHeight, x + (sizeDayWidth / 2)
                + (sizeMarkerWidth / 2), bottom, paint);

        // day text
        paint.setColor(day.isEnabled ? colorDayText : colorDateText);
        // The shared Paint keeps earlier settings, so colour, size and alignment are set before
        // each piece of text.
        paint.setTextSize(sizeDayText);
        paint.setTextAlign(Paint.Align.CENTER);
        // Ascent is negative, so this centres the text vertically; example: height 100, ascent
        // -30, descent 8 put the baseline 61 below top.
        canvas.drawText(day.day, x + (sizeDayWidth / 2), top + (((bottom - top) - (paint.ascent() + paint.descent())) / 2), paint);

        // date text
        paint.setColor(colorDateText);
        paint.setTextSize(sizeDateText);
        paint.setTextAlign(Paint.Align.RIGHT);
        // The date number is right-aligned in the cell's bottom-right corner, inset by the padding
        // on both sides.
        canvas.drawText(day.date, x + sizeDayWidth - sizeDateTextPadding, bottom - sizeDateTextPadding, paint);

        // major dividing line
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(colorDivider);
        canvas.drawLine(x, top, x, bottom, paint);
        canvas.drawLine(x + sizeDayWidth, top, x + sizeDayWidth, bottom, paint);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE:
            // While a finger is down or moving, the parent is asked not to take the gesture so
            // horizontal drags stay with this view; any other action releases that request.
            getParent().requestDisallowInterceptTouchEvent(true);
            break;

        default:
            getParent().requestDisallowInterceptTouchEvent(false);
            break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onServerTimeChanged() {
        // force the EPG bar to be redrawn for the new current time
        initialised = false;
        // updateDates runs again on the next draw, rebuilding the labels and the time range and
        // placing the strip at targetTime.
        invalidate();
    }

    @Override
    public void onEpgLimitsChanged() {
        // force the EPG bar to be redrawn for the new time limits
        initialised = false;
        invalidate();
    }

    /**
     * Animates scrollX with a Scroller by reposting itself on the view's message queue until the
     * Scroller finishes, then optionally reports completion.
     */
    private class Flinger implements Runnable {

        private final Scroller scroller;
        private boolean isScrollingToNow;
        private boolean notifyComplete;

        Flinger() {
            scroller = new Scroller(getContext());
        }

        void fling(int velocity) {
            isScrollingToNow = false;
            notifyComplete = true;
            // Limits the fling to the 0..maxX range; vertical movement is not used.
            scroller.fling(scrollX, 0, velocity, 0, 0, maxX, 0, 10);
            post(this);
        }

        void smoothScroll(int newX, boolean isScrollingToNow, boolean notifyComplete) {
            if (!scroller.isFinished()) {
                scroller.forceFinished(true);
            }
            this.isScrollingToNow = isScrollingToNow;
            this.notifyComplete = notifyComplete;
            // Starts from the current offset and moves by the difference to newX over
            // SMOOTH_SCROLL_DURATION.
            scroller.startScroll(scrollX, 0, newX - scrollX, 0, SMOOTH_SCROLL_DURATION);
            post(this);
        }

        @Override
        public void run() {
            // Advances the Scroller to the current time; more is false once the animation has
            // reached its end.
            final boolean more = scroller.computeScrollOffset();
            final int x = scroller.getCurrX();

            final int diff = scrollX - x;
            if (diff != 0) {
                scrollX = x;
                invalidate();
                // Each changed frame redraws and reports a rounded time as progress, so listeners
                // follow the animation.
                updateTargetTime(isScrollingToNow, true);
            }

            if (more) {
                post(this);
            } else {
                // Smooth scrolls only report completion when requested; flings always set
                // notifyComplete, so a finished fling reports it.
                if (notifyComplete) {
                    notifySlideComplete(isScrollingToNow);
                }
            }
        }

        public boolean isScrolling() {
            return !scroller.isFinished();
        }

        void forceFinished() {
            if (!scroller.isFinished()) {
                scroller.forceFinished(true);
            }
        }
    }

    /**
     * One day cell: its label, day of month, whether it lies inside the guide range, its left edge
     * in content pixels and its base time in milliseconds.
     */
    private class DayStruct {
        private final String day;
        private final String date;
        private final boolean isEnabled;

        private final int xOffset;
        private final long base;

        public DayStruct(String day, int date, boolean isEnabled, int xOffset, long base) {
            this.day = day;
            this.date = Integer.toString(date);
            this.isEnabled = isEnabled;
            this.xOffset = xOffset;
            this.base = base;
        }

        public boolean isVisible() {
            // Compares the cell against the visible window in content coordinates, so cells partly
            // on screen are still drawn.
            return (xOffset + sizeDayWidth >= scrollX) && (xOffset <= (scrollX + getWidth()));
        }

        public boolean contains(float x) {
            // Shifts the view x into content coordinates; the right edge is excluded so a boundary
            // point belongs to the next day.
            x += scrollX;
            return (x >= xOffset && x < (xOffset + sizeDayWidth));
        }
    }
}
