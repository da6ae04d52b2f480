package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beldetro.android.caa.R;

/**
 * Stand-in for ActionBar-PullToRefresh (not served): the header over the action bar shows the
 * action bar's background, a text for the state (pull, release, refreshing) and a progress bar
 * that fills as the pull goes on. The header layout's text view is android:id/text1 and its
 * progress bar android:id/progress; the texts are the app's (the library's resources were merged
 * into it).
 */
public class DefaultHeaderTransformer extends HeaderTransformer {

    private View mHeaderView;
    private TextView mHeaderTextView;
    private ProgressBar mHeaderProgressBar;
    private int mProgressBarColor;
    private boolean mProgressBarColorSet;

    @Override
    public void onViewCreated(Activity activity, View headerView) {
        mHeaderView = headerView;
        mHeaderTextView = (TextView) headerView.findViewById(android.R.id.text1);
        mHeaderProgressBar = (ProgressBar) headerView.findViewById(android.R.id.progress);
        if (mHeaderProgressBar != null) {
            mHeaderProgressBar.setMax(100);
        }
        onConfigurationChanged(activity, null);
        applyProgressBarColor();
    }

    /** The header's background: the action bar's, from the activity's theme. */
    protected Drawable getActionBarBackground(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.actionBarStyle});
        int styleId = a.getResourceId(0, 0);
        a.recycle();
        if (styleId == 0) {
            return null;
        }
        a = context.obtainStyledAttributes(styleId, new int[]{android.R.attr.background});
        Drawable background = a.getDrawable(0);
        a.recycle();
        return background;
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        if (mHeaderView != null) {
            mHeaderView.setBackground(getActionBarBackground(activity));
        }
    }

    public void setProgressBarColor(int color) {
        mProgressBarColor = color;
        mProgressBarColorSet = true;
        applyProgressBarColor();
    }

    private void applyProgressBarColor() {
        if (mHeaderProgressBar != null && mProgressBarColorSet) {
            mHeaderProgressBar.getProgressDrawable().setColorFilter(mProgressBarColor, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public void onReset() {
        setText(R.string.pull_to_refresh_pull_label);
        setProgress(0);
    }

    @Override
    public void onPulled(float percentagePulled) {
        setProgress(Math.round(percentagePulled * 100));
    }

    @Override
    public void onReleaseToRefresh() {
        setText(R.string.pull_to_refresh_release_label);
        setProgress(100);
    }

    @Override
    public void onRefreshStarted() {
        setText(R.string.pull_to_refresh_refreshing_label);
        if (mHeaderProgressBar != null) {
            mHeaderProgressBar.setIndeterminate(true);
        }
    }

    private void setText(int textResId) {
        if (mHeaderTextView != null) {
            mHeaderTextView.setText(textResId);
        }
    }

    private void setProgress(int progress) {
        if (mHeaderProgressBar != null) {
            mHeaderProgressBar.setIndeterminate(false);
            mHeaderProgressBar.setProgress(progress);
        }
    }
}
