/*
 * Turns a ViewPager's touch handling on or off with one flag. When the flag is false, both touch
 * callbacks report every event as unhandled and never pass it to ViewPager, so a drag never moves
 * the pages. The flag starts true and can come from the layout or be changed at run time.
 */
package com.beldetro.android.caa.ui.shared;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.beldetro.android.caa.R;

/**
 * A ViewPager whose swiping between pages can be turned off (attribute isSwipeable or
 * setSwipeable); pages still change from code.
 */
public class ZeeViewPager extends ViewPager {

    private boolean mSwipeable = true;

    public ZeeViewPager(Context context) {
        super(context);
    }

    public ZeeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ZeeViewPager);
            // If the attribute is missing, swiping stays on. The TypedArray must not be read after
            // recycle.
            mSwipeable = a.getBoolean(R.styleable.ZeeViewPager_isSwipeable, true);
            a.recycle();
        }
    }

    public void setSwipeable(boolean swipeable) {
        mSwipeable = swipeable;
    }

    public boolean isSwipeable() {
        return mSwipeable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Because of the short-circuit, super is never reached while swiping is off, so the pager
        // never takes the gesture from its children.
        return mSwipeable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false also tells the parent that this view did not use the event.
        return mSwipeable && super.onTouchEvent(ev);
    }
}
