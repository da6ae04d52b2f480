/*
 * After a Twitter sign-up, ZeeActivityBase.inviteZoBeldetro on a plain activity shows a
 * TwitterSharePopup whose PostTextView holds the invitation string. Tapping the tweet button
 * closes the popup at once, and the post then completes in the background: the test polls the
 * user's timeline until the invitation appears and finally checks the success toast.
 */
package com.beldetro.android.caa.ui.sharing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.beldetro.android.caa.AppDriver;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.home.FeedTests;
import com.beldetro.android.caa.externalnetworks.twitter.TwitterTests;
import com.beldetro.android.caa.ui.shared.PostTextView;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Inviting friends on Twitter (the Twitter share popup), as the follow and empty-feed screens offer it. */
@RunWith(RobolectricTestRunner.class)
public class TwitterSharePopupTest {

    @Test
    public void theInvitationIsTweetedFromTheUsersAccount() throws Exception {
        String[] account = TwitterTests.signUpWithTwitter("casey_watches");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ZeeActivityBase.inviteZoBeldetro(from);
        // Lets queued work run so the dialog is actually showing before ShadowDialog is asked for
        // it.
        AppDriver.settle(200);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup instanceof TwitterSharePopup);
        String invitation = from.getString(R.string.twitter_share_invitetozeebox_defaultpost);
        assertTrue(FeedTests.find(popup.getWindow().getDecorView(), PostTextView.class).getText().equals(invitation));

        popup.findViewById(R.id.twitter_share_tweet).performClick();
        // The popup closes on the tap itself, before the post has finished.
        assertFalse(popup.isShowing());
        // The lambda cannot throw the checked exception from TwitterTests.get, so it is rethrown
        // as an AssertionError, which fails the test rather than counting as false.
        assertTrue(AppDriver.waitFor(() -> {
            try {
                return TwitterTests.get(account, "https://api.twitter.com/1.1/statuses/user_timeline.json?screen_name=casey_watches")
                        .contains(invitation);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 15000));
        assertTrue(from.getString(R.string.toast_twitter_post_success).equals(ShadowToast.getTextOfLatestToast()));
    }
}
