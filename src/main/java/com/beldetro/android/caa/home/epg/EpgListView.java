package com.beldetro.android.caa.home.epg;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

import com.beldetro.android.caa.utils.Logger;

import java.util.LinkedList;
import java.util.List;

/**
 * ListView extension that fully handles horizontal dragging of an item -- without intercepting stuff on ACTION_DOWN
 * or any other tricks like that. We only know after the user drags the item that it's the item we want to scroll --
 * before that we'd rather scroll the ListView.  We have to handle it all ourselves since ListView keeps its own root
 * horizontal scroll at 0, it doesn't allow horizontal scrolling on the ListView.
 */
public class EpgListView extends ListView {
    // ----------------------------------------------------------------------------------------------------------------
    // Interfaces
    public interface HorizontallyScrollableListItem {
        /**
         * Extends View if you need to implement horizontal drag support.
         */
        public void onHorizontalDragStarted();

        /**
         * deltaX is the pointer's horizontal movement in pixels since the previous drag call.
         */
        public void onHorizontalDrag(float deltaX);

        /**
         * flingVelocity is the x velocity from the gesture detector's last fling, or 0 if none was
         * seen since touch down.
         */
        public void onHorizontalDragStopped(float flingVelocity);

        /**
         * Called when the user touches down on a horizontal-drag item.
         */
        public void onTouchDown(int relativeX, int relativeY);

        /**
         * isTap is true when the finger lifts within touchSlop of where it went down. It is false
         * when a scroll direction was settled first.
         */
        public void onTouchUp(int relativeX, int relativeY, boolean isTap);

    }

    // ----------------------------------------------------------------------------------------------------------------
    // Debugging
    private static final String TAG = EpgListView.class.getSimpleName();

    // ----------------------------------------------------------------------------------------------------------------
    // Constants
    /**
     * Time span, in milliseconds, of the move events kept to work out the scroll direction.
     */
    static final int SCROLL_DETECTION_THRESHOLD = 50;
    /**
     * How long, in milliseconds, delayScrolling() disables swiping.
     */
    static final int SWIPE_DELAY_THRESHOLD = 500;

    /**
     * Undetermined as to which direction they are moving
     */
    static final int SCROLL_UNDETERMINED = 0;
    /**
     * They are scrolling horizontally
     */
    static final int SCROLL_HORIZONTAL = 1;
    /**
     * They are scrolling vertically
     */
    static final int SCROLL_VERTICAL = 2;

    // ----------------------------------------------------------------------------------------------------------------
    // Types
    static class MoveEvent {
        long time;
        float x;
        float y;

        static MoveEvent obtain() {
            // The pool is static, so one pool is shared by every list instance.
            return s_moveEventsPool.size() > 0 ? s_moveEventsPool.remove(0) : new MoveEvent();
        }

        /**
         * This does not remove the event from moveEvents. Callers must drop it from that list
         * first, or one instance ends up in both lists.
         */
        void release() {
            s_moveEventsPool.add(this);
            return;
        }
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Members
    Rect rect = new Rect();
    float prevX;
    float prevY;
    float touchX;
    float touchY;
    float flingVelocity;
    HorizontallyScrollableListItem currentHorzItem;
    int currentScrollDir;
    HorizontallyScrollableListItem touchedHorzItem;
    GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            flingVelocity = velocityX;
            return true;
        }
    };
    GestureDetector gestureDetector;
    float childPrevX;
    int dx;
    int scrollState;
    int touchSlop;
    // List Management
    static List<MoveEvent> s_moveEventsPool = new LinkedList<MoveEvent>();
    /**
     * True if we've not touched the epg recently in order to enable it
     */
    protected boolean mSwipeEpg = true;
    /**
     * Posted by delayScrolling, it turns swiping back on after SWIPE_DELAY_THRESHOLD ms.
     */
    private Runnable scrollEnabler = new Runnable() { public void run() { mSwipeEpg = true; Logger.d(TAG, "Srcolling ENABLED"); } };

    List<MoveEvent> moveEvents = new LinkedList<MoveEvent>();

    // ----------------------------------------------------------------------------------------------------------------
    // Construction

    public EpgListView(Context context) {
        super(context);
        init();
    }

    public EpgListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // touchSlop is both the least movement that settles a direction and the most movement that
        // still counts as a tap.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        gestureDetector = new GestureDetector(getContext(), gestureListener);

        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView listView, int newState) {
                // Read at ACTION_DOWN: items only get touch callbacks while the list is idle.
                scrollState = newState;
            }
        });
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Implementation

    /**
     * A touch shorter than this many milliseconds re-enables swiping while it is delayed.
     */
    private static final long QUICK_TOUCH = 200;
    private long mTouchDownAt;

    /**
     * Turns swiping off for 500 ms. Reposting replaces any pending enabler. Without a handler
     * nothing re-enables swiping except setScrollable(true) or a quick touch.
     */
    public void delayScrolling() {
        mSwipeEpg = false;
        Logger.d(TAG, "Srcolling DELAYED");
        Handler handler = getHandler();
        if (handler != null) {
            handler.removeCallbacks(scrollEnabler);
            handler.postDelayed(scrollEnabler, SWIPE_DELAY_THRESHOLD);
        }
    }

    public void setScrollable(boolean scrollable) {
        mSwipeEpg = scrollable;
    }

    void processMove(float x, float y, long timeStamp) {
        // cull some old move events - keep a nice BALANCED list of only 50ms of data
        while (moveEvents.size() > 0) {
            MoveEvent ev = moveEvents.get(0);
            // Drops events older than 50 ms before the newest timestamp.
            if (ev.time < timeStamp - SCROLL_DETECTION_THRESHOLD) {
                moveEvents.remove(0);
                ev.release();
            } else {
                break;
            }
        }

        // make a new move event and add it
        MoveEvent ev = MoveEvent.obtain();
        ev.x = x;
        ev.y = y;
        ev.time = timeStamp;
        moveEvents.add(ev);

        // compare with the first event so we can evaluate the direction they're moving
        ev = moveEvents.get(0);
        // Direction is only judged once the window spans at least 25 ms (50 / 2 in integer maths).
        if (timeStamp - ev.time >= SCROLL_DETECTION_THRESHOLD / 2) {
            float dx = x - ev.x;
            float dy = y - ev.y;
            float scrollDistance = (float) Math.sqrt(dx * dx + dy * dy);

            // we allow an angle of 45 degrees at either side
            if (scrollDistance >= touchSlop) {
                // atan2 returns -180..180 degrees, with y growing downwards.
                int angle = (int) Math.toDegrees(Math.atan2(dy, dx));

                // Negative angles are mirrored, for example -30 becomes 210 and -90 becomes 270.
                // Each one still lands in the same horizontal or vertical band.
                if (angle < 0) {
                    angle = 180 - angle;
                }
                // Within 45 degrees of the x axis (below 45, 135..225, 315 and up) counts as
                // horizontal. The rest counts as vertical. Direction is re-judged on every move,
                // so it can flip mid-gesture.
                if (angle >= 45 && angle < 315) {
                    if (angle >= 45 && angle < 135) {
                        currentScrollDir = SCROLL_VERTICAL;
                    } else if (angle >= 135 && angle < 225) {
                        currentScrollDir = SCROLL_HORIZONTAL;
                    } else if (angle >= 225 && angle < 315) {
                        currentScrollDir = SCROLL_VERTICAL;
                    }
                } else {
                    currentScrollDir = SCROLL_HORIZONTAL;
                }
            }
        }
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Implementation
    private void cancelHorzDrag() {
        // Hands the item the last fling velocity. This is 0 if the detector saw no fling since
        // ACTION_DOWN.
        if (currentHorzItem != null) {
            currentHorzItem.onHorizontalDragStopped(flingVelocity);
            currentHorzItem = null;
        }
    }

    private HorizontallyScrollableListItem hitTest(MotionEvent ev) {

        int documentX = (int) ev.getX();
        int documentY = (int) ev.getY();

        // Stops at the first child containing the point, and returns null if that child can't
        // scroll horizontally.
        for (int i = Math.max(0, getHeaderViewsCount() - getFirstVisiblePosition()); i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.getLocalVisibleRect(rect);
            // Moves the child's visible rect into list coordinates so it can be compared with the
            // touch position.
            offsetDescendantRectToMyCoords(child, rect);
            if (rect.contains(documentX, documentY)) {
                if (child instanceof HorizontallyScrollableListItem) {
                    return (HorizontallyScrollableListItem) child;
                }
                break;
            }
        }
        return null;
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Overrides
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        int action = ev.getAction();
        switch (action)

        {
            case MotionEvent.ACTION_DOWN:

                // Recorded even while swiping is off, so a quick touch can turn it back on.
                mTouchDownAt = ev.getEventTime();

                if (mSwipeEpg) {
                    // stop the parent from intercepting the touch events until we swipe one way or another
                    // that way we cannot screw up the scrolling by any accidental sideways drags
                    getParent().requestDisallowInterceptTouchEvent(true);

                    flingVelocity = 0;
                    prevX = ev.getX();
                    prevY = ev.getY();
                    touchX = ev.getX();
                    touchY = ev.getY();

                    // reuse the moveEvents list
                    s_moveEventsPool.addAll(moveEvents);
                    moveEvents.clear();

                    currentScrollDir = SCROLL_UNDETERMINED;

                    // Ends any drag left over from an earlier gesture.
                    cancelHorzDrag();

                    // check which item they're over

                    // they can only i=start scrolling the item and cause touch up if the list is NOT scrolling.
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        touchedHorzItem = hitTest(ev);
                        if (touchedHorzItem != null) {
                            View view = (View) touchedHorzItem;
                            // Coordinates are passed relative to the item's top-left corner.
                            int relativeX = (int) (ev.getX() - (float) (view.getLeft()));
                            int relativeY = (int) (ev.getY() - (float) (view.getTop()));
                            touchedHorzItem.onTouchDown(relativeX, relativeY);
                        }
                    }

                    // The detector only sees events while swiping is enabled.
                    gestureDetector.onTouchEvent(ev);
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A touch shorter than 200 ms, say 150 ms, re-enables swiping even while it is
                // delayed.
                if(ev.getEventTime() - mTouchDownAt < QUICK_TOUCH && !mSwipeEpg) {
                    mSwipeEpg = true;
                }
                if (mSwipeEpg) {
                    // The parent may intercept again once the gesture ends.
                    getParent().requestDisallowInterceptTouchEvent(false);

                    // The up is fed to the detector before cancelHorzDrag so that onFling has
                    // already stored the velocity.
                    gestureDetector.onTouchEvent(ev);

                    // what kind of scrolling did they select?
                    if (touchedHorzItem != null) {
                        // see if we actually tapped or flicked etc.
                        boolean isTap = false;
                        float dx = ev.getX() - touchX;
                        float dy = ev.getY() - touchY;
                        float scrollDistance = (float) Math.sqrt(dx * dx + dy * dy);
                        // A tap is a lift within touchSlop of the down point, however long the
                        // finger moved around in between.
                        if (scrollDistance <= touchSlop && action != MotionEvent.ACTION_CANCEL) {
                            isTap = true;
                        }

                        View view = (View) touchedHorzItem;
                        int relativeX = (int) (ev.getX() - (float) (view.getLeft()));
                        int relativeY = (int) (ev.getY() - (float) (view.getTop()));
                        touchedHorzItem.onTouchUp(relativeX, relativeY, isTap);

                        touchedHorzItem = null;
                    }

                    if (currentHorzItem != null) {
                        cancelHorzDrag();

                        // if scrolling horizontally -- swallow the up so it doesn't cause a platform click
                        return true;
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (mSwipeEpg) {
                    // make sure no-one steals this away from us
                    getParent().requestDisallowInterceptTouchEvent(true);

                    int historySize = ev.getHistorySize();
                    // Captured before the batch is processed, so a change made by any of its
                    // samples is detected.
                    int prevScrollDir = currentScrollDir;
                    // Batched historical samples are processed oldest first, so the 50 ms window
                    // holds all of them.
                    for (int i = 0; i < historySize; i++) {
                        processMove(ev.getHistoricalX(i), ev.getHistoricalY(i), ev.getHistoricalEventTime(i));
                    }
                    processMove(ev.getX(), ev.getY(), ev.getEventTime());

                    // Any change of direction, including the first one out of undetermined, ends
                    // the pending touch as a non-tap.
                    if (prevScrollDir != currentScrollDir) {
                        if (touchedHorzItem != null) {
                            View view = (View) touchedHorzItem;
                            int relativeX = (int) (ev.getX() - (float) (view.getLeft()));
                            int relativeY = (int) (ev.getY() - (float) (view.getTop()));
                            touchedHorzItem.onTouchUp(relativeX, relativeY, false);
                            touchedHorzItem = null;
                        }

                        if (currentScrollDir == SCROLL_HORIZONTAL) {
                            // get the view item they're pointing at
                            currentHorzItem = hitTest(ev);
                            if (currentHorzItem != null) {
                                currentHorzItem.onHorizontalDragStarted();
                                // childPrevX is the baseline for the drag deltas that follow.
                                childPrevX = ev.getX();
                                gestureDetector.onTouchEvent(ev);
                                // Returning here keeps ListView from seeing the move that starts
                                // the drag.
                                return true;
                            }
                        } else if (currentScrollDir == SCROLL_VERTICAL) {
                            // Turning vertical ends any horizontal drag.
                            cancelHorzDrag();
                        }
                    } else {
                        if (currentScrollDir == SCROLL_HORIZONTAL) {
                            if (currentHorzItem != null) {
                                float dx = ev.getX() - childPrevX;
                                childPrevX = ev.getX();

                                gestureDetector.onTouchEvent(ev);
                                currentHorzItem.onHorizontalDrag(dx);
                            }
                        }
                    }
                }
                break;
        }

        // swallow events when a drag is in progress so they don't 'click' the items
        return currentHorzItem != null ? true : super.dispatchTouchEvent(ev);
    }

}
