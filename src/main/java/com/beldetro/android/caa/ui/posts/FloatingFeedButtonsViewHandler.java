/*
 * Drives the floating buttons above a feed list: a post button, a 'new posts' button and,
 * optionally, a stickers banner. The post and new-posts buttons are registered with a
 * QuickReturnViewController tied to the list, so they slide with scrolling. The banner is given to
 * a TopBannerHideOnScrollUpController. Clicks go to the supplied listener. Between onResume and
 * onPause the handler listens on the Otto bus. A NewPostsEvent for the same feed content type
 * slides the new-posts button into view. onResume and onPause must be called in pairs so that bus
 * registration stays balanced.
 */
package com.beldetro.android.caa.ui.posts;

import android.animation.Animator;
import android.view.View;
import android.widget.AbsListView;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.events.feed.NewPostsEvent;
import com.beldetro.android.caa.home.feed.json.FeedContentType;
import com.beldetro.android.caa.ui.shared.lists.QuickReturnViewController;
import com.beldetro.android.caa.ui.shared.lists.TopBannerHideOnScrollUpController;

import javax.inject.Inject;

public class FloatingFeedButtonsViewHandler {

    private static final String TAG = FloatingFeedButtonsViewHandler.class.getSimpleName();

    @Inject Bus mBus;

    private final QuickReturnViewController mQuickReturnViewController;
    /**
     * Stays null unless the constructor was asked to add the top banner listener; the same holds
     * for mStickersSetAvailableButton.
     */
    private TopBannerHideOnScrollUpController mTopBannerHideOnScrollUpController;
    private final OnFloatingFeedButtonsClickListener mOnClickListener;
    private final View mPostButton;
    private final View mNewPostsButton;
    private View mStickersSetAvailableButton;
    private final FeedContentType mFeedContentType;


    /**
     * addTopBannerListener is unboxed at the if below, so passing null throws a
     * NullPointerException.
     */
    public FloatingFeedButtonsViewHandler(Boolean addTopBannerListener, AbsListView listView, View rootView,
                                          FeedContentType feedContentType, OnFloatingFeedButtonsClickListener onClickListener) {

        // Fills mBus through dependency injection; it must happen before onResume, which registers
        // on that bus.
        BeldetroApplication.inject(this);

        mFeedContentType = feedContentType;
        mOnClickListener = onClickListener;

        // Created before the init methods run, since they register the buttons with this
        // controller.
        mQuickReturnViewController = new QuickReturnViewController(listView);

        // Wire up the Post button
        mPostButton = rootView.findViewById(R.id.floating_post_button);
        initPostButton(mPostButton);

        // Wire up the 'New Posts' button
        mNewPostsButton = rootView.findViewById(R.id.new_posts_button);
        initNewPostsButton(mNewPostsButton);

        if (addTopBannerListener) {
            mTopBannerHideOnScrollUpController = new TopBannerHideOnScrollUpController(listView);
            mStickersSetAvailableButton = rootView.findViewById(R.id.stickers_available_set_container);
            initStickersSetAvailableButton(mStickersSetAvailableButton);
        }

    }

    private void initPostButton(View button) {
        mQuickReturnViewController.addQuickReturnView(button, QuickReturnViewController.Position.BOTTOM, true, false);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnClickListener != null) {
                    mOnClickListener.onFloatingPostButtonClicked(view);
                }
            }
        });
    }

    private void initNewPostsButton(final View button) {
        mQuickReturnViewController.addQuickReturnView(button, QuickReturnViewController.Position.BOTTOM, false, true);
        // The initial hide is posted to the button's message queue, so it takes effect after the
        // current constructor call rather than immediately.
        button.post(new Runnable() {
            @Override
            public void run() {
                button.setVisibility(View.INVISIBLE);
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A click hides the button (deferred through the view's queue) and then notifies
                // the listener. A later NewPostsEvent can bring the button back.
                button.post(new Runnable() {
                    @Override
                    public void run() {
                        button.setVisibility(View.INVISIBLE);
                    }
                });
                if (mOnClickListener != null) {
                    mOnClickListener.onFloatingNewPostsButtonClicked(v);
                }
            }
        });
    }

    private void initStickersSetAvailableButton(View view) {
        // The stickers container is optional in the layout; when it is absent, the banner
        // controller is created but tracks no view.
        if (view != null) {
            mTopBannerHideOnScrollUpController.addView(view);
        }
    }

    public void onResume() {
        // Registering here means events are received only while resumed; onPause must unregister
        // the same instance.
        mBus.register(this);
        mQuickReturnViewController.animateOnScreen(mPostButton, 500L);
    }

    public void onPause() {
        mBus.unregister(this);
    }

    public interface OnFloatingFeedButtonsClickListener {
        void onFloatingPostButtonClicked(View view);
        void onFloatingNewPostsButtonClicked(View view);
    }

    public void setPostButtonVisibility(int visibility) {
        mPostButton.setVisibility(visibility);
    }

    @Subscribe
    public void onEvent(NewPostsEvent e) {
        // Events for other feed content types are ignored, so several handlers on different feeds
        // can share one bus.
        if (e.getFeedContext().getEntityType() == mFeedContentType) {
            slideInButtonIfOffScreen(mNewPostsButton);
        }
    }

    private void slideInButtonIfOffScreen(final View button) {
        // Nothing happens when the button is already VISIBLE, so repeated events don't restart its
        // animation.
        if (button.getVisibility() != View.VISIBLE) {

            final QuickReturnViewController.ViewState viewState = mQuickReturnViewController.getCurrentViewState(button);
            switch (viewState) {
                // The controller thinks the button is off screen, so it is made visible first and
                // then animated in.
                case OFF_SCREEN:
                    button.setVisibility(View.VISIBLE);
                    mQuickReturnViewController.animateOnScreen(button);
                    break;
                case ON_SCREEN:
                default:
                    // If the view is not visible even though the state is not OFF_SCREEN, we make it
                    // visible.
                    if (button.getVisibility() != View.VISIBLE) {
                        // The controller's state says on screen but the view is hidden, so the
                        // button is moved off screen with 0L and then, once that animation ends,
                        // shown and animated back on.
                        mQuickReturnViewController.animateOffScreen(button, 0L, new QuickReturnViewController.AnimationEndListener() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                button.setVisibility(View.VISIBLE);
                                mQuickReturnViewController.animateOnScreen(button);
                            }
                        });
                    }
                    break;
            }

        }
    }
}
