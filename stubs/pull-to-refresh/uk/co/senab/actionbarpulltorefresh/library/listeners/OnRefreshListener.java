package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

/**
 * Stand-in for ActionBar-PullToRefresh (not served): told when the user has pulled far enough and
 * let go, so the caller starts refreshing; the view is the layout that was pulled.
 */
public interface OnRefreshListener {

    void onRefreshStarted(View view);
}
