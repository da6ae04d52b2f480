/*
 * Signs a Twitter user up, switches family mode on through the settings screen and reads a
 * profile's tweets from its list, expecting only the clean one. Then, with the switch off, it
 * reads the same profile again and expects the profane tweet back. setFamilyMode and profileTweets
 * drive the real screens through AppDriver. The order matters: the profanity matcher must be
 * populated before the profile loads.
 */
package com.beldetro.android.caa.externalnetworks.twitter.familymode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.Switch;

import com.beldetro.android.caa.AppDriver;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.externalnetworks.twitter.Tweet;
import com.beldetro.android.caa.externalnetworks.twitter.TwitterTests;
import com.beldetro.android.caa.ui.settings.SettingsActivity;
import com.beldetro.android.caa.ui.shared.tweets.TwitterProfileActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Family mode, set in the settings, keeps tweets with words of its list (from the back end) out of timelines. */
@RunWith(RobolectricTestRunner.class)
public class FamilyModeManagerTest {

    /** Sets the settings screen's family mode switch as the user does. */
    private static void setFamilyMode(boolean on) {
        SettingsActivity settings = AppDriver.start(SettingsActivity.class, SettingsActivity.createIntent(BeldetroApplication.getInstance(), null));
        Switch familyMode = (Switch) settings.findViewById(R.id.settings_familymode_text);
        // performClick toggles the switch, so it is clicked only when its state differs; an
        // unconditional click would turn an already-on switch off.
        if (familyMode.isChecked() != on) {
            familyMode.performClick();
        }
        // Confirms the click took effect before the caller goes on.
        assertEquals(on, familyMode.isChecked());
    }

    /** The tweets of a user's Twitter profile, opened as a screen name in a tweet opens it. */
    private static List<String> profileTweets(String screenName) throws Exception {
        // A bare activity serves as the launching context, as the screen holding the tweet would.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        TwitterProfileActivity.startForTwitterScreenName(from, screenName);
        // The profile screen is started from the intent the previous call queued on that activity.
        TwitterProfileActivity profile = (TwitterProfileActivity) AppDriver.startNamed(AppDriver.nextStarted(from));
        ListView list = (ListView) profile.findViewById(R.id.twitter_profile_list);
        // Waits up to 15 s for at least one tweet to reach the list's adapter.
        assertTrue(AppDriver.waitFor(() -> list.getAdapter().getCount() > 0, 15000));
        // Lets the looper run a further 500 ms before the rows are read, so the count is not taken
        // at the first row.
        AppDriver.settle(500);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((Tweet) list.getAdapter().getItem(i)).getText());
        }
        return texts;
    }

    @Test
    public void familyModeKeepsProfaneTweetsOut() throws Exception {
        TwitterTests.signUpWithTwitter("casey_watches");
        setFamilyMode(true);
        // The matcher's word list comes from the back end; loading the profile before it is
        // populated would let profane tweets through.
        assertTrue(AppDriver.waitFor(() -> BeldetroApplication.get(FamilyModeManager.class).getTwitterProfanityMatcher().isPopulated(), 15000));
        List<String> filtered = profileTweets("grumpy_gus");
        // Exactly one tweet remains, compared through the list's string form.
        assertEquals("[Fine, the storm scene was good]", filtered.toString());

        setFamilyMode(false);
        List<String> all = profileTweets("grumpy_gus");
        // The list itself is the failure message, so a miss shows what was loaded.
        assertTrue(all.toString(), all.contains("What a blasted mess of a plot #TheLighthouseKeepers"));
        // Turning the switch off also clears the stored preference.
        assertFalse(BeldetroApplication.get(AppPreferences.class).isFamilyModeEnabled());
    }
}
