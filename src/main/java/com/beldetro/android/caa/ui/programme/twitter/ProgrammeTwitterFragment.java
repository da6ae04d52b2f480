/*
 * Shows a live tweet stream for the programme held by the hosting ProgrammeActivity. onAttach
 * builds a TwitterManager, and the single TweetsView shares it. onStart pulls the programme from
 * the activity and routes it through onProgrammeUpdated, which points the manager at that
 * programme, starts polling and primes the view. onStop reverses this by stopping the view and
 * polling and clearing the manager. The view is built once and reused whenever the fragment's view
 * is recreated, and results from the picker and tweet-compose screens are fed back into the view
 * or the manager.
 */
package com.beldetro.android.caa.ui.programme.twitter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.ImageView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.externalnetworks.twitter.Tweet;
import com.beldetro.android.caa.externalnetworks.twitter.TwitterManager;
import com.beldetro.android.caa.ui.programme.ProgrammeActivity;
import com.beldetro.android.caa.ui.programme.show.ProgrammeFragment;
import com.beldetro.android.caa.ui.shared.tweets.TweetsView;

import epg.EpgProgramme;

public class ProgrammeTwitterFragment extends ProgrammeFragment {

    private ProgrammeActivity mProgrammeActivity;
    private TwitterManager mTwitterManager;
    private TweetsView mFragmentTweetsView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if any other kind of activity hosts the fragment.
        // createTweetsView reads both this field and the manager, so onAttach must run before the
        // first onCreateView.
        mProgrammeActivity = (ProgrammeActivity) activity;
        mTwitterManager = new TwitterManager(mCurrentUserManager);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The TweetsView is kept across view recreation, so a later onCreateView returns the same
        // instance. It must first be removed from its old parent, because a view that already has
        // a parent cannot be added to another container.
        if (mFragmentTweetsView == null) {
            mFragmentTweetsView = createTweetsView();
        } else {
            if (mFragmentTweetsView.getParent() != null) {
                ((ViewManager) mFragmentTweetsView.getParent())
                        .removeView(mFragmentTweetsView);
            }
        }
        return mFragmentTweetsView;
    }
    
    @Override
    public void onStart() {
        super.onStart();
        
        EpgProgramme currentProgramme = mProgrammeActivity.getProgramme();
        if (currentProgramme != null){
            // The programme is recorded as current before the view is primed with it.
            mCurrentProgrammeManager.setCurrentProgramme(currentProgramme);
            onProgrammeUpdated(currentProgramme);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on onCreateView having set the view. The login state is pushed again on every
        // resume, so the view follows Twitter login changes made while the fragment was paused.
        if (mCurrentUserManager.isLoggedInToTwitter()) {
            mFragmentTweetsView.onLoginToTwitter();
        } else {
            mFragmentTweetsView.onLoggedOutFromTwitter();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        
        if (mFragmentTweetsView != null) {
            mFragmentTweetsView.onStop();
        }
        
        // Clearing after stopping polling means the next onStart builds the tweet list again from
        // nothing.
        if(mTwitterManager != null){
            mTwitterManager.stopPolling();
            mTwitterManager.clear();
        }
    }

    @Override
    public void onProgrammeUpdated(EpgProgramme programme) {
        
        // A programme without an episode gets no polling and no view setup, so the view keeps
        // whatever it showed before.
        if (mFragmentTweetsView != null && programme != null && programme.hasEpisode()) {
            mTwitterManager.setProgramme(programme);
            mTwitterManager.startPolling();
             
            //set Twitter share info
            mFragmentTweetsView.setTweetInfo(mServiceUrls.getCWAEpisodeUrl(programme) , programme.getPrimaryHashtag());
            
            //set current programme
            mFragmentTweetsView.setProgramme(programme);
            mFragmentTweetsView.onStart();
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
        //picker activity
        case 0:

            switch (resultCode) {
            case 1:
                // Picker result code 1 carries a "screenname" extra and code 2 a "hashtag" extra;
                // any other result code is ignored.
                mFragmentTweetsView.onScreennameClicked(data.getStringExtra("screenname"));
                break;
            case 2:
                mFragmentTweetsView.onHashtagClicked(data.getStringExtra("hashtag"));
                break;
            }
            break;
            
        //tweet compose activity
        case 444:
            
            switch (resultCode) {
            case 555:
                // Compose result 555 carries the composed tweet, which is handed straight to the
                // manager; a missing extra is skipped.
                final Tweet composedTweet = (Tweet) data.getParcelableExtra("tweet");
                if (composedTweet != null){
                    mTwitterManager.addTweetManually(composedTweet);
                }
                break;
            }
            
            break;
        } 
    }

    private TweetsView createTweetsView() {
        final TweetsView tweetsView = new TweetsView(mProgrammeActivity, this, mTwitterManager, false);
        // The outer margin is applied to the right edge only.
        int rightPadding = getResources().getDimensionPixelSize(R.dimen.programme_twitter_outer_margin);
        tweetsView.setPadding(0, 0, rightPadding, 0);
        
        // With more than one displayed column the view gets its own title bar. Its comment button
        // is wired only if the inflated title contains an ImageView under that id.
        if (getResources().getInteger(R.integer.displayed_columns) > 1){
            View titleView = tweetsView.inflateTitleLayout(R.layout.programme_twitter_title);
            if (titleView != null){
                View addCommentBtn = titleView.findViewById(R.id.tweets_btncomment);
                if(addCommentBtn instanceof ImageView){
                    tweetsView.setCommentButton((ImageView)addCommentBtn);
                }
            }
        }
        return tweetsView;
    }
}
