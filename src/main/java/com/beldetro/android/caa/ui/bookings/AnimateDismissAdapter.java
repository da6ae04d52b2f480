/*
 * Wraps a list adapter so chosen rows can be faded out before they are removed. animateDismiss
 * finds the row views on screen for the given positions and fades them all to transparent
 * together. When the fade ends, it passes the same positions to the listener, which is expected to
 * remove the items. Rows that are off screen are not animated, and if none are visible the
 * listener is called at once. Subclasses can change the animation and its length.
 */
package com.beldetro.android.caa.ui.bookings;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.beldetro.android.caa.ui.shared.AdapterViewUtils;
import com.beldetro.android.caa.ui.shared.BaseAdapterWrapper;
import com.beldetro.android.caa.utils.collections.Lists;

import java.util.List;

/**
 * An adapter that decorates another adapter to allow for animated dismissal of views.
 */
public class AnimateDismissAdapter extends BaseAdapterWrapper {

    /**
     * Told which positions finished dismissing, in the same list that was given to animateDismiss.
     */
    public static interface AnimateDismissListener {
        public void onDismissComplete(List<Integer> positions);
    }

    private final static int DEFAULT_ANIMATION_DURATION = 500;

    private final AbsListView mAbsListView;
    private AnimateDismissListener mListener;

    public AnimateDismissAdapter(ListAdapter listAdapter, AbsListView absListView) {
        super(listAdapter);
        this.mAbsListView = absListView;
    }

    public void setListener(AnimateDismissListener listener) {
        this.mListener = listener;
    }

    /**
     * The positions list is passed to the listener unchanged, so any order it needs, such as the
     * ascending order BookingsAdapter.removeBookings relies on, is up to the caller.
     */
    public void animateDismiss(final List<Integer> positions) {
        List<View> views = AdapterViewUtils.getVisibleViewsForPositions(mAbsListView, positions);

        if (views.isEmpty()) {
            // since there's nothing to animate, call the listener immediately
            safelyNotifyListener(positions);

        } else {
            List<Animator> animators = Lists.newArrayList();
            for (View view : views) {
                animators.add(getObjectAnimator(view));
            }

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    // Only onAnimationEnd is handled, so the listener hears once per call, after
                    // every view has faded.
                    safelyNotifyListener(positions);
                }
            });

            animatorSet.setDuration(getAnimationDuration());
            animatorSet.playTogether(animators);
            animatorSet.start();
        }
    }

    protected ObjectAnimator getObjectAnimator(View view) {
        // Only the end value is given, so each view fades from its current alpha down to 0.
        return ObjectAnimator.ofFloat(view, "alpha", 0);
    }

    protected long getAnimationDuration() {
        return DEFAULT_ANIMATION_DURATION;
    }

    /**
     * With no listener set, the dismissal ends silently and the rows stay in the adapter.
     */
    private void safelyNotifyListener(List<Integer> positions) {
        if (mListener != null) {
            mListener.onDismissComplete(positions);
        }
    }
}
