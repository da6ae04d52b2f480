/*
 * Builds full-screen popups around a TwitterShareView in three set-ups: an invite with an
 * explanatory message and a skip button, a share of a given message, and a share of a showtime
 * item whose parts are joined into the default tweet. Each create method configures a fresh view,
 * installs a callback that dismisses the popup and shows a toast, sets the popup title and
 * content, and returns this for chaining. Tweeting from the invite or the plain message share also
 * sends an analytics event through the inherited easyTracker.
 */
package com.beldetro.android.caa.ui.sharing;

import android.content.Context;
import android.view.View;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.showtime.model.ShowtimeShareItem;
import com.beldetro.android.caa.ui.shared.popup.FullScreenPopup;
import com.beldetro.android.caa.utils.collections.Lists;
import com.beldetro.android.caa.utils.collections.Maps;

import java.util.List;
import java.util.Map;

import tracking.easytracker.beldetro.EasyTracker;

public class TwitterSharePopup extends FullScreenPopup {

    public TwitterSharePopup(Context activity) {
        super(activity);
    }

    /**
     * Only this set-up shows the message text and the skip button. Skipping just closes the popup,
     * with no toast and no event.
     */
    public TwitterSharePopup createInvitePopup() {
        final TwitterShareView twitterInviteView = new TwitterShareView(getContext(), null);
        twitterInviteView.setTitle(R.string.twitter_share_invitetozeebox_title);
        twitterInviteView.setMessageVisibility(View.VISIBLE);
        twitterInviteView.setNoTweetButtonVisibility(View.VISIBLE);
        twitterInviteView.setMessage(R.string.twitter_share_invitetozeebox_message);
        twitterInviteView.setPostHint(R.string.twitter_share_invitetozeebox_hint);
        twitterInviteView.setTweetButtonText(R.string.twitter_share_invitetozeebox_tweet);
        twitterInviteView.setFollowBeldetroVisible(false);
        twitterInviteView.setNoTweetButtonText(R.string.twitter_share_invitetozeebox_notweet);
        twitterInviteView.setPostDefaultText(R.string.twitter_share_invitetozeebox_defaultpost);
        twitterInviteView.setCallback(new TwitterShareView.TwitterShareCallback() {
            @Override
            public void onTweet() {
                dismiss();
                toastManager.showTwitterPostSuccess();
                trackSocialInvite();
            }

            @Override
            public void onNoTweet() {
                dismiss();
            }
        });
        // All three set-ups use this same popup title. Only the inner view's title differs between
        // the invite and the shares.
        setTitle(R.string.twitter_share_invitetozeebox_main_title);
        setContent(twitterInviteView);

        return this;
    }

    /**
     * Shows the given message as editable default text with the skip button hidden. A completed
     * tweet also logs a social share event.
     */
    public TwitterSharePopup createTweetPopup(String shareMessage) {
        TwitterShareView twitterShareView = new TwitterShareView(getContext(), null);
        twitterShareView.setTitle(R.string.twitter_share_title);
        twitterShareView.setMessageVisibility(View.GONE);
        twitterShareView.setNoTweetButtonVisibility(View.GONE);
        twitterShareView.setPostHint(R.string.twitter_share_post_hint);
        twitterShareView.setPostDefaultText(shareMessage);
        twitterShareView.setTweetButtonText(R.string.twitter_share_invitetozeebox_tweet);
        twitterShareView.setFollowBeldetroVisible(false);
        twitterShareView.setNoTweetButtonText(R.string.twitter_share_invitetozeebox_notweet);
        twitterShareView.setCallback(new TwitterShareView.TwitterShareCallback() {
            @Override
            public void onTweet() {
                dismiss();
                toastManager.showTwitterPostSuccess();
                trackSocialShare();
            }

            @Override
            public void onNoTweet() {
                dismiss();
                toastManager.showTwitterPostFail();
            }
        });
        setTitle(R.string.twitter_share_invitetozeebox_main_title);
        setContent(twitterShareView);

        return this;
    }

    public TwitterSharePopup createTweetPopup(ShowtimeShareItem item) {
        TwitterShareView twitterShareView = new TwitterShareView(getContext(), null);
        twitterShareView.setTitle(R.string.twitter_share_title);
        twitterShareView.setMessageVisibility(View.GONE);
        twitterShareView.setNoTweetButtonVisibility(View.GONE);
        twitterShareView.setPostHint(R.string.twitter_share_post_hint);
        // Builds text, link and image separated by single spaces, skipping a null link or image.
        // For example, text "Tonight", link L and no image gives "Tonight L". A null text makes
        // the StringBuffer constructor throw.
        StringBuffer tweetText = new StringBuffer(item.getText());
        if (item.getLink() != null) {
            tweetText.append(" ").append(item.getLink());
        }
        if (item.getImage() != null) {
            tweetText.append(" ").append(item.getImage());
        }
        twitterShareView.setPostDefaultText(tweetText.toString());
        twitterShareView.setTweetButtonText(R.string.twitter_share_invitetozeebox_tweet);
        twitterShareView.setFollowBeldetroVisible(false);
        twitterShareView.setNoTweetButtonText(R.string.twitter_share_invitetozeebox_notweet);
        twitterShareView.setCallback(new TwitterShareView.TwitterShareCallback() {
            @Override
            public void onTweet() {
                // Unlike the other two set-ups, a tweet here sends no analytics event.
                dismiss();
                toastManager.showTwitterPostSuccess();
            }

            @Override
            public void onNoTweet() {
                dismiss();
                toastManager.showTwitterPostFail();
            }
        });
        setTitle(R.string.twitter_share_invitetozeebox_main_title);
        setContent(twitterShareView);

        return this;
    }

    private void trackSocialShare() {
        // Sends a SOCIAL_SHARE event with action show, type episode and a one-element platforms
        // list naming twitter.
        Map<String, Object> gaParams = Maps.newHashMap();
        gaParams.put("action", "show");
        gaParams.put("typ", "episode");
        List<String> platforms = Lists.newArrayList();
        platforms.add("twitter");
        gaParams.put("platforms", platforms);
        easyTracker.trackEvent(EasyTracker.GaEvent.SOCIAL_SHARE, gaParams);
    }

    private void trackSocialInvite() {
        // Works like trackSocialShare but sends the SOCIAL_INVITE event with action inviteFriends
        // and no type key.
        Map<String, Object> gaParams = Maps.newHashMap();
        gaParams.put("action", "inviteFriends");
        List<String> platforms = Lists.newArrayList();
        platforms.add("twitter");
        gaParams.put("platforms", platforms);
        easyTracker.trackEvent(EasyTracker.GaEvent.SOCIAL_INVITE, gaParams);
    }
}
