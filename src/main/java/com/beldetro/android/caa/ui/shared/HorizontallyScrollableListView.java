/*
 * List view that declines to intercept a move that is more horizontal than vertical, so a
 * horizontally scrolling child keeps that gesture.
 */
package com.beldetro.android.caa.ui.shared;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HorizontallyScrollableListView extends ListViewWithAnimatedAdding {

    private float mLastMotionX;
    private float mLastMotionY;

    public HorizontallyScrollableListView(Context context) {
        super(context);
    }

    public HorizontallyScrollableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontallyScrollableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // if we can scroll pass this event to the host
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The down point stays the reference for every later move, because moves never
                // update it.
                mLastMotionX = event.getX();
                mLastMotionY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float deltaX = mLastMotionX - event.getX();
                final float deltaY = mLastMotionY - event.getY();
                // Down at (100,100) and a move to (60,110) give deltaX 40 and deltaY -10; since 10
                // < 40, the event is not intercepted. Equal deltas go to super.
                if (Math.abs(deltaY) < Math.abs(deltaX)) {
                    // since we can X scroll, don't intercept it and the parent should handle this.
                    return false;
                }
        }

        // Down events, vertical-leaning moves and all other actions use the default interception.
        return super.onInterceptTouchEvent(event);
    }
}
