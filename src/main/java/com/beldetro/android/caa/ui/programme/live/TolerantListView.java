/*
 * Lets rows scroll sideways inside a vertically scrolling list. Recent finger movement decides
 * whether a drag is horizontal or vertical. dispatchTouchEvent records the down position and feeds
 * every move sample, including batched history, to processMove. processMove keeps a short time
 * window of samples drawn from a shared pool and sets currentScrollDir once the window spans
 * enough time and distance. A change of direction picks the row under the finger as the horizontal
 * target, or cancels it. Events the row does not consume fall through to normal list dispatch. A
 * gesture detector records fling velocity along the way.
 */
package com.beldetro.android.caa.ui.programme.live;

import android.content.Context;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;

import com.beldetro.android.caa.ui.shared.ListViewWithAnimatedAdding;

import java.util.LinkedList;
import java.util.List;

public class TolerantListView extends ListViewWithAnimatedAdding {
    /**
     * Direction states take the values 0, 1 and 2; undetermined is restored on every ACTION_DOWN.
     */
    static final int SCROLL_UNDETERMINED = 0;
    static final int SCROLL_HORIZONTAL = SCROLL_UNDETERMINED + 1;
    static final int SCROLL_VERTICAL = SCROLL_HORIZONTAL + 1;

    /**
     * Length of the sample window, in the same units as MotionEvent event times; half of it (25 by
     * integer division) is the minimum span before a direction is judged.
     */
    static final int SCROLL_DETECTION_THRESHOLD  = 50;

    /**
     * Shared by every instance, so samples recycled by one list can be reused by another; it is
     * touched only from touch dispatch.
     */
    static List<MoveEvent> s_moveEventsPool = new LinkedList<MoveEvent>();
    
    
    public interface HorizontallyScrollableListItem {
        boolean onTouchEvent(MotionEvent ev);
    }

    static class MoveEvent {
        long time;
        float x, y;

        /**
         * A reused instance still holds old values, so callers must overwrite time, x and y.
         */
        static MoveEvent obtain() {
            if (s_moveEventsPool.size() > 0) {
                return s_moveEventsPool.remove(0);
            }
            else {
                return new MoveEvent();
            }
        }

        /**
         * After release the instance may be handed out again, so the caller must drop its
         * reference.
         */
        void release() {
            s_moveEventsPool.add(this);
        }
    }

    float childPrevX, prevX, prevY;
    int dx;
    /**
     * Samples of the current gesture in time order, oldest first.
     */
    List<MoveEvent> moveEvents;
    /**
     * Minimum distance in pixels before a direction is chosen; it stays 0 in edit mode.
     */
    int touchSlop;
    int currentScrollDir;
    /**
     * Row receiving the horizontal drag; set only when the direction turns horizontal and cleared
     * on up, cancel or a turn to vertical.
     */
    HorizontallyScrollableListItem currentHorzItem;
    /**
     * Row that received the down event while the list was idle; forgotten once any direction is
     * decided.
     */
    HorizontallyScrollableListItem touchedHorzItem;
    GestureDetector gestureDetector;
    float flingVelocity;
    float touchX;
    float touchY;
    /**
     * Last state reported by the scroll listener; rows receive down and tap events only while it
     * is idle.
     */
    int scrollState;
    /**
     * Reused by hitTest on each call.
     */
    Rect rect = new Rect();
    GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            flingVelocity = velocityX;
            return true;
        }
    };

    public TolerantListView(Context context, AttributeSet attribs) {
        super(context, attribs);
        moveEvents = new LinkedList<MoveEvent>();
        if (!isInEditMode()) {
            touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            gestureDetector = new GestureDetector(getContext(), gestureListener);
            
            // Setting another OnScrollListener later would replace this one and stop scrollState
            // from updating.
            setOnScrollListener(new OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    TolerantListView.this.scrollState = scrollState;
                }
                
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });
        }
    }

    void processMove(float x, float y, long time) {
        MoveEvent ev;
        
        // Drops samples older than the window and returns them to the pool: at time 1000, a sample
        // at 949 is dropped and one at 950 kept.
        while (moveEvents.size() > 0) {
            ev = moveEvents.get(0);
            if (ev.time < time - SCROLL_DETECTION_THRESHOLD) {
                moveEvents.remove(0);
                ev.release();
            }
            else {
                break;
            }
        }

        ev = MoveEvent.obtain();
        ev.x = x;
        ev.y = y;
        ev.time = time;
        moveEvents.add(ev);

        // The oldest kept sample must be at least 25 time units old, so the decision is made over
        // a span of 25 to 50.
        ev = moveEvents.get(0);
        if (time - ev.time >= SCROLL_DETECTION_THRESHOLD / 2) {
            float dx = x - ev.x, dy = y - ev.y;
            float dist = (float) Math.sqrt(dx * dx + dy * dy);
            
            // Movement shorter than the touch slop leaves the previous direction in place.
            if (dist >= touchSlop) {
                // atan2 gives -180 to 180 degrees, with y growing downward on screen.
                int angle = (int) Math.toDegrees(Math.atan2(dy, dx));
                
                // Negative angles map to 180 minus the angle: -30 becomes 210 (horizontal) and -90
                // becomes 270 (vertical).
                if (angle < 0) {
                    angle = 180 - angle;
                }

                // Bands: 45–135 and 225–315 are vertical, and the rest is horizontal; for example
                // dx 10, dy 30 gives 71 degrees, which is vertical.
                if (angle >= 45 && angle < 315) {
                    if (angle >= 45 && angle < 135) {
                        currentScrollDir = SCROLL_VERTICAL;
                    }
                    else if (angle >= 135 && angle < 225) {
                        currentScrollDir = SCROLL_HORIZONTAL;
                    }
                    else if (angle >= 225 && angle < 315) {
                        currentScrollDir = SCROLL_VERTICAL;
                    }
                }
                else {
                    currentScrollDir = SCROLL_HORIZONTAL;
                }
            }
        }
    }

    /**
     * Sends the row a synthetic cancel at the down position so it abandons its drag, then recycles
     * the event and clears the target.
     */
    private void cancelHorzDrag() {
        if (currentHorzItem != null) {
            MotionEvent ev = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_CANCEL, touchX, touchY, 0);
            currentHorzItem.onTouchEvent(ev);
            ev.recycle();
            currentHorzItem = null;
        }
    }
    
    /**
     * Returns the first child whose visible rect, in list coordinates, contains the touch, or null
     * if that child is not a scrollable row; the search stops at the first hit.
     */
    private HorizontallyScrollableListItem hitTest(MotionEvent ev) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.getLocalVisibleRect(rect);
            offsetDescendantRectToMyCoords(child, rect);
            if (rect.contains((int) ev.getX(), (int) ev.getY())) {
                if (child instanceof HorizontallyScrollableListItem) {
                    return (HorizontallyScrollableListItem) child;
                } else {
                    return null;
                }
            }
        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean processed = false;

        // Uses getAction, so pointer actions carrying index bits match no case and go straight to
        // the list.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // The detector sees the up or cancel so it can finish a fling.
                gestureDetector.onTouchEvent(ev);
                // During a horizontal drag, the row's return value decides whether the list also
                // gets the up.
                if (currentHorzItem != null) {
                    processed = currentHorzItem.onTouchEvent(ev);
                    currentHorzItem = null;
                }
                else if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    HorizontallyScrollableListItem touchedItem = hitTest(ev);
                    if (touchedItem != null) {
                        processed = touchedItem.onTouchEvent(ev);
                    }
                }
                break;

            case MotionEvent.ACTION_DOWN:
                flingVelocity = 0f;
                touchX = prevX = ev.getX();
                touchY = prevY = ev.getY();
                // Recycles the previous gesture's samples before starting a new window.
                s_moveEventsPool.addAll(moveEvents);
                moveEvents.clear();
                currentScrollDir = SCROLL_UNDETERMINED;
                // While the list is flinging, a down only stops the list and is not shown to any
                // row.
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    touchedHorzItem = hitTest(ev);
                    if (touchedHorzItem != null) {
                        touchedHorzItem.onTouchEvent(ev);
                    }
                }
                gestureDetector.onTouchEvent(ev);
                break;

            case MotionEvent.ACTION_MOVE:
                int historySize = ev.getHistorySize();
                int prevDir = currentScrollDir;

                // Historical samples are fed oldest first so the window and timing stay in order.
                for (int i = 0; i < historySize; i++) {
                    processMove(ev.getHistoricalX(i), ev.getHistoricalY(i), ev.getHistoricalEventTime(i));
                }
                processMove(ev.getX(), ev.getY(), ev.getEventTime());

                // Only a change of direction reselects the target; the event causing the change
                // still falls through to the list below.
                if (prevDir != currentScrollDir) {
                    if (touchedHorzItem != null) {
                        touchedHorzItem = null;
                    }

                    if (currentScrollDir == SCROLL_HORIZONTAL) {
                        currentHorzItem = hitTest(ev);
                        if (currentHorzItem != null) {
                            childPrevX = ev.getX();
                            gestureDetector.onTouchEvent(ev);
                        }
                    }
                    else if (currentScrollDir == SCROLL_VERTICAL) {
                        cancelHorzDrag();
                    }
                }
                else if (currentScrollDir == SCROLL_HORIZONTAL && currentHorzItem != null) {
                    processed = currentHorzItem.onTouchEvent(ev);
                }
                break;
        }

        // Unconsumed events reach normal ListView dispatch, which keeps vertical scrolling
        // working.
        if (!processed) {
            processed = super.dispatchTouchEvent(ev);
        }

        return processed;
    }
}
