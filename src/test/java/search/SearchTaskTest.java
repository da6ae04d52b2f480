/*
 * Runs SearchTask against the guide that GuideFixture loaded and against the local search service.
 * Every progress update is collected into one list, in arrival order. One test checks that a
 * channel-name match comes first and that a title found in the guide groups its airings in start
 * order. The other checks that an episode hit keeps only airings whose guide stub has that episode
 * id.
 */
package search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

import epg.Epg;
import epg.EpgChannel;
import epg.EpgProgrammeStub;
import epg.GuideFixture;

/** The older programme search: channel names and titles from the guide first, then the search service's hits. */
@RunWith(RobolectricTestRunner.class)
public class SearchTaskTest {

    /** Up before the app starts, so its start-up requests (config, server time) are answered. */
    @BeforeClass
    public static void startBackEnd() throws IOException {
        BackendServer.start();
    }

    /** The results as the listener sees them: the channel matches first, then each later stage. */
    private static List<SearchResult> search(String term) {
        // Shared with the anonymous listener, which appends to it.
        final List<SearchResult> out = new ArrayList<SearchResult>();
        final boolean[] done = new boolean[1];
        new SearchTask(new SearchTask.SearchTaskListener() {
            @Override public void onSearchTaskProgressUpdate(SearchResult... values) {
                // Values are appended as they arrive, so earlier stages come before later ones in
                // the list.
                out.addAll(java.util.Arrays.asList(values));
            }
            @Override public void onSearchTaskPostExecute(List<SearchResult> matches) {
                // The final list is ignored; only the flag ends the wait.
                done[0] = true;
            }
        }).execute(new SearchParams(term, null, null));
        // A search that never finishes fails here after ten seconds.
        assertTrue(AppDriver.waitFor(() -> done[0], 10000));
        return out;
    }

    @Test
    public void titlesGroupTheirAiringsAcrossChannels() throws Exception {
        GuideFixture.loadGuide();
        List<SearchResult> results = search("metro");
        // Channel matches are reported first, so index 0 holds the channel.
        assertEquals("Metro Channel", results.get(0).getTitle());
        assertNotNull(results.get(0).getEpgChannel());

        SearchResult mysteries = null;
        for (SearchResult result : search("mysteries")) {
            // A null channel tells the title result apart from a channel result with the same
            // name.
            if ("Harbour Bridge Mysteries".equals(result.getTitle()) && result.getEpgChannel() == null) {
                mysteries = result;
                break;
            }
        }
        assertNotNull(mysteries);
        // Airs on three channels; each airing once, in start order.
        long previous = 0;
        for (ProgrammeSearchResult programme : mysteries.getProgrammes()) {
            // Using >= lets two airings that start together on different channels pass.
            assertTrue(programme.getStartTime() >= previous);
            previous = programme.getStartTime();
        }
        assertTrue(mysteries.getProgrammes().size() > 3);
    }

    @Test
    public void anEpisodeHitKeepsOnlyThatEpisodesAirings() throws Exception {
        Epg epg = GuideFixture.loadGuide();
        SearchResult storm = null;
        for (SearchResult result : search("first storm")) {
            // The last result marked with this reason is kept.
            if ("Episode match".equals(result.getReason())) {
                storm = result;
            }
        }
        assertNotNull(storm);
        assertEquals("The Lighthouse Keepers", storm.getTitle());
        assertTrue(!storm.getProgrammes().isEmpty());
        for (ProgrammeSearchResult programme : storm.getProgrammes()) {
            // Each airing's broadcast event id is looked up on every channel's stubs. The last
            // channel with a match wins, and a miss everywhere leaves stub null.
            EpgProgrammeStub stub = null;
            for (EpgChannel channel : epg.getChannels()) {
                EpgProgrammeStub s = epg.getChannelStubs(channel.getServiceId())
                        .findStubByBroadcastEventId(Integer.parseInt(programme.getBroadcastEventId()));
                stub = s != null ? s : stub;
            }
            // Every kept airing must map back to the same episode id.
            assertEquals(50101, stub.getEpisodeId());
        }
    }
}
