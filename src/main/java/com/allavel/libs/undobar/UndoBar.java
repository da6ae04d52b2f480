/*
 * Builds a bottom bar from a Builder, attaches it to the activity's content view and replaces any
 * bar already there. A main-looper handler then schedules the bar's own hide. The bar's view
 * carries a tag pointing back to its UndoBar, so a later bar can find the earlier one and end it
 * properly. hide removes the view and cancels the timer, and its flag decides whether the listener
 * hears onHide.
 */
package com.allavel.libs.undobar;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A bar at the bottom of the activity with a message and an Undo button. Pressing Undo tells the
 * listener's onUndo (with no token) and hides the bar; when the bar goes away on its own (after its duration, or
 * because another bar replaces it) the listener's onHide is told, so the action stands.
 */
public class UndoBar {

    /**
     * Every bar uses this duration, since the Builder has no setter for it.
     */
    public static final int DEFAULT_DURATION_MS = 5000;

    public interface Listener {
        void onUndo(Parcelable token);

        void onHide();
    }

    private final Activity mActivity;
    private final CharSequence mMessage;
    private final Listener mListener;
    /**
     * Bound to the main looper, so the timed hide changes views on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private View mView;

    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            // Passing true means a bar that times out reports onHide.
            hide(true);
        }
    };

    private UndoBar(Builder builder) {
        mActivity = builder.mActivity;
        mMessage = builder.mMessage;
        mListener = builder.mListener;
    }

    private void show() {
        ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
        View previous = content.findViewById(R.id.undoBar);
        if (previous != null) {
            // The tag set in show leads back to the older bar. Hiding it through hide(true) also
            // cancels that bar's timer and tells its listener onHide. A view without the tag is
            // only removed.
            Object previousBar = previous.getTag(R.id.undoBar);
            if (previousBar instanceof UndoBar) {
                ((UndoBar) previousBar).hide(true);
            } else {
                content.removeView(previous);
            }
        }

        // With content as parent but attachToRoot false, the view gets layout params from content
        // without being added yet; the FrameLayout cast below relies on them.
        mView = LayoutInflater.from(mActivity).inflate(R.layout.undo_bar, content, false);
        mView.setTag(R.id.undoBar, this);
        ((TextView) mView.findViewById(R.id.message)).setText(mMessage);
        mView.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding first cancels the timer and removes the bar before onUndo runs, and false
                // keeps onHide from firing on an undo.
                hide(false);
                if (mListener != null) {
                    mListener.onUndo(null);
                }
            }
        });
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mView.getLayoutParams();
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        content.addView(mView, params);
        // Any earlier hide removes this callback, so a bar hidden by Undo or by a newer bar never
        // gets a second hide.
        mHandler.postDelayed(mHideRunnable, DEFAULT_DURATION_MS);
    }

    private void hide(boolean notifyHide) {
        mHandler.removeCallbacks(mHideRunnable);
        // The parent check turns a repeated hide into a no-op, so onHide fires at most once per
        // bar.
        if (mView != null && mView.getParent() != null) {
            ((ViewGroup) mView.getParent()).removeView(mView);
            if (notifyHide && mListener != null) {
                mListener.onHide();
            }
        }
    }

    public static class Builder {
        private final Activity mActivity;
        private CharSequence mMessage;
        private Listener mListener;

        public Builder(Activity activity) {
            mActivity = activity;
        }

        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        /**
         * The resource is resolved at once through the activity.
         */
        public Builder setMessage(int messageResId) {
            mMessage = mActivity.getText(messageResId);
            return this;
        }

        public Builder setListener(Listener listener) {
            mListener = listener;
            return this;
        }

        /**
         * The constructor is private, so this is the only way to create a bar, and it is already
         * on screen when returned.
         */
        public UndoBar show() {
            UndoBar undoBar = new UndoBar(this);
            undoBar.show();
            return undoBar;
        }
    }
}
