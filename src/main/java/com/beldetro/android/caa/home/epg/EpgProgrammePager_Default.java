/*
 * Shows one channel's programmes as horizontal pages. Each page is the pager width minus an
 * overlap, so the next programme peeks in at the right edge. Three reusable slots hold the
 * previous, current and next programme around currentIndex. Scrolling past half a page rotates the
 * slots and loads only the newly exposed one, while a move of a full page or more reloads all
 * three. Slow drags move the shared EpgTargetTime, flings and settles snap to a page, and target
 * time changes made elsewhere scroll or teleport the pager.
 */
package com.beldetro.android.caa.home.epg;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.beldetro.android.caa.R;

import epg.EpgChannelStubs;
import epg.EpgChunkStubs;
import epg.EpgProgrammeStub;

public class EpgProgrammePager_Default extends EpgProgrammePager implements EpgListView.HorizontallyScrollableListItem {

    private int mWidth;
    private int widthProgramme;
    /**
     * Width of the next programme's strip left visible at the right, read once from the
     * epg_pager_overlap dimension.
     */
    private final int mWidthNextProgrammeInPixels;

    /**
     * Ring of slots: 0 is the previous programme, 1 the current and 2 the next. Entries are
     * swapped while scrolling, so an index names a role, not a fixed object.
     */
    EpgProgrammeNonView[] views = new EpgProgrammeNonView[3];
    /**
     * Index into programmeStubs shown by slot 1, or -1 while nothing is loaded.
     */
    int currentIndex = -1;
    
    long timeAtStartOfDrag;
    /**
     * Time bounds for a slow drag: forwards to the end of the current programme, backwards to the
     * start of the previous programme, or of the current one when there is no previous.
     */
    long slowDragLimitForwards;
    long slowDragLimitBackwards;
    int currentXatStartOfDrag;

    public EpgProgrammePager_Default(Context context, AttributeSet attrs) {
        super(context, attrs);

        Resources res = context.getResources();
        mWidthNextProgrammeInPixels = res.getDimensionPixelOffset(R.dimen.epg_pager_overlap);
        
        views[0] = new EpgProgrammeNonView(this);
        views[1] = new EpgProgrammeNonView(this);
        views[2] = new EpgProgrammeNonView(this);

        scroller.scaleFriction(res.getInteger(R.integer.epg_scroller_friction));
    }



    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Page width depends on the laid-out width, so it is set here before the base layout runs;
        // for example, a 480 px pager with an 80 px overlap gives 400 px pages.
        mWidth = r - l;
        widthProgramme = mWidth - mWidthNextProgrammeInPixels;
        views[0].setWidth(widthProgramme);
        views[1].setWidth(widthProgramme);
        views[2].setWidth(widthProgramme);

        scroller.setGranularity(widthProgramme);
        
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The slots are drawn directly by this pager rather than added as children, so they get
        // the window lifecycle from here.
        views[0].onAttachedToWindow();
        views[1].onAttachedToWindow();
        views[2].onAttachedToWindow();
    }



    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        views[0].onDetachedFromWindow();
        views[1].onDetachedFromWindow();
        views[2].onDetachedFromWindow();
    }

    @Override
    public void setChannelStubs(EpgChannelStubs channelStubs, String masterbrandId, long targetTime) {
        // invalidate all three views
        views[0].reset();
        views[1].reset();
        views[2].reset();
        // Slots are cleared before the base call so no programme from the previous channel is left
        // in them.
        currentIndex = -1;
        super.setChannelStubs(channelStubs, masterbrandId, targetTime);
    }
    
    /**
     * An out-of-range index leaves the slot empty, as with -1 before the first programme or size()
     * after the last.
     */
    private void setStub(int viewIndex, int stubIndex) {
        views[viewIndex].reset();
        if (stubIndex >= 0 && stubIndex < programmeStubs.size()) {
            EpgProgrammeStub stub = programmeStubs.get(stubIndex);
            EpgChunkStubs stubContainer = channelStubs.getChunkStubs(stub);
            views[viewIndex].setStub(stub, stubContainer, widthProgramme);
        }
    }

    @Override
    protected void scrollToTargetTime(boolean animate, boolean forceRefresh) {
        if (channelStubs != null) {
            long targetTime = EpgTargetTime.getTargetTime();
            int newIndex = findStubIndexForTime(targetTime);
            int newX = newIndex * widthProgramme;
            
            if (forceRefresh || newX != currentX) {
                if (!animate) {
                    currentIndex = newIndex;
                    currentX = newX;
                    setStub(0, currentIndex - 1);
                    setStub(1, currentIndex);
                    setStub(2, currentIndex + 1);
                } else {
                    // The animated path only starts a 600 ms scroll and leaves currentIndex and
                    // the slots unchanged.
                    int diff = newX - currentX;
                    scroller.startScroll(currentX, 0, diff, 0, 600);
                }
            }
            invalidate();
        }
        
    }

    @Override
    public boolean requiresBigScroll(long newTargetTime) {
        int newIndex = findStubIndexForTime(newTargetTime);
        int newX = newIndex * widthProgramme;
        int diff = newX - currentX;
        // Integer division counts whole pages, truncated toward zero: with 400 px pages, a 1700 px
        // move gives 4 and needs a big scroll, while a 1500 px move gives 3 and does not.
        return Math.abs(diff / widthProgramme) >= 4;
    }

    @Override
    public void onTargetTimeChanged(long newTargetTime, boolean isBigScroll, boolean isScrollByUser) {
        // Ignored unless no user scroll is in progress; drags set USERSCROLL_SLOW before moving
        // the target time, so their own changes do not start a second scroll here.
        if (userScrollAction == USERSCROLL_NONE) {
            if (isBigScroll) {
                int newIndex = findStubIndexForTime(newTargetTime);
                int newX = newIndex * widthProgramme;
                
                // Big jumps are not scrolled; the destination is stored in teleportX and the pager
                // enters the teleport-out state.
                userScrollAction = USERSCROLL_TELEPORT_OUT;
                teleportX = newX;
                
                getGlobalVisibleRect(rect);
                // The negated distance of the pager's on-screen top from the epg_teleport_alpha
                // offset, in whole epg_spacing units (integer division).
                teleportAlpha = -(rect.top - getResources().getDimensionPixelSize(R.dimen.epg_teleport_alpha)) / getResources().getDimensionPixelSize(R.dimen.epg_spacing);
                
                invalidate();
            } else {
                scrollToTargetTime(true, false);
            }
        }
    }

    @Override
    public boolean onDataChanged() {
        super.onDataChanged();
        
        long targetTime = EpgTargetTime.getTargetTime();
        currentIndex = findStubIndexForTime(targetTime);
        currentX = currentIndex * widthProgramme;

    	setStub(0, currentIndex - 1);
		setStub(1, currentIndex);
		setStub(2, currentIndex + 1);
        
        return true;
    }

    @Override
    protected void onStoppedScrolling() {
        if (views[0].useDrawCache) {
            views[0].setUseDrawCache(false);
            views[1].setUseDrawCache(false);
            views[2].setUseDrawCache(false);
        }
    }

    @Override
    void drawPagerContent(Canvas canvas) {
        
        // Pixel offset from the current page: positive when scrolled forward, negative when
        // scrolled back, less animateMargin.
        int dx = currentX - currentIndex * widthProgramme - animateMargin;

        canvas.translate(-dx, 0);
        if (dx < 0) {
            // previous view
            canvas.translate(-widthProgramme, 0);            
            views[0].draw(canvas);
            canvas.translate(widthProgramme, 0);
        }
        
        views[1].draw(canvas);
        
        // The next page starts at widthProgramme - dx and is skipped only when scrolled back by
        // more than the overlap; with 400 px pages and an 80 px overlap, dx = -100 puts it at 500,
        // past a 480 px pager.
        if (dx > -mWidthNextProgrammeInPixels) {
            // next view
            canvas.translate(widthProgramme, 0);
            views[2].draw(canvas);
        }
    }


    @Override
    public void onTouchDown(int x, int y) {
        if (scroller.isFinished()) {
            // x is compared with getRight() and getLeft(), so it is in parent coordinates. Touches
            // in the overlap strip go to the peeking next programme, shifted back by one page.
            if (x < getRight() - mWidthNextProgrammeInPixels) {
                views[1].onTouchDown(x - getLeft(), y);
            } else {
                views[2].onTouchDown(x - getLeft() - widthProgramme, y);
            }
        }
    }

    @Override
    public void onTouchUp(int x, int y, boolean isTap) {
        if (x < getRight() - mWidthNextProgrammeInPixels) {
            views[1].onTouchUp(isTap);
            views[2].onTouchCancel();
        } else {
            views[2].onTouchUp(isTap);
            views[1].onTouchCancel();
        }
    }

    @Override
    public void onHorizontalDragStarted() {
        scroller.forceFinished(true);
        timeAtStartOfDrag = EpgTargetTime.getTargetTime(); 
        
        // we need to look at the previous, current and next
        views[0].setUseDrawCache(true);
        views[1].setUseDrawCache(true);
        views[2].setUseDrawCache(true);

        // slow scroll limited to the end of the current programme
        if (views[1].stub != null) {
            // Only set when slot 1 holds a programme; otherwise the limits from the previous drag
            // stay in place.
            slowDragLimitForwards = views[1].stub.getEndTime();
            slowDragLimitBackwards = views[1].stub.getStartTime();
            
            if (views[0].stub != null) {
                // go back to the start of the previous programme
                slowDragLimitBackwards = views[0].stub.getStartTime();
            }
        }
        
        currentXatStartOfDrag = currentX;
    }

    @Override
    public void onHorizontalDrag(float adx) {
        doScroll(-adx);
        
        
        int dx = currentX - currentXatStartOfDrag;
        
        if (dx > 0) {
            // Forwards, half a page of drag covers the time from the drag start to the end of the
            // programme. With 400 px pages and 20 minutes left, 100 px gives a scale of 0.5, which
            // is 10 minutes ahead, then floored to a 5-minute step.
            long programmeLength = slowDragLimitForwards - timeAtStartOfDrag;
            float scale = dx / (widthProgramme / 2.0f);
            long time = timeAtStartOfDrag + (long) (scale * programmeLength);
            time -= (time % EpgTargetTime.MIN_TIME_STEP_SIZE);
            // The time changes only once rounding has carried it past the start time, and
            // userScrollAction is set first so onTargetTimeChanged ignores the change.
            if (time > timeAtStartOfDrag) {
                userScrollAction = USERSCROLL_SLOW;
                
                EpgTargetTime.setTargetTime(time, false, true);
            }
            
        } else if (dx < 0) {
            // Backwards, a full page of drag, not half, covers the span back to the lower limit.
            long programmeLength = timeAtStartOfDrag - slowDragLimitBackwards;
            float scale = -dx / (float) widthProgramme;
            long time = timeAtStartOfDrag - (long) (scale * programmeLength);
            time -= (time % EpgTargetTime.MIN_TIME_STEP_SIZE);
            if (time < timeAtStartOfDrag) {
                userScrollAction = USERSCROLL_SLOW;
                
                EpgTargetTime.setTargetTime(time, false, true);
            }
        }
    }

    
    @Override
    void doScroll(float adx) {
        super.doScroll(adx);
        
        // threshold scrolling, move view to top and load another one in
        currentX = Math.max(currentX, 0);
        currentX = Math.min(currentX, (programmeStubs.size() - 1) * widthProgramme);
        
        int dx = currentX - currentIndex * widthProgramme;
        
        // A move of a page or more cannot be served by rotating, so the index is recomputed from
        // currentX and all three slots are reloaded.
        if (Math.abs(dx) >= widthProgramme) {
        	// EPG Jump of > 1
        	// 1. we won't have the view
         	// 2. we don't care... just load the previous+1 etc..
        	currentIndex = currentX / widthProgramme;
        	setStub(0, currentIndex - 1);
			setStub(1, currentIndex);
			setStub(2, currentIndex + 1);
        }
        else {
	        float halfWidth = widthProgramme / 2.0f;
	        // Crossing half a page rotates the ring. With 400 px pages, currentIndex 2 and
	        // currentX 1000, dx is 200: the old previous slot becomes the next, the index becomes
	        // 3 and only programme 4 is loaded.
	        if (dx >= halfWidth) {
	            // we passed the halfway point, push views forward
	            EpgProgrammeNonView view = views[0];
	            views[0] = views[1];
	            views[1] = views[2];
	            views[2] = view;
	            
	            currentIndex++;
	            setStub(2, currentIndex + 1);
	        } else if (dx <= -halfWidth) {
	            // we passed the halfway point, push views the other way
	            EpgProgrammeNonView view = views[2];
	            views[2] = views[1];
	            views[1] = views[0];
	            views[0] = view;
	            
	            currentIndex--;
	            setStub(0, currentIndex - 1);
	        }
        }
    }



    @Override
    public void onHorizontalDragStopped(float flingVelocity) {
        if (programmeStubs.size() == 0) {
            return;
        }
        int halfWidth = widthProgramme / 2;
        // A fling takes its landing position from the scroller, clamps that page to the last
        // programme and moves the target time to that programme's start, after clearing
        // userScrollAction.
        if (flingVelocity != 0) {
            userScrollAction = USERSCROLL_NONE;
            int maxX = programmeStubs.size() * widthProgramme;
            int newScrollPos = scroller.fling(currentX, 0, -(int) flingVelocity, 0, 0, maxX, 0, 0);
            int index = newScrollPos / widthProgramme;
            index = Math.min(index, programmeStubs.size() - 1);
            EpgProgrammeStub stub = programmeStubs.get(index);
            if (stub != null) {
                long time = stub.getStartTime();
                 EpgTargetTime.setTargetTime(time, false, true);
            }
        } else {
            // With no velocity the pager settles on the nearest page, moving to the neighbouring
            // page when it is more than half a page away.
            userScrollAction = USERSCROLL_SETTLE;
            
            int targetX = currentIndex * widthProgramme;
            int dx = targetX - currentX;
            if (dx >= halfWidth) {
                dx -= widthProgramme;
            } else if (dx <= -halfWidth) {
                dx += widthProgramme;
            }
            
            
            // Duration is 600 ms per full page: 100 px of a 400 px page takes 150 ms.
            int duration = (int) (Math.abs(dx) / (float) widthProgramme * 600);
            scroller.startScroll(currentX, 0, dx, 0, duration);
        }
        invalidate();
    }
}
