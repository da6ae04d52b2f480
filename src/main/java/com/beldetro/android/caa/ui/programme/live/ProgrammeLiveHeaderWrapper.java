/*
 * Provides a vertical list header that stacks the showtime view above the spot-sync ad view, with
 * a divider-height gap between them. Touches are routed by hand to whichever child lies under the
 * touch point, with the coordinates moved into that child's space, because it lives inside a list.
 * Pause and resume are passed to both children. The ad slot is shown and hidden with a scale
 * animation unless that is disabled, and loading the showtime caps the height later ads are given.
 */
package com.beldetro.android.caa.ui.programme.live;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.config.AppGlobals;
import com.beldetro.android.caa.showtime.model.ShowtimeProgrammeZone;
import com.beldetro.android.caa.ui.shared.AnimationUtils;
import com.beldetro.android.caa.utils.Logger;
import com.beldetro.android.caa.zeetags.ZeetagItem;

import epg.EpgProgramme;

/**
 * We have a specific behaviour we need to implement since we're dealing with a {@link TolerantListView}
 */
public class ProgrammeLiveHeaderWrapper extends LinearLayout implements TolerantListView.HorizontallyScrollableListItem {

    private static final String TAG = ProgrammeLiveHeaderWrapper.class.getSimpleName();
    /**
     * Package-private so the fragment can hand it to the zeetags tracker.
     */
    ShowtimeView showTimeView;
    private AdZeetagView spotSyncAdView;
    /**
     * Stays at -1 until loadShowTime sets it; passed to the ad view as its height limit.
     */
    private int mMaxSpotSyncHeight = -1;

    public ProgrammeLiveHeaderWrapper(Context context) {
        super(context);
        init(context);
    }

    public ProgrammeLiveHeaderWrapper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public ProgrammeLiveHeaderWrapper(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context) {
        showTimeView = new ShowtimeView(context);
        spotSyncAdView = new AdZeetagView(context);

        // List-style layout params, since the wrapper can be added as a list header.
        this.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));

        this.setOrientation(VERTICAL);
        addView(showTimeView);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The top margin equal to the list divider height separates the ad from the showtime view.
        layoutParams.setMargins(0, context.getResources().getDimensionPixelOffset(
                R.dimen.zeetags_list_divider_height), 0, 0);

        addView(spotSyncAdView, layoutParams);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The showtime view is tested first, so it wins where the hit rects overlap. Example: a
        // touch at (40, 300) over the ad view whose top is 250 is re-sent as (40, 50); the copy is
        // recycled after dispatch.
        View targetView = null;
        if (isTransformedTouchPointInView(event.getX(), event.getY(), showTimeView)) {
            targetView = showTimeView;
        } else if (isTransformedTouchPointInView(event.getX(), event.getY(), spotSyncAdView)) {
            targetView = spotSyncAdView;
        }
        boolean handled = false;

        if (targetView != null) {
            // Offset the event to the view's coordinate system
            final float xc = event.getX() - targetView.getLeft();
            final float yc = event.getY() - targetView.getTop();

            // Dispatch the event to the child.
            MotionEvent transformedEvent = MotionEvent.obtain(event.getDownTime(), event.getEventTime(),
                    event.getAction(), xc, yc, event.getMetaState());

            handled = targetView.onTouchEvent(transformedEvent);

            transformedEvent.recycle();
        } else {
            handled = super.onTouchEvent(event);
        }

        return handled;
    }

    private boolean isTransformedTouchPointInView(float x, float y, View view) {
        // The hit rect is in this layout's coordinates, matching the event; coordinates are
        // truncated to whole pixels.
        Rect frame = new Rect();
        view.getHitRect(frame);
        return frame.contains((int) x, (int) y);
    }

    public void onPause() {
        showTimeView.onPause();
        spotSyncAdView.onPause();
    }

    public void onResume() {
        showTimeView.onResume();
        spotSyncAdView.onResume();
    }

    public boolean isSpotSyncViewAvailable() {
        // True whenever the ad view exists, which init always creates.
        return spotSyncAdView != null;
    }

    public void setSpotSyncAd(ZeetagItem ad, EpgProgramme programme) {
        spotSyncAdView.setZeetag(ad, programme, mMaxSpotSyncHeight);
        setSpotSyncAdVisibility(View.VISIBLE);
    }

    public boolean isSpotSyncAdVisible() {
        return spotSyncAdView != null && spotSyncAdView.getVisibility() == View.VISIBLE;
    }

    public void setSpotSyncAdVisibility(int visibility) {
        if (spotSyncAdView != null) {
            Logger.d(TAG, "setSpotsync visibility: " + ((visibility == View.VISIBLE) ? "visible" : "not visible"));
            // Both directions animate from the top unless unfurling animation is disabled, in
            // which case visibility is set directly.
            if (visibility == View.VISIBLE) {
                if (!AnimationUtils.DISABLE_UNFURLING_ANIMATION) {
                    AnimationUtils.animateScaleInFromTop(spotSyncAdView);
                } else {
                    spotSyncAdView.setVisibility(View.VISIBLE);
                }
            } else {
                if (!AnimationUtils.DISABLE_UNFURLING_ANIMATION) {
                    AnimationUtils.animateScaleOutToTop(spotSyncAdView);
                } else {
                    spotSyncAdView.setVisibility(View.GONE);
                }
            }
        }
    }

    public boolean isShowTimeShowing() {
        return showTimeView.getVisibility() == View.VISIBLE;
    }

    public void setShowTimeVisibility(int visibility) {
        showTimeView.setVisibility(visibility);
    }

    public void loadShowTime(ShowtimeProgrammeZone config, EpgProgramme programme) {
        // From now on, ads are given ADS_MIN_HEIGHT as their height limit instead of -1.
        mMaxSpotSyncHeight = AppGlobals.ADS_MIN_HEIGHT;
        showTimeView.load(config, programme);
        showTimeView.setVisibility(View.VISIBLE);
    }

}
