/*
 * Shows a news list for the hosting TopicActivity's topic, fetched by a NewsManager that this
 * fragment creates in onAttach and disposes in onDestroy. The fragment listens to the manager only
 * between onStart and onStop, and onStart refetches when nothing has succeeded yet or the topic
 * has changed. refresh and the manager callbacks toggle the loading spinner, the no-items text and
 * the error text. Tapping the error text retries, and tapping a row opens its source in
 * WebViewActivity and records a tracking event.
 */
package com.beldetro.android.caa.ui.topic;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.news.NewsItem;
import com.beldetro.android.caa.news.NewsManager;
import com.beldetro.android.caa.ui.openbox.WebViewActivity;
import com.beldetro.android.caa.ui.shared.TypefaceUtil;
import com.beldetro.android.caa.ui.shared.ZeeFragmentBase;
import com.beldetro.android.caa.ui.shared.news.NewsItemAdapter;

import java.util.List;

import tracking.easytracker.beldetro.EasyTracker;

public class TopicNewsFragment extends ZeeFragmentBase implements NewsManager.NewsListener {
    private View fragmentView;

    private TopicActivity topicActivity;
	private NewsManager newsManager;
	private NewsItemAdapter newsItemAdapter;

	private View loadingView;
	private TextView noitemsView;
	private TextView errorView;
	private ListView itemsList;
	/**
	 * Makes the fade-in run only on the first result after each refresh.
	 */
	private boolean firstLoad = true;

	private boolean successfulLoad;
	
	private Topic topic;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		assert (activity instanceof TopicActivity) : "TopicFragment should only be added to an instance of TopicActivity";
		topicActivity = (TopicActivity) activity;

		this.newsManager = new NewsManager();
		this.newsItemAdapter = new NewsItemAdapter(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (fragmentView == null) {
			fragmentView = inflater.inflate(R.layout.news, null);

            itemsList = (ListView) fragmentView.findViewById(R.id.news_itemslist);
            itemsList.setAdapter(newsItemAdapter);
            itemsList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    NewsItem newsItem = newsItemAdapter.getItem(position);
                    // Rows without a source are ignored, so no page opens and no event is tracked.
                    if (newsItem != null && newsItem.getSource() != null) {
                        new WebViewActivity.IntentBuilder(view.getContext(), newsItem.getSource().getUrl()).setRedirectionPermitted(true).startActivity();
                        mEasyTracker.trackEvent(EasyTracker.GaEvent.LINK_ONCLICK,
                                newsItem.getGaMap(newsItemAdapter.getCount()));
                    }
                }
            });

            loadingView = fragmentView.findViewById(R.id.loading_spinner);
            noitemsView = (TextView) fragmentView.findViewById(R.id.news_noitems);
            errorView = (TextView) fragmentView.findViewById(R.id.news_error);

            errorView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Retries through the manager's own refresh rather than this class's
					// refresh(), so the adapter keeps its current items and topic is not re-read.
					successfulLoad = false;
					loadingView.setVisibility(View.VISIBLE);
					errorView.setVisibility(View.GONE);
					newsManager.refresh();
				}
			});

			TypefaceUtil.setRobotoMedium(noitemsView);
			TypefaceUtil.setRobotoMedium(errorView);

		} else {
            if(fragmentView.getParent() != null){
                ViewManager c = (ViewManager)fragmentView.getParent();
                c.removeView(fragmentView);
            }
		}

		return fragmentView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registered before refresh() issues the fetch, so the fetch has a listener to report to.
		newsManager.addListener(this);

		// reload on first show, after an unsuccessful load, or when the topic has changed
        if(topic == null || !successfulLoad || (topicActivity.getTopic() != null && !topicActivity.getTopic().equals(topic))){
            topic = topicActivity.getTopic();
            refresh();
        }
	}

	private void refresh() {
        newsItemAdapter.clear();
        // Cleared until a callback sets it, so if the fragment stops before any result arrives,
        // the next onStart fetches again.
        successfulLoad = false;
		loadingView.setVisibility(View.VISIBLE);
		noitemsView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		newsManager.fetch(topic);
		firstLoad = true;
	}

	@Override
	public void onGotNews(List<NewsItem> newsItems) {
		successfulLoad = true;
		if (firstLoad) {
			itemsList.startAnimation(AnimationUtils.loadAnimation(topicActivity, R.anim.tab_fade_in));
			firstLoad = false;
		}

        newsItemAdapter.setNewsItems(newsItems);
        // noitemsView needs no hiding here because refresh hid it before the fetch.
        loadingView.setVisibility(View.GONE);
	}

	@Override
	public void onNoNews() {
		// Counts as success, so the empty state is kept and is not refetched on the next onStart
		// unless the topic changes.
		successfulLoad = true;
		loadingView.setVisibility(View.GONE);
		noitemsView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onGetNewsNoInternetConnectionError() {
		// successfulLoad is left unchanged. refresh() cleared it, so the next onStart fetches
		// again.
		loadingView.setVisibility(View.GONE);
		errorView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onGetNewsError() {
		loadingView.setVisibility(View.GONE);
		errorView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Once removed, this fragment gets no callbacks; a fetch still running leaves
		// successfulLoad false, so the next onStart fetches again.
		newsManager.removeListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		newsManager.dispose();
	}
}
