package search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.beldetro.android.caa.AppDriver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

import epg.GuideFixture;

/** Similar shows come from the recommendations service, matched to what the guide airs. */
@RunWith(RobolectricTestRunner.class)
public class SearchSimilarShowsTaskTest {

    /** Up before the app starts, so its start-up requests (config, server time) are answered. */
    @BeforeClass
    public static void startBackEnd() throws IOException {
        BackendServer.start();
    }

    @Test
    public void similarShowsAreTheGuidesAiringsOfTheRecommendedBrands() throws Exception {
        GuideFixture.loadGuide();
        final List<SearchResult> found = new ArrayList<SearchResult>();
        final boolean[] done = new boolean[1];
        new SearchSimilarShowsTask("101", 50101, results -> {
            found.addAll(results);
            done[0] = true;
        }).execute();
        assertTrue(AppDriver.waitFor(() -> done[0], 10000));

        List<String> titles = new ArrayList<String>();
        for (SearchResult result : found) {
            titles.add(result.getTitle());
            // The reason the service gave for the brand stays with its result.
            assertEquals("Also Drama", result.getReason());
            assertFalse(result.getProgrammes().isEmpty());
        }
        assertTrue(titles.toString(), titles.contains("Harbour Bridge Mysteries") && titles.contains("The Long Drive"));
        assertFalse(titles.contains("The Lighthouse Keepers"));
    }
}
