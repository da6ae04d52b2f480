package com.beldetro.android.caa.home.epg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppPreferences;

import data.DataSource;

import epg.EpgChannelStubs;
import epg.EpgProgrammeStub;

import java.util.List;

import misc.Scroller;

/**
 * Control for viewing EpgProgrammeStubs belonging to a channel and paging through them.  Subclass it render the pager
 * content.
 */
abstract class EpgProgrammePager extends View implements DataSource.DataListener, EpgTargetTime.TargetTimeChangedListener, EpgListView.HorizontallyScrollableListItem {
    // ----------------------------------------------------------------------------------------------------------------
    // Members
    /**
     * Current horizontal scroll offset from 0 (leftmost) onwards.
     */
    int currentX;
    /**
     * This is the alpha value during a teleport action
     */
    int teleportAlpha;
    /**
     * If we are teleporting, this is the position to jump to.
     */
    int teleportX;
    /**
     * Reusable rect, save some memory
     */
    static Rect rect = new Rect();
    /**
     * Scroller used to effect scroll transitions.
     */
    Scroller scroller;
    /**
     * What action is the currently in progress scroll?  If we're not scrolling this is zero.
     */
    int userScrollAction = USERSCROLL_NONE;
    /*
     * If the EPG is not in a 'default' state of sideways margin, animation is done to animate it in/out.
     */
    int animateMargin = -1;
    /**
     * Decides whether the first draw starts the margin at full width or at 0.
     */
    boolean animatingIn = true;
    /**
     * Cache of channel stubs.  This pager allows you to view the programme stubs of a channel.
     */
    EpgChannelStubs channelStubs;
    /**
     * basically just a cached reference to the masterbrand id that this pager is controlling.
     */
    String masterbrandId;
    /**
     * We cache this list as we have to view it a lot.  Reset when the channelStubs model changes.
     */
    List<EpgProgrammeStub> programmeStubs;
    /**
     * Refresh the pager content every 5 seconds when it's attached.
     */
    private Runnable refreshRunnable = new Runnable() {
        public void run() {
            // While attached this redraws every 5000 ms and reposts itself.
            EpgProgrammePager.this.invalidate();

            Handler handler = getHandler();
            if (handler != null) {
                // Removing first leaves at most one pending refresh.
                handler.removeCallbacks(this);
                handler.postDelayed(this, 5000);
            }
        }
    };

    // ----------------------------------------------------------------------------------------------------------------
    // Constants
    /**
     * Not scrolling.
     */
    static final int USERSCROLL_NONE = 0;
    static final int USERSCROLL_SLOW = 1;
    /**
     * After scrolling completes, we settle into place.
     */
    static final int USERSCROLL_SETTLE = 3;
    /**
     * The teleport is two-part: first we fade to opaque, then jump to the new position and fade back in.
     *
     * In "teleport out" mode we are fading to opaque.
     */
    static final int USERSCROLL_TELEPORT_OUT = 4;
    /**
     * In "teleport in" mode we are fading from opaque.
     */
    static final int USERSCROLL_TELEPORT_IN = 5;

    // ----------------------------------------------------------------------------------------------------------------
    // Construction
    /**
     * Standard XML constructor
     */
    public EpgProgrammePager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        scroller = new Scroller(context, new DecelerateInterpolator());
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Overrides
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Every layout snaps to the target time without animation.
        scrollToTargetTime(false, false);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        EpgTargetTime.addTargetTimeChangedListener(this);
        if (channelStubs != null) {
            channelStubs.bind(this);
        }

        Handler handler = getHandler();
        if (handler != null) {
            // Clearing first keeps repeated attaches from stacking refreshes.
            handler.removeCallbacks(refreshRunnable);
            handler.postDelayed(refreshRunnable, 5000);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        Handler handler = getHandler();
        if (handler != null) {
            handler.removeCallbacks(refreshRunnable);
        }
        super.onDetachedFromWindow();
        EpgTargetTime.removeTargetTimeChangedListener(this);
        if (channelStubs != null) {
            channelStubs.unbind(this);
        }

        // put us back though
        currentX = 0;
        scroller.forceFinished(true);
        userScrollAction = USERSCROLL_NONE;
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Subclass Interface
    abstract void drawPagerContent(Canvas canvas);

    /**
     * Sets the active programme stubs and scrolls to the target time.
     */
    public void setChannelStubs(EpgChannelStubs newChannelStubs, String newMasterbrandId, long newTargetTime) {
        if (channelStubs != null) {
            channelStubs.unbind(this);
        }

        channelStubs = newChannelStubs;
        masterbrandId = newMasterbrandId;
        // newChannelStubs must be non-null. The listener moves from the old model to the new one.
        channelStubs.bind(this);

        userScrollAction = USERSCROLL_NONE;

        // New stubs count as a first-time scroll, without animation.
        scrollToTargetTime(false, true);
    }

    @Override
    public boolean requiresBigScroll(long newTargetTime) {
        return false;
    }

    @Override
    public void onTargetTimeChanged(long newTargetTime, boolean isFirstTime, boolean bScrolledByUser) {
    }

    @Override
    public boolean onDataChanged() {
        // channelStubs must already be set. Any running scroll is cancelled because stub positions
        // change.
        programmeStubs = channelStubs.getVisibleStubs();

        scroller.forceFinished(true);
        invalidate();

        return true;
    }

    /**
     * All pagers have an internal scroller used for the tweening of horizontal transitions.  This method fires when
     * that scroller is not scrolling.  Subclasses may override it.
     */
    protected void onStoppedScrolling() {
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Overrides
    /**
     * Draws the pager content and advances the animate-in, scroll and teleport animations.
     */
    @Override
    public final void draw(Canvas canvas) {
        // -1 means the animation hasn't started. It ends once the margin is 10 px or less, or when
        // the preference turns it off.
        if ((animateMargin <= 10 && animateMargin != -1) || !BeldetroApplication.get(AppPreferences.class).shouldEpgAnimateIn()) {
            // stop animating in
            animatingIn = false;
            animateMargin = 0;
        } else {
            if (animateMargin == -1) {
                if (animatingIn) {
                    animateMargin = getWidth();
                } else {
                    animateMargin = 0;
                }
            }

            if (animateMargin > 0) {
                // animate it!
                animateMargin = Math.max(animateMargin - (animateMargin / 6), 0);
                invalidate();
            }
        }

        drawPagerContent(canvas);

        // Advances the scroller; doScroll receives the difference from currentX.
        boolean stillScrolling = scroller.computeScrollOffset();

        if (stillScrolling) {
            int newX = scroller.getCurrX();
            doScroll(newX - currentX);
        } else {
            // Runs on every draw while the scroller is idle, not just once.
            onStoppedScrolling();
            if (userScrollAction == USERSCROLL_SETTLE) {
                userScrollAction = USERSCROLL_NONE;
            }
        }

        if (userScrollAction == USERSCROLL_TELEPORT_OUT) {
            if (teleportAlpha >= 0) {
                // teleportAlpha becomes the alpha byte over grey 0xcccccc.
                canvas.drawColor((teleportAlpha << 24) | 0xcccccc);
            }

            // 15 per frame reaches opaque after 17 frames (17 × 15 = 255).
            teleportAlpha += 15;

            if (teleportAlpha >= 255) {
                teleportAlpha = 255;
                userScrollAction = USERSCROLL_TELEPORT_IN;

                // The jump happens at full opacity, so it is hidden.
                currentX = teleportX;
                doScroll(0);
            }
            invalidate();
        } else if (userScrollAction == USERSCROLL_TELEPORT_IN) {
            if (teleportAlpha >= 0) {
                canvas.drawColor((teleportAlpha << 24) | 0xcccccc);
            }

            // Fades back out over 17 frames, 255 down to 0.
            teleportAlpha -= 15;

            if (teleportAlpha <= 0) {
                userScrollAction = USERSCROLL_NONE;
            }
            invalidate();
        }
    }

    /**
     * Default doScroll impl, just scrolls by the delta and calls invalidate.  Subclasses may override to add different
     * behaviour but in most cases that is all it needs to do.
     */
    void doScroll(float dx) {
        // The compound assignment truncates the float sum back to int, so fractional deltas are
        // dropped.
        currentX += dx;
        invalidate();
    }

    /**
     * Given a target time, return the index of the active stub.  Returns -1 if none found.
     */
    protected int findStubIndexForTime(long targetTime) {
        // first see if we have an exact match - then take it
        int rawTargetTime = EpgProgrammeStub.makeStubTime(targetTime);
        // Start is inclusive and end is exclusive. programmeStubs must be set. With no stubs both
        // loops are skipped and -1 is returned.
        for (int i = 0; i < programmeStubs.size(); i++) {
            EpgProgrammeStub stub = programmeStubs.get(i);
            if (rawTargetTime >= stub.getRawStartTime() && rawTargetTime < stub.getRawEndTime()) {
                return i;
            }
        }

        // no match, just snap to the closest
        int closestDistance = Integer.MAX_VALUE;
        int closestIndex = -1;
        for (int i = 0; i < programmeStubs.size(); i++) {
            EpgProgrammeStub stub = programmeStubs.get(i);

            // Distance is measured to the nearest edge. On a tie the earlier stub is kept.
            int distanceToStart = Math.abs(rawTargetTime - stub.getRawStartTime());
            int distanceToEnd = Math.abs(rawTargetTime - stub.getRawEndTime());
            int distance = Math.min(distanceToStart, distanceToEnd);

            if (distance < closestDistance) {
                closestDistance = distance;
                closestIndex = i;
            }
        }
        return closestIndex;
    }

    /**
     * make sure we are scrolled to the time!
     */
    abstract void scrollToTargetTime(boolean bAnimate, boolean isFirstTime);
}
