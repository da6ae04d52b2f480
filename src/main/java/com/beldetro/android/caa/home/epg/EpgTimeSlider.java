package com.beldetro.android.caa.home.epg;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.beldetro.android.caa.R;

/**
 * A View that allows the user to slide the target time in the epg. The View consists of
 * 3 parts: a timeslider bar (which contains the slider), a 'now' panel - with the 'now' button that moves the target time
 * to the current time in the epg, and a timeindicator which 'floats' over the other views and indicates the current target time
 */
public class EpgTimeSlider extends LinearLayout implements EpgTargetTime.TargetTimeChangedListener,
        EpgTimeSliderBar.OnSlideListener {

    EpgTimeSliderBar timeSliderBar;
    private EpgTimeIndicator timeIndicator;
    private View btnNowPanel;

    private boolean mIsAnimatingIn;

    private final static int NOW_BUTTON_ANIMATION_DURATION = 500;

    private final Animator.AnimatorListener mAnimatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            mIsAnimatingIn = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            mIsAnimatingIn = false;
        }
    };

    public EpgTimeSlider(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(VERTICAL);

        setBackgroundColor(getResources().getColor(R.color.epg_list_bg));

        inflate(getContext(), R.layout.epg_timeslider, this);

        timeSliderBar = (EpgTimeSliderBar) findViewById(R.id.epg_timeslider_bar);
        timeSliderBar.setOnSlideListener(this);

        btnNowPanel = findViewById(R.id.epg_timeslider_now_panel);

        Button btnNow = (Button) findViewById(R.id.epg_timeslider_now);
        btnNow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EpgTargetTime.setTargetTimeToNow(true);
            }
        });
    }

    /** Set the EpgTimeIndicator that floats over this view */
    void setTimeIndicator(EpgTimeIndicator timeIndicator) {
        // Call this before the view is attached, because onAttachedToWindow and the slide
        // callbacks dereference timeIndicator.
        this.timeIndicator = timeIndicator;
        timeIndicator.setVisibility(View.VISIBLE);
    }

    /** Register a listener for target time changed. */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        EpgTargetTime.addTargetTimeChangedListener(this);
        // Syncs the indicator, slider and Now panel to the current target time at once, as a
        // change the user did not drive.
        onTargetTimeChanged(EpgTargetTime.getTargetTime(), false, false);
    }

    /** Unregister the listener registered in onAttachedToWindow(). */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EpgTargetTime.removeTargetTimeChangedListener(this);
    }

    /** Slide the 'Now' panel out when the target time is now, otherwise slide it in. */
    void updateNowButton(boolean isNow) {

        // Animate the button
        if (isNow) {
            animateOut();
        }
        else if (needsAnimateIn()) {
            animateIn();
        }
    }

    private boolean needsAnimateIn() {
        // An X at or left of 0 means the panel is out or sliding out. The slide-in is skipped
        // while one is already running.
        return btnNowPanel.getX() <= 0 && !mIsAnimatingIn;
    }

    private void animateOut() {
        btnNowPanel.animate().setDuration(NOW_BUTTON_ANIMATION_DURATION)
                .x(-btnNowPanel.getWidth());
    }

    private void animateIn() {
        btnNowPanel.animate().setDuration(NOW_BUTTON_ANIMATION_DURATION).setListener(mAnimatorListener).x(0);
        // Set here as well as in onAnimationStart, so a second call made before the animation
        // starts does not queue another slide-in.
        mIsAnimatingIn = true;
    }

    /**
     * Applies the specified touch event to the slider's semaphore. This enables external touch handling along with
     * handling from the semaphore itself, to allow touch capture across multiple views.
     */
    boolean onExternalTouchEvent(MotionEvent event) {
        return timeSliderBar.onExternalTouchEvent(event);
    }

    /** Called by EpgTimeSliderBar when the slider is adjusted and the view scrolls */
    @Override
    public void onSlideProgress(long time, boolean isNow) {
        // Progress at the current time is ignored, so while sliding the indicator only follows
        // non-now positions.
        if (!isNow) {
            timeIndicator.setTargetTime(time, isNow);
            updateNowButton(false);
        }
    }

    /** Called by EpgTimeSliderBar when the user stops sliding the semaphore */
    @Override
    public void onSlideComplete(long time, boolean isNow) {
        // Now the new time has been selected by the slider we need to update the semaphore (the slider changes state whilst sliding)
        timeIndicator.setTargetTime(time, isNow);
        // A "now" result moves the target time to now; other times are written as user-driven.
        if (!isNow) {
            EpgTargetTime.setTargetTime(time, true, true);
        } else {
            EpgTargetTime.setTargetTimeToNow(true);
        }
    }

    @Override
    public boolean requiresBigScroll(long newTargetTime) {
        // This listener never asks for a big scroll.
        return false;
    }

    /** Called when the target time changes and adjust the time slider and indicator. */
    @Override
    public void onTargetTimeChanged(long targetTime, boolean changeBlocksVisibility, boolean userDriven) {
        final boolean isNow = EpgTargetTime.isNow(targetTime);
        timeIndicator.setTargetTime(targetTime, isNow);
        timeSliderBar.setTargetTime(targetTime, isNow, true, false);
        updateNowButton(isNow);
    }

    /**
     * Stops the parent from intercepting touch events while the user presses or drags on this view,
     * and lets it intercept them again otherwise.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // On DOWN and MOVE the parent is kept from taking over the gesture. Any other
                // action, including UP and CANCEL, lets the parent intercept again.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            default:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return super.dispatchTouchEvent(event);
    }

}
