package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;

/**
 * Stand-in for ActionBar-PullToRefresh (not served): turns the pull's progress into what the
 * header view over the action bar shows.
 */
public abstract class HeaderTransformer {

    /** The header view has been inflated for the activity. */
    public void onViewCreated(Activity activity, View headerView) {
    }

    /** Back to rest: nothing pulled, not refreshing. */
    public void onReset() {
    }

    /** The pull has gone this far, from 0 to 1 (1: letting go now refreshes). */
    public void onPulled(float percentagePulled) {
    }

    public void onReleaseToRefresh() {
    }

    public void onRefreshStarted() {
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }
}
