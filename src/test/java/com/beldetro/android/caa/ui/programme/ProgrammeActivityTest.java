package com.beldetro.android.caa.ui.programme;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.beldetro.android.caa.AppDriver;
import com.beldetro.android.caa.profile.SocialTests;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 11: a show's page, opened for its brand as the feed and search do, shows its info panel. */
@RunWith(RobolectricTestRunner.class)
public class ProgrammeActivityTest {

    @Test
    public void showPageListsInfoCastDownloadsAndSimilarShows() throws Exception {
        // signed up once the app has its guide
        SocialTests.signUp("Show Watcher");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ProgrammeActivity.startForBrand(from, "101", ProgrammeActivity.ShowPageOrigin.BRAND);
        final ProgrammeActivity page = (ProgrammeActivity) AppDriver.startNamed(AppDriver.nextStarted(from));

        final List<String> expected = Arrays.asList("The Lighthouse Keepers", "Two families share a remote lighthouse and its secrets.",
                "Ava Marlow", "Jack Tindall", "The Lighthouse Keepers Theme", "Harbour Bridge Mysteries");
        boolean shown = AppDriver.waitFor(() -> AppDriver.texts(page).containsAll(expected), 30000);
        assertTrue(AppDriver.texts(page).toString(), shown);
    }
}
