package com.beldetro.android.caa.entity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.beldetro.android.caa.AppDriver;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.entity.ui.EntityMasterDetailActivity;
import com.beldetro.android.caa.home.FeedTests;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tracking.easytracker.beldetro.GaLocation;

/** Job 12: a brand's page, opened as a similar show opens it, and its info screen, from the back end. */
@RunWith(RobolectricTestRunner.class)
public class EntityPagesTest {

    @Test
    public void brandPageAndItsInfoShowSummaryCastAndSimilarShows() throws Exception {
        FeedTests.signUp();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        new EntityMasterDetailActivity.IntentBuilder(from, EntityType.BRAND, "101", GaLocation.SHOW)
                .setName("The Lighthouse Keepers").startActivity();
        Activity page = AppDriver.startNamed(AppDriver.nextStarted(from));
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(page).contains("12.8k followers"), 20000));

        // the Info item opens the brand's info screen
        shadowOf(page).clickMenuItem(R.id.entity_info);
        final Activity info = AppDriver.startNamed(AppDriver.nextStarted(page));
        final List<String> expected = Arrays.asList("Two families share a remote lighthouse and its secrets.",
                "Ava Marlow", "Harbour Bridge Mysteries");
        boolean shown = AppDriver.waitFor(() -> AppDriver.texts(info).containsAll(expected), 20000);
        assertTrue(AppDriver.texts(info).toString(), shown);
    }
}
