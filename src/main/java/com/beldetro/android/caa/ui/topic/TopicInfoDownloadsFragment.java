/*
 * Shows a short downloads summary for the hosting TopicActivity's topic, inside a wrapper that
 * stays hidden until the activity's shared DownloadsManager reports downloads. The view tree is
 * inflated once and reused. onStart uses successfulDownloadsLoad to decide between registering as
 * a listener and waiting, or re-adding the cached category view that onStop removed from its
 * container. Tapping an item opens a single reused popup, and the "more downloads" label switches
 * the activity to its downloads panel.
 */
package com.beldetro.android.caa.ui.topic;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.downloads.DownloadsItem;
import com.beldetro.android.caa.downloads.DownloadsManager;
import com.beldetro.android.caa.downloads.DownloadsResponse;
import com.beldetro.android.caa.ui.shared.TypefaceUtil;
import com.beldetro.android.caa.ui.shared.downloads.DownloadsCategoryView;
import com.beldetro.android.caa.ui.shared.downloads.DownloadsItemView;
import com.beldetro.android.caa.ui.shared.downloads.popup.DownloadItemPopup;

public class TopicInfoDownloadsFragment extends Fragment implements DownloadsManager.DownloadsListener, DownloadsItemView.DownloadsItemClickListener {

	private View fragmentView;

	private TopicActivity topicActivity;

	private View downloadsWrapper;
	private DownloadsCategoryView downloadsView;
	private FrameLayout downloadsViewContainer;
	private DownloadItemPopup popup;

	/**
	 * True once the manager has answered with downloads or with none; errors and a topic change
	 * reset it to false, so the next refreshDownloads registers and waits on the listener again.
	 */
	private boolean successfulDownloadsLoad;

	private Topic topic;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast below throws ClassCastException for any other activity, while the assert only
		// runs when assertions are enabled.
		assert (activity instanceof TopicActivity) : "TopicInfoFragment should only be added to an instance of TopicActivity";
		topicActivity = (TopicActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (fragmentView == null) {
			// Inflated without a parent and kept across view recreations; the else branch detaches
			// the reused view from its old parent, since Android throws if a view that already has
			// a parent is added again.
			fragmentView = inflater.inflate(R.layout.topic_info_downloads, null);

			TextView txtMoreDownloads = (TextView) fragmentView.findViewById(R.id.topic_info_news_moredownloads);
			txtMoreDownloads.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The enum ordinal serves as the panel index.
					topicActivity.focusPanel(TopicActivity.TopicPanelType.DOWNLOADS.ordinal());
				}
			});

			TypefaceUtil.setRobotoMedium(txtMoreDownloads);

			downloadsWrapper = fragmentView.findViewById(R.id.topic_info_downloadswrapper);
			downloadsViewContainer = (FrameLayout) fragmentView.findViewById(R.id.topic_info_downloadscontainer);

		} else {
			if (fragmentView.getParent() != null) {
				ViewManager c = (ViewManager) fragmentView.getParent();
				c.removeView(fragmentView);
			}
		}

		return fragmentView;
	}

	@Override
	public void onStart() {
		super.onStart();

		if (topic == null || (topicActivity.getTopic() != null && !topicActivity.getTopic().equals(topic))) {
			// either the first time we show the fragment or the topic has changed...
			topic = topicActivity.getTopic();
			this.successfulDownloadsLoad = false;
		}

		refreshDownloads();
	}

	@Override
	public void onStop() {
		super.onStop();
		topicActivity.getDownloadsManager().removeListener(this);
		// Empties the container so refreshDownloads can add downloadsView again on the next
		// onStart without it still having a parent.
		this.downloadsViewContainer.removeAllViews();
	}

	private void refreshDownloads() {
		if (!successfulDownloadsLoad) {
			downloadsWrapper.setVisibility(View.GONE);
			// The listener stays registered after a result arrives, until onStop removes it.
			topicActivity.getDownloadsManager().addListener(this);
		} else {
			if (downloadsView != null) {
				downloadsViewContainer.addView(downloadsView);
			}
		}
	}

	@Override
	public void onGotDownloads(DownloadsResponse downloads) {
		this.successfulDownloadsLoad = true;
		// Built anew for every result and cached so that a later onStart can reattach it without
		// another fetch.
		downloadsView = new DownloadsCategoryView(getActivity(), true, 3, this);
		this.downloadsViewContainer.removeAllViews();
		this.downloadsViewContainer.addView(downloadsView);
		downloadsView.setDownloads(getResources().getString(R.string.topic_info_apps), downloads.getSummary());
		downloadsWrapper.setVisibility(View.VISIBLE);
	}

	@Override
	public void onNoDownloads() {
		this.successfulDownloadsLoad = true;
		this.downloadsWrapper.setVisibility(View.GONE);
	}

	@Override
	public void onGetDownloadsNoInternetConnectionError() {
		this.successfulDownloadsLoad = false;
		this.downloadsWrapper.setVisibility(View.GONE);
	}

	@Override
	public void onGetDownloadsError() {
		this.successfulDownloadsLoad = false;
		this.downloadsWrapper.setVisibility(View.GONE);
	}

	@Override
	public void onDownsloadItemClicked(DownloadsItem item) {
		showPopup(item);
	}

    private void showPopup(DownloadsItem item){
        if(popup == null){
            popup = new DownloadItemPopup(getActivity());
        }
        popup.setDownloadsItem(item);
        popup.show();
    }

}
