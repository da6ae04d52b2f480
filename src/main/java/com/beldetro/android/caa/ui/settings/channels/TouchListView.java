/*
 * A ListView whose rows can be dragged to a new position. Pressing inside a strip at the right
 * edge snapshots that row into a bitmap. Moves then slide the bitmap and auto-scroll the list near
 * the top or bottom edges, while drawChild eases the other rows aside to open a gap. On release,
 * the row under the bitmap's centre is reported to the DropListener along with the starting
 * position. The view never reorders data itself, so the listener must update the adapter.
 */
package com.beldetro.android.caa.ui.settings.channels;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.beldetro.android.caa.R;

public class TouchListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    DropListener dropListener;

    int grabbableWidth;
    int scrollBound;
    /**
     * The default of 1 is replaced by a dimension resource in the constructor.
     */
    int displacementStep = 1;

    /**
     * -1 matches INVALID_POSITION, which drawChild and the drop handling treat as "not dragging".
     */
    int dragIndex = -1;
    int draggedItemHeight;
    /**
     * Holds the current pixel offset of each adapter position while rows ease aside. It is sized
     * to the adapter count when a drag starts.
     */
    int[] displacements;

    /**
     * dragY is the top of the floating bitmap in view coordinates.
     */
    float dragY;
    float prevY;
    float scrollingSpeed;

    Bitmap bmpDragged;
    Handler handler = new Handler();
    Paint paint = new Paint();

    public TouchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources res = getResources();
        // An alpha of 224 out of 255 makes the floating row slightly see-through.
        paint.setAlpha(224);

        grabbableWidth = res.getDimensionPixelSize(R.dimen.touch_listviev_grabbable_width);
        scrollBound = res.getDimensionPixelSize(R.dimen.touch_listviev_scroll_bound);
        displacementStep = res.getDimensionPixelSize(R.dimen.touch_listviev_displacement_step);
    }

    public void setDropListener(DropListener dropListener) {
        this.dropListener = dropListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = false;
        int x;
        int y;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x = (int) ev.getX();
                y = (int) ev.getY();
                // dragging only starts inside the grabbable strip at the right edge
                if (ev.getX() >= getWidth() - grabbableWidth) {
                    dragIndex = pointToPosition(x, y);
                    if (dragIndex != INVALID_POSITION) {
                        prevY = ev.getY();
                        // pointToPosition returns an adapter position, and getChildAt needs an
                        // index among the visible children, so the first visible position is
                        // subtracted.
                        View dragView = getChildAt(dragIndex - getFirstVisiblePosition());
                        draggedItemHeight = dragView.getHeight();
                        dragY = dragView.getTop();

                        dragView.setDrawingCacheEnabled(true);
                        // The bitmap is copied because the drawing cache is released once caching
                        // is disabled again.
                        bmpDragged = Bitmap.createBitmap(dragView.getDrawingCache());
                        dragView.setDrawingCacheEnabled(false);

                        displacements = new int[getAdapter().getCount()];

                        invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (bmpDragged != null) {
                    float eventY = ev.getY();
                    // dragY moves by the finger's delta, so the bitmap keeps its offset from the
                    // finger instead of snapping to it.
                    dragY += eventY - prevY;

                    prevY = eventY;

                    // Any running auto-scroll loop is cancelled on each move and restarted below
                    // with a fresh speed.
                    handler.removeCallbacks(scrollRunnable);
                    scrollingSpeed = 0;

                    // For example, with a height of 1000, a scrollBound of 100 and prevY at 950,
                    // overBottom is 50 and the speed is 50*50/100 = 25. With prevY at 20 near the
                    // top, the speed is -(50*80/100) = -40.
                    int overBottom = (int) prevY - (getHeight() - scrollBound);
                    if (overBottom > 0) {
                        scrollingSpeed = (int) (50.0f * overBottom / scrollBound);
                    } else if (prevY < scrollBound) {
                        scrollingSpeed = -(int) (50.0f * (scrollBound - prevY) / scrollBound);
                    }

                    if (scrollingSpeed != 0) {
                        scrollRunnable.run();
                    } else {
                        invalidate();
                    }
                }
                break;
            default:
                // Any other action, such as up or cancel, ends the drag. The drop target is the
                // row under the vertical centre of the bitmap.
                if (bmpDragged != null) {
                    handled = true;
                    bmpDragged = null;
                    x = (int) ev.getX();
                    y = (int) dragY + (draggedItemHeight / 2);

                    int dropIndex = pointToPosition(x, y);
                    if (dropIndex != INVALID_POSITION) {
                        dropListener.drop(dragIndex, dropIndex);
                    }
                    dragIndex = INVALID_POSITION;
                    handler.removeCallbacks(scrollRunnable);
                    scrollingSpeed = 0;
                    invalidate();
                }
                break;
        }

        // While a drag is in progress, events are consumed without reaching ListView, so the list
        // neither scrolls nor clicks under the finger.
        if (bmpDragged != null || handled || super.dispatchTouchEvent(ev)) {
            return true;
        }

        return false;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean more;

        if (dragIndex == INVALID_POSITION) {
            more = super.drawChild(canvas, child, drawingTime);
        } else {
            int firstIdx = getFirstVisiblePosition();
            int idx = firstIdx + indexOfChild(child);
            // The dragged row itself is skipped here, and draw() paints its bitmap in its place.
            if (idx == dragIndex) {
                more = false;
            } else {
                int dy = 0;
                int childMidY = child.getTop() + child.getHeight() / 2;
                // Rows above the dragged one move down by one item height once their midpoint is
                // below the bitmap's top. Rows below it move up once their midpoint is above the
                // bitmap's bottom.
                if (idx < dragIndex) {
                    if (childMidY > (int) dragY) {
                        dy = draggedItemHeight;
                    }
                } else if (idx > dragIndex) {
                    if (childMidY < (int) dragY + draggedItemHeight) {
                        dy = -draggedItemHeight;
                    }
                }
                // The offset moves toward its target by at most displacementStep per frame, with a
                // redraw every 50 ms until it arrives. For example, with a step of 8 and a target
                // of 60 from 0, it goes 8, 16, ..., 56, 60.
                int oldDy = displacements[idx];
                int diffDy = dy - oldDy;
                if (diffDy > 0) {
                    dy = Math.min(dy, oldDy + displacementStep);
                    postInvalidateDelayed(50);
                } else if (diffDy < 0) {
                    dy = Math.max(dy, oldDy - displacementStep);
                    postInvalidateDelayed(50);
                }
                displacements[idx] = dy;

                if (dy != 0) {
                    // The canvas is shifted only for this child and shifted back afterwards, so
                    // later children are not offset.
                    canvas.translate(0, dy);
                }
                more = super.drawChild(canvas, child, drawingTime);
                if (dy != 0) {
                    canvas.translate(0, -dy);
                }
            }
        }

        return more;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (bmpDragged != null) {
            // The bitmap is drawn after the children so it floats above them, always at x 0.
            canvas.drawBitmap(bmpDragged, 0, (int) dragY, paint);
        }
    }

    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            // The anchor is the row at the vertical centre. If none is there, it probes further
            // down.
            int index = pointToPosition(0, getHeight() / 2);
            if (index == INVALID_POSITION) {
                index = pointToPosition(0, getHeight() / 2 + getDividerHeight() + 64);
            }

            View child = getChildAt(index - getFirstVisiblePosition());
            if (child != null) {
                int childY = child.getTop();
                // Moving the anchor's top by -scrollingSpeed pixels scrolls the content up for
                // positive speeds and down for negative ones.
                setSelectionFromTop(index, (int) (childY - scrollingSpeed));
            }

            // The runnable reposts itself every 50 ms until ACTION_MOVE or the drop removes it.
            handler.postDelayed(this, 50);
        }
    };
}
