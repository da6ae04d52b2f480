/*
 * Collects helpers that build or run property animations on views, plus list scrolling helpers.
 * Some methods start their animators at once and set visibility themselves, while the create*
 * methods return unstarted animators that the caller composes or starts;
 * createBounceOutAndInAnimation chains the bounce out and bounce in pair. Fade and scale helpers
 * make the view visible when they start and, for outward animations, apply the final visibility
 * from an end listener. smoothScrollToPositionFromTop finds the target child with
 * getChildAtPosition and only then decides whether to hand off to the two-pass scroll. A static
 * initializer sets DISABLE_UNFURLING_ANIMATION once at class load from the device build fields.
 */
package com.beldetro.android.caa.ui.shared;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.beldetro.android.caa.utils.Logger;

public class AnimationUtils {

    private static final String TAG = AnimationUtils.class.getSimpleName();

    /**
     * Mutable public flag, set by the static initializer below; true only for one device and
     * manufacturer pair.
     */
    public static boolean DISABLE_UNFURLING_ANIMATION;

    public static void animateScaleInFromTop(View view) {
        animateScaleInFromTop(view, null);
    }

    /**
     * Null views are ignored. The scale runs from 0 to 1, so the view appears to unroll from its
     * top edge.
     */
    public static void animateScaleInFromTop(final View view, Animator.AnimatorListener animatorListener) {
        if (view != null) {
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "scaleY", 0, 1);
            if (animatorListener != null) {
                objectAnimator.addListener(animatorListener);
            }
            objectAnimator.start();
            // Pivot at y 0 anchors the top edge; the default pivot is the centre, which would grow
            // it from the middle.
            view.setPivotY(0);
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void animateScaleOutToTop(View view) {
        animateScaleOutToTop(view, null);
    }

    /**
     * After the shrink finishes the view is set to GONE so it stops taking layout space; the
     * caller's listener is added after that internal one.
     */
    public static void animateScaleOutToTop(final View view, Animator.AnimatorListener animatorListener) {
        if (view != null) {
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "scaleY", 1, 0);
            objectAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    view.setVisibility(View.GONE);
                }
            });
            if (animatorListener != null) {
                objectAnimator.addListener(animatorListener);
            }
            objectAnimator.start();
            view.setPivotY(0);
        }
    }

    /**
     * Both fades run together in one set, and the optional listener is notified for the set as a
     * whole rather than for either fade.
     */
    public static void animateFadeBetween(View goingView, View comingView, Animator.AnimatorListener animatorListener) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(goingView, "alpha", 1, 0),
                ObjectAnimator.ofFloat(comingView, "alpha", 0, 1));
        if (animatorListener != null) {
            animatorSet.addListener(animatorListener);
        }
        animatorSet.start();
        comingView.setVisibility(View.VISIBLE);
        goingView.setVisibility(View.GONE);
    }

    public static void animateFadeIn(View view) {
        animateFadeInOrOut(view, true);
    }

    public static void animateFadeOut(View view) {
        animateFadeOut(view, View.GONE);
    }

    public static void animateFadeOut(View view, final int visibilityAfterFadeOut) {
        animateFadeInOrOut(view, false, visibilityAfterFadeOut);
    }

    public static void animateFadeInOrOut(View view, final boolean fadeIn) {
        animateFadeInOrOut(view, fadeIn, View.GONE);
    }

    /**
     * Alpha runs 0 to 1 when fading in and 1 to 0 when fading out. The view is made visible either
     * way so a fade out is actually seen; only a fade out gets an end listener, which applies
     * visibilityAfterFadeOut, so a fade in leaves the view VISIBLE.
     */
    public static void animateFadeInOrOut(final View view, final boolean fadeIn, final int visibilityAfterFadeOut) {
        if (view != null) {
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "alpha", fadeIn ? 0 : 1, fadeIn ? 1 : 0);
            if (!fadeIn) {
                // listener to apply the final visibility when fading out only
                objectAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(visibilityAfterFadeOut);
                    }
                });
            }
            objectAnimator.start();
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void animateRotation(View v, float... rotations) {
        v.setVisibility(View.VISIBLE);
        // The rotations are used as keyframe angles in degrees; for example 0, 180 turns the view
        // half a turn.
        ObjectAnimator animator = ObjectAnimator.ofFloat(v, "rotation", rotations);
        animator.start();
    }

    /**
     * Measures the view's natural height, then grows its layout height from 0 to that value over
     * 500 ms; the height stays a fixed pixel value afterwards rather than wrap content.
     */
    public static void animateExpandHeight(final View view) {
        // A width spec of 0 is unspecified mode with size 0, so width is not constrained while the
        // height is measured.
        view.measure(0, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, view.getMeasuredHeight());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                // Each frame writes the animated int back through setLayoutParams, which requests
                // a new layout pass.
                layoutParams.height = value.intValue();
                view.setLayoutParams(layoutParams);
            }
        });
        valueAnimator.setDuration(500);
        valueAnimator.start();
    }


    /**
     * Skips scrolling when the target child is already at the top, or when it sits below the top
     * but the list cannot scroll further down, so it could never reach the top. Example: a child
     * with top 120 in a list already at its end is left alone; a child with top -40, or one off
     * screen, is scrolled.
     */
    public static void smoothScrollToPositionFromTop(AbsListView view, int position) {
        View child = getChildAtPosition(view, position);

        if (child == null || (child.getTop() != 0 && (child.getTop() <= 0 || ViewCompat.canScrollVertically(view, 1)))) {
            smoothScrollToPositionFromTopWithBugWorkaround(view, position);
        }
    }


    /**
     * Adds a listener that forwards only onAnimationEnd to the callback, then starts the animator;
     * a null callback just runs the animation. Android also calls onAnimationEnd after a cancel,
     * so the callback fires then too.
     */
    public static void runAnimatorWithEndCallback(Animator animator, final AnimatorEndCallback callback) {
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Nothing to do
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (callback != null) {
                    callback.onAnimationEnd(animator);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                // Nothing to do
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                // Nothing to do
            }
        });
        animator.start();
    }

    public static Animator createFadeOutAnim(View view, long durationInMillis, long delayInMillis) {
        return createAlphaAnim(view, 1f, 0f, durationInMillis, delayInMillis);
    }

    public static Animator createFadeInAnim(View view, long durationInMillis, long delayInMillis) {
        return createAlphaAnim(view, 0f, 1f, durationInMillis, delayInMillis);
    }

    /**
     * Returns an unstarted animator; the delay and duration are in milliseconds.
     */
    public static Animator createAlphaAnim(View view, float from, float to, long durationInMillis, long delayInMillis) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", from, to);
        animator.setStartDelay(delayInMillis);
        animator.setDuration(durationInMillis);
        return animator;
    }

    /**
     * Returns an animation that involves shrinking the current view and growing the new view.
     *
     * @param originalView    Current view to shrink and hide at end
     * @param replacementView New view to grow and show at end
     */
    public static Animator createBounceOutAndInAnimation(final View originalView, View replacementView) {

        // The set is returned unstarted. Without a replacement it plays only the bounce out; with
        // one, the two play one after the other, about 300 ms in total.
        AnimatorSet animatorSet = new AnimatorSet();

        // Resets the original to fully shown so the bounce out starts from a visible state even if
        // the view was hidden or faded before.
        originalView.setVisibility(View.VISIBLE);
        originalView.setAlpha(1);

        AnimatorSet originalBounce = createBounceOutAnim(originalView);
        originalBounce.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Do nothing
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // INVISIBLE keeps the view's layout space, so the surrounding layout does not move
                // when it disappears.
                originalView.setVisibility(View.INVISIBLE);

                // Reset the scale of the view to 1 so the view isn't left scaled down the next
                // time it's shown.
                originalView.setScaleX(1f);
                originalView.setScaleY(1f);

            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Do nothing
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // Do nothing
            }
        });

        if (replacementView != null) {
            replacementView.setVisibility(View.VISIBLE);
            // Scale 0 keeps the replacement unseen while the original shrinks, since the bounce in
            // does not begin until the first set ends; it then jumps to 0.3 and grows.
            replacementView.setScaleX(0);
            replacementView.setScaleY(0);
            AnimatorSet newBounce = createBounceInAnim(replacementView);
            animatorSet.playSequentially(originalBounce, newBounce);
        } else {
            animatorSet.play(originalBounce);
        }

        return animatorSet;
    }

    /**
     * Alpha goes 0 to 1 after a 50 ms delay, and both scales go 0.3 to 1 with an overshoot that
     * briefly passes 1 before settling; the set's 150 ms duration applies to each child.
     */
    public static AnimatorSet createBounceInAnim(View replacementView) {
        Animator showAlpha = ObjectAnimator.ofFloat(replacementView, "alpha", 0f, 1f);
        showAlpha.setStartDelay(50);
        showAlpha.setInterpolator(new LinearInterpolator());

        Animator showScaleY = ObjectAnimator.ofFloat(replacementView, "scaleY", 0.3f, 1f);
        showScaleY.setInterpolator(new OvershootInterpolator());

        Animator showScaleX = ObjectAnimator.ofFloat(replacementView, "scaleX", 0.3f, 1f);
        showScaleX.setInterpolator(new OvershootInterpolator());


        AnimatorSet newBounce = new AnimatorSet();
        newBounce.setDuration(150);
        newBounce.playTogether(showAlpha, showScaleX, showScaleY);
        return newBounce;
    }

    /**
     * Mirror of the bounce in: scales go 1 to 0.3 with an anticipate curve that first swells
     * slightly past 1, and alpha goes to 0 after 50 ms, each over 150 ms.
     */
    public static AnimatorSet createBounceOutAnim(View originalView) {
        Animator hideAlpha = ObjectAnimator.ofFloat(originalView, "alpha", 1f, 0f);
        hideAlpha.setStartDelay(50);
        hideAlpha.setInterpolator(new LinearInterpolator());
        Animator hideScaleY = ObjectAnimator.ofFloat(originalView, "scaleY", 1f, 0.3f);
        hideScaleY.setInterpolator(new AnticipateInterpolator());
        Animator hideScaleX = ObjectAnimator.ofFloat(originalView, "scaleX", 1f, 0.3f);
        hideScaleX.setInterpolator(new AnticipateInterpolator());
        AnimatorSet originalBounce = new AnimatorSet();
        originalBounce.setDuration(150);
        originalBounce.playTogether(hideAlpha, hideScaleX, hideScaleY);
        return originalBounce;
    }

    /**
     * Used by runAnimatorWithEndCallback to receive just the end event.
     */
    public interface AnimatorEndCallback {
        void onAnimationEnd(Animator animator);
    }

    /**
     * Returns an unstarted set holding one alpha fade from 0 to 1 over 300 ms with a linear curve.
     */
    public static AnimatorSet createAlphaInAnim(View view) {
        AnimatorSet showAlpha = new AnimatorSet();
        showAlpha.playTogether(
                ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)
        );
        showAlpha.setDuration(300);
        showAlpha.setInterpolator(new LinearInterpolator());
        return showAlpha;
    }

    /**
     * Same as createAlphaInAnim, with alpha running 1 to 0.
     */
    public static AnimatorSet createAlphaOutAnim(View view) {
        AnimatorSet hideAlpha = new AnimatorSet();
        hideAlpha.playTogether(
                ObjectAnimator.ofFloat(view, "alpha", 1f, 0f)
        );
        hideAlpha.setDuration(300);
        hideAlpha.setInterpolator(new LinearInterpolator());
        return hideAlpha;
    }

    /**
     * Scrolls to the position now and again once scrolling has become idle, removing the
     * scroll listener afterwards.
     *
     * @param view     the list to scroll
     * @param position position to scroll to
     */
    private static void smoothScrollToPositionFromTopWithBugWorkaround(final AbsListView view, final int position) {
        // The listener waits for the first idle state after the scroll, then removes itself and
        // scrolls to the same position again, so a first scroll that ends elsewhere is corrected.
        ViewUtils.addOrSetOnScrollListener(view, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Clearing the listener before posting means the second scroll's own idle
                    // state does not trigger a third.
                    view.setOnScrollListener(null);
                    // Posting defers the scroll until the current scroll callback returns; new
                    // Handler() binds to the current thread's looper, here the UI thread.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            view.smoothScrollToPositionFromTop(position, 0);
                        }
                    });
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // The first pass is also posted, so it runs after the listener is in place.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                view.smoothScrollToPositionFromTop(position, 0);
            }
        });

    }

    /**
     * Returns the visible child for an adapter position, without taking header views into account.
     *
     * @param view     A {@link android.widget.AdapterView}
     * @param position The position of the view in the adapter
     * @return When the position is visible on screen, return a view
     * representing the data Otherwise return null
     */
    private static View getChildAtPosition(AdapterView<?> view, int position) {
        // The position is compared with raw child indexes counted from the first visible position,
        // so callers must pass positions that include header rows. Example: first visible 10,
        // position 12 returns child 2.
        final int firstVisiblePosition = view.getFirstVisiblePosition();
        final int childCount = view.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final int childPosition = firstVisiblePosition + i;
            if (childPosition == position) {
                return view.getChildAt(i);
            }
        }
        return null;
    }

    static {
        // Decided once when the class loads; a match needs both the Build.DEVICE and
        // Build.MANUFACTURER strings to be exactly equal, case included.
        if("C6603".equals(Build.DEVICE) && "Sony".equals(Build.MANUFACTURER)) {
            DISABLE_UNFURLING_ANIMATION = true;
            Logger.i(TAG, "Unfurling animations disabled on this device");
        } else
            DISABLE_UNFURLING_ANIMATION = false;
    }
}
