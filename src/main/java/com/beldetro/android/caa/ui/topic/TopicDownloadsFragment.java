/*
 * Shows the downloads for the hosting TopicActivity's topic in a DownloadsView and listens to the
 * activity's shared DownloadsManager from onStart until onStop. On start it shows the loading
 * state and listens again if it holds no topic yet, the last load did not succeed, or the
 * activity's topic has changed. Results then update the view, with a fade-in on the first result
 * after each refresh.
 */
package com.beldetro.android.caa.ui.topic;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.animation.AnimationUtils;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.downloads.DownloadsManager;
import com.beldetro.android.caa.downloads.DownloadsResponse;
import com.beldetro.android.caa.ui.shared.downloads.DownloadsView;

public class TopicDownloadsFragment extends Fragment implements DownloadsView.DownloadsViewListener, DownloadsManager.DownloadsListener {

	public static final String ARG_SHOW_TITLE_PANEL = "show_title_panel";

	private DownloadsView downloadsView;

    private TopicActivity topicActivity;
	private Topic topic;
    private boolean successfulLoad;
	private boolean firstLoad = true;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be a TopicActivity; any other host throws
		// ClassCastException.
		topicActivity = (TopicActivity)activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view survives view recreation. A reused view is detached from its old parent first,
		// because a view can have only one parent.
		if (downloadsView == null) {
			downloadsView = new DownloadsView(getActivity());
			downloadsView.setDownloadsViewListener(this);
		} else {
			if (downloadsView.getParent() != null) {
				((ViewManager)downloadsView.getParent()).removeView(downloadsView);
			}
		}

		final Bundle args = getArguments();
		if (args != null) {
			downloadsView.setShowTitlePanel(args.getBoolean(ARG_SHOW_TITLE_PANEL, true));
		}
		return downloadsView;
	}

	@Override
	public void onStart() {
		super.onStart();

		// The topic comparison uses equals, so a topic that is equal but a different object does
		// not trigger a refresh.
		if (topic == null || !successfulLoad || (topicActivity.getTopic() != null && !topicActivity.getTopic().equals(topic))) {
			topic = topicActivity.getTopic();
			refresh();
		}
	}

	@Override
	public void onReloadDownloads() {
		// Asks the manager to fetch again, then resets this fragment's flags and shows the loading
		// state.
		topicActivity.getDownloadsManager().refresh();
		refresh();
	}

    private void refresh() {
        successfulLoad = false;
        firstLoad = true;
        downloadsView.onLoading();
        // Added here and removed in onStop, so results only reach the fragment while it is
        // started.
        topicActivity.getDownloadsManager().addListener(this);
    }

	@Override
	public void onGotDownloads(DownloadsResponse downloadsResponse) {
	    successfulLoad = true;
	    if (firstLoad) {
	        downloadsView.startAnimation(AnimationUtils.loadAnimation(topicActivity, R.anim.tab_fade_in));
	        firstLoad = false;
	    }
		downloadsView.onGotDownloads(downloadsResponse);
	}

	@Override
	public void onNoDownloads() {
	    successfulLoad = true;
	    downloadsView.onNoDownloads();
	}

	/**
	 * Errors leave successfulLoad false, so the next onStart refreshes again.
	 */
	@Override
	public void onGetDownloadsNoInternetConnectionError() {
		downloadsView.onGetDownloadsNoInternetConnectionError();
	}

	@Override
	public void onGetDownloadsError() {
		downloadsView.onGetDownloadsError();
	}

	@Override
	public void onStop() {
	    super.onStop();
		topicActivity.getDownloadsManager().removeListener(this);
	}
}
