/*
 * Hosts paged panels for one topic read from the launch intent: info, tweets and news, plus a
 * downloads panel that is added once the downloads manager reports results. The activity owns a
 * TwitterManager and a DownloadsManager that its fragments reach through the getters. onStart
 * begins tweet polling and the downloads fetch, onStop stops polling and resets downloads, and
 * onDestroy clears and disposes both managers. A tweet composed in another activity comes back
 * through onActivityResult and is added to the tweet list directly.
 */
package com.beldetro.android.caa.ui.topic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.downloads.DownloadsManager;
import com.beldetro.android.caa.downloads.DownloadsResponse;
import com.beldetro.android.caa.externalnetworks.twitter.Tweet;
import com.beldetro.android.caa.externalnetworks.twitter.TwitterManager;
import com.beldetro.android.caa.ui.shared.ZeeTitlePagerActivity;
import com.beldetro.android.caa.utils.collections.Lists;

import epg.EpgProgramme;

import java.util.List;

import misc.Utils;

public class TopicActivity extends ZeeTitlePagerActivity<Fragment, TopicActivity.TopicPanelType> implements DownloadsManager.DownloadsListener{

    public static final String TOPIC_INTENT_KEY = "topic";
    private Topic topic;
    private TwitterManager twitterManager;
    private DownloadsManager downloadsManager;

    public Topic getTopic() {
        return topic;
    }

    public TwitterManager getTwitterManager() {
        return twitterManager;
    }

    public DownloadsManager getDownloadsManager() {
        return downloadsManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        twitterManager = new TwitterManager(currentUserManager);
        downloadsManager = new DownloadsManager();
        // The activity listens to its own manager so that it can add the downloads panel when
        // results arrive.
        downloadsManager.addListener(this);

        setContentView(R.layout.topic_activity);
    }

    @Override
    protected void onStart() {
        // Read on every start rather than once in onCreate.
        topic = (Topic) getIntent().getParcelableExtra(TOPIC_INTENT_KEY);
        if (topic == null) {
            finish();
            // super.onStart is still called on the early-exit path, because an Activity must
            // always call through to it.
            super.onStart();
            return;
        }

        setTitle(topic.getTitle());
        twitterManager.setSearchTerm(topic.getTwitterSearchQuery());
        twitterManager.startPolling();
        downloadsManager.fetch(topic.getId());

        super.onStart();
        trackPageView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // tweet composed in the twitter activity
            case 444:
                switch (resultCode) {
                    // Only result 555 carries a tweet, and this case expects data to be non-null.
                    // Other result codes are ignored.
                    case 555:
                        Tweet tweet = (Tweet)data.getParcelableExtra("tweet");
                        if (tweet != null) {
                            twitterManager.addTweetManually(tweet);
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Tracked only when a current programme with a non-empty broadcast id exists.
     */
    private void trackPageView() {
        EpgProgramme currentProgramme = mCurrentProgrammeManager.getCurrentProgramme();
        if (currentProgramme != null) {
            String broadcastEventId = currentProgramme.getBroadcastEventId();
            if (!TextUtils.isEmpty(broadcastEventId)) {
                // Example: beid 123, a title slugified by Utils.slugifyText and topic id t9 give
                // /show/123/<slug>/topic/t9.
                String pageView = "/show/:beid/:show_name/topic/:topicid".replace(":beid",broadcastEventId);
                pageView = pageView.replace(":show_name", Utils.slugifyText(currentProgramme.getTitle()));
                pageView = pageView.replace(":topicid", topic.getId());
                mEasyTracker.trackPageView(pageView);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        twitterManager.stopPolling();
        downloadsManager.reset();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        twitterManager.clear();
        downloadsManager.dispose();
    }

    @Override
    protected List<ZeeTitlePagerActivity<Fragment, TopicPanelType>.FragmentPageDescriptor> createPanels() {
        List<ZeeTitlePagerActivity<Fragment, TopicPanelType>.FragmentPageDescriptor> panels = Lists.newArrayList();
        // If the inflated layout already has a topic_info view, the info panel is left out of the
        // pager; otherwise it comes first. Tweets and news always follow in that order.
        if (findViewById(R.id.topic_info) == null) {
            panels.add(createPanel(TopicPanelType.INFO, new TopicInfoFragment()));
        }
        panels.add(createPanel(TopicPanelType.TWEETS, new TopicTweetsFragment()));
        panels.add(createPanel(TopicPanelType.NEWS, new TopicNewsFragment()));
        return panels;
    }

    private ZeeTitlePagerActivity<Fragment, TopicPanelType>.FragmentPageDescriptor createPanel(TopicPanelType topicPanelType, Fragment fragment) {
        return new FragmentPageDescriptor(topicPanelType, getResources().getString(topicPanelType.getLabelResId()), fragment);
    }

    @Override
    public void onGotDownloads(DownloadsResponse downloadsResponse) {
        // The check stops repeated results, for example after a refresh, from adding a second
        // downloads panel.
        if (!containsPanel(TopicPanelType.DOWNLOADS)) {
            addPanel(createPanel(TopicPanelType.DOWNLOADS, new TopicDownloadsFragment()));
        }
    }

    @Override
    public void onNoDownloads() {
        //do nothing
    }

    @Override
    public void onGetDownloadsNoInternetConnectionError() {
        //do nothing
    }

    @Override
    public void onGetDownloadsError() {
      //do nothing
    }

    public static void startForTopic(Context context, Topic topic) {
        Intent intent = new Intent(context, TopicActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an existing TopicActivity in the task is brought back and
        // the activities above it are removed, instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(TopicActivity.TOPIC_INTENT_KEY, topic);
        context.startActivity(intent);
    }

    /**
     * Panel identities, each paired with the string resource used for its tab label.
     */
    public enum TopicPanelType implements ZeeTitlePagerActivity.LabelledEnum {
        INFO(R.string.tab_topic_info),
        TWEETS(R.string.tab_topic_tweets),
        NEWS(R.string.tab_topic_news),
        DOWNLOADS(R.string.tab_topic_downloads);

        private final int mLabelResId;

        private TopicPanelType(int labelResId) {
            mLabelResId = labelResId;
        }

        @Override
        public int getLabelResId() {
            return mLabelResId;
        }
    }
}
