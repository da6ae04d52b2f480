package com.beldetro.android.caa.ui.topic;

import android.app.Activity;

import com.beldetro.android.caa.ui.shared.tweets.TweetsFragment;
import com.beldetro.android.caa.ui.shared.tweets.TweetsView;

/**
 * Tweets panel for the activity's topic, built on the shared TweetsFragment.
 */
public class TopicTweetsFragment extends TweetsFragment {

	private Topic topic;
	private TopicActivity topicActivity;
	private TweetsView tweetsView;

    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		assert (activity instanceof TopicActivity) : "TopicFragment should only be added to an instance of TopicActivity";
		topicActivity = (TopicActivity) activity;
	}

    @Override
	protected TweetsView createTweetsView() {
        // The reference is kept because onStart and onStop drive this view directly.
        tweetsView = new TweetsView(topicActivity, this, topicActivity.getTwitterManager(),
				true);
		return tweetsView;
	}


	/**
	 * Called when the fragment is visible.
	 */
	public void onStart() {
		super.onStart();
        if(topicActivity.getTopic() != null && (topic == null || !topicActivity.getTopic().equals(topic))){
			// either the first time we show the fragment or the topic has changed...
			topic = topicActivity.getTopic();
			// The tweet source is only replaced when the topic changes; the second argument is
			// passed as null.
			tweetsView.setTweetInfo(mServiceUrls.getCWATopicUrl(topic.getId()), null);
        }
        // The view is started on every start, even when the topic is unchanged.
        this.tweetsView.onStart();
	}

	/**
	 * Called when the fragment is no longer visible.
	 */
	public void onStop() {
		super.onStop();
        this.tweetsView.onStop();
	}
}
