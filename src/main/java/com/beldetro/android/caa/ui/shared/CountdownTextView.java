package com.beldetro.android.caa.ui.shared;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.config.ServerTime;
import com.beldetro.android.caa.tvrooms.models.data.UserGeneratedContent;

import java.util.Locale;

/**
 * Counts down to a feedvert's start ("Starts in 1h 05m"), then to its end ("Ends in 4m 09s"), then
 * shows that it has ended. The text is refreshed every second while the view is attached.
 */
public class CountdownTextView extends TextView {

    private static final long TICK_MS = 1000;

    private long mStartTime;
    private long mEndTime;
    private boolean mBound;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            update();
        }
    };

    public CountdownTextView(Context context) {
        super(context);
    }

    public CountdownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountdownTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Counts down to the feedvert's start and end times (milliseconds). */
    public void bind(UserGeneratedContent.UGCFeedvert feedvert) {
        mStartTime = feedvert.getStartTime();
        mEndTime = feedvert.getEndTime();
        mBound = true;
        update();
    }

    private void update() {
        removeCallbacks(mTick);
        if (!mBound) {
            return;
        }
        long now = ServerTime.getInstance().getNow();
        setText(describe(getContext(), now, mStartTime, mEndTime));
        if (now < mEndTime && isAttachedToWindow()) {
            postDelayed(mTick, TICK_MS);
        }
    }

    /** What the countdown shows at the time now. */
    static String describe(Context context, long now, long startTime, long endTime) {
        if (now < startTime) {
            return context.getString(R.string.countdown_starts_in, formatDuration(startTime - now));
        } else if (now < endTime) {
            return context.getString(R.string.countdown_ends_in, formatDuration(endTime - now));
        }
        return context.getString(R.string.countdown_ended);
    }

    /** The largest two units of a duration: "2d 03h", "1h 05m", "4m 09s", "12s". */
    static String formatDuration(long ms) {
        long seconds = (ms + 999) / 1000;
        long days = seconds / 86400;
        long hours = (seconds / 3600) % 24;
        long minutes = (seconds / 60) % 60;
        long secs = seconds % 60;
        if (days > 0) {
            return String.format(Locale.US, "%dd %02dh", days, hours);
        } else if (hours > 0) {
            return String.format(Locale.US, "%dh %02dm", hours, minutes);
        } else if (minutes > 0) {
            return String.format(Locale.US, "%dm %02ds", minutes, secs);
        }
        return String.format(Locale.US, "%ds", secs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        update();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mTick);
        super.onDetachedFromWindow();
    }
}
