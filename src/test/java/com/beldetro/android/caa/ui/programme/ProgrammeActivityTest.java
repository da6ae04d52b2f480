package com.beldetro.android.caa.ui.programme;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.beldetro.android.caa.AppDriver;
import com.beldetro.android.caa.home.FeedTests;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import epg.GuideFixture;

/** Job 11: a show's page, opened for its brand as the feed and search do, shows its info panel. */
@RunWith(RobolectricTestRunner.class)
public class ProgrammeActivityTest {

    /** Up before the app starts, which loads its config and the guide of the config's TV provider. */
    @BeforeClass
    public static void backEnd() throws Exception {
        BackendServer.start();
    }

    @Test
    public void showPageListsInfoCastDownloadsAndSimilarShows() throws Exception {
        // the provider's guide restarts the app's services: sign up after that
        GuideFixture.loadGuide();
        FeedTests.signUp();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ProgrammeActivity.startForBrand(from, "101", ProgrammeActivity.ShowPageOrigin.BRAND);
        final ProgrammeActivity page = (ProgrammeActivity) AppDriver.startNamed(AppDriver.nextStarted(from));

        final List<String> expected = Arrays.asList("The Lighthouse Keepers", "Two families share a remote lighthouse and its secrets.",
                "Ava Marlow", "Jack Tindall", "The Lighthouse Keepers Theme", "Harbour Bridge Mysteries");
        boolean shown = AppDriver.waitFor(() -> AppDriver.texts(page).containsAll(expected), 30000);
        assertTrue(AppDriver.texts(page).toString(), shown);
    }
}
