package com.beldetro.android.caa.entity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.beldetro.android.caa.AppDriver;
import com.beldetro.android.caa.entity.ui.EntityMasterDetailActivity;
import com.beldetro.android.caa.home.FeedTests;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tracking.easytracker.beldetro.GaLocation;

/** Job 12: a brand's entity page, opened as a similar show or a credit opens it, shows the brand from the back end. */
@RunWith(RobolectricTestRunner.class)
public class EntityPagesTest {

    @Test
    public void brandPageShowsItsSummaryCastAndSimilarShows() throws Exception {
        FeedTests.signUp();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        new EntityMasterDetailActivity.IntentBuilder(from, EntityType.BRAND, "101", GaLocation.SHOW)
                .setName("The Lighthouse Keepers").startActivity();
        final Activity page = AppDriver.startNamed(AppDriver.nextStarted(from));

        final List<String> expected = Arrays.asList("Two families share a remote lighthouse and its secrets.",
                "Ava Marlow", "Harbour Bridge Mysteries");
        boolean shown = AppDriver.waitFor(() -> AppDriver.texts(page).containsAll(expected), 20000);
        assertTrue(AppDriver.texts(page).toString(), shown);
    }
}
