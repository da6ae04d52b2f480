/*
 * Runs SearchManager against a local backend started once for the class, covering blank and
 * unmatched queries, lineup filtering, paging within one section, and top searches. Each test
 * hands a Recorder to the manager and polls its calls list until a callback arrives, waiting at
 * most 10 seconds. The answers come asynchronously, so an assertion read without that wait only
 * holds for callbacks made before search returns.
 */
package com.beldetro.android.caa.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.beldetro.android.caa.AppDriver;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.search.json.SearchResult;
import com.beldetro.android.caa.search.json.SearchSection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

import epg.GuideFixture;

/** The search rules: which queries are sent, what a response turns into, and what is dropped on the way. */
@RunWith(RobolectricTestRunner.class)
public class SearchManagerTest {

    /** What a callback was told, in order. */
    static final class Recorder implements SearchManager.SectionedCallback, SearchManager.Callback {
        /**
         * The names of the callbacks, in the order they arrived; ArrayList.toString renders them
         * as "[error, error]", which is the form the assertions compare.
         */
        final List<String> calls = new ArrayList<String>();
        List<SearchSection> sections;
        List<SearchResult> results;
        int total;

        /**
         * Both overloads are named onSearchResults, so Java picks one by the parameter lists; the
         * int count marks the flat, paged form.
         */
        @Override public void onSearchResults(ArrayList<SearchSection> searchSections) {
            sections = searchSections;
            calls.add("sections");
        }
        @Override public void onSearchResults(ArrayList<SearchResult> searchResults, int totalCount) {
            results = searchResults;
            total = totalCount;
            calls.add("results");
        }
        @Override public void onNoSearchResults() { calls.add("none"); }
        @Override public void onSearchError() { calls.add("error"); }
    }

    @BeforeClass
    public static void startBackEnd() throws IOException {
        BackendServer.start();
    }

    /**
     * JUnit makes a new test instance per method, but the manager comes from the application each
     * time.
     */
    private final SearchManager mManager = BeldetroApplication.get(SearchManager.class);

    @Test
    public void blankQueriesFailAtOnceAndUnknownWordsFindNothing() {
        Recorder blank = new Recorder();
        // The result is checked with no wait, so the whitespace-only query must report its error
        // before search returns.
        mManager.search(" \t ", blank);
        assertEquals("[error]", blank.calls.toString());
        // The four-argument form takes the query, a section tag and an offset; reusing the
        // recorder makes the list grow to two errors.
        mManager.search("", "show", 0, blank);
        assertEquals("[error, error]", blank.calls.toString());

        Recorder nothing = new Recorder();
        mManager.search("zzqx", nothing);
        // waitFor returns false if ten seconds pass with no callback, which fails the assertion
        // instead of reading an empty list.
        assertTrue(AppDriver.waitFor(() -> !nothing.calls.isEmpty(), 10000));
        assertEquals("[none]", nothing.calls.toString());
    }

    @Test
    public void channelsOutsideTheLineupAreDroppedFromTheResults() throws IOException {
        // Filtering by lineup needs the guide, so it is loaded before searching.
        GuideFixture.loadGuide();
        Recorder harbour = new Recorder();
        mManager.search("harbour", harbour);
        assertTrue(AppDriver.waitFor(() -> !harbour.calls.isEmpty(), 10000));
        List<String> tags = new ArrayList<String>();
        for (SearchSection section : harbour.sections) {
            tags.add(section.getTag());
        }
        assertEquals("[top, show, masterbrand]", tags.toString());

        // The pay channel is not in the free provider's lineup, and nothing else matches.
        Recorder outback = new Recorder();
        mManager.search("outback", outback);
        assertTrue(AppDriver.waitFor(() -> !outback.calls.isEmpty(), 10000));
        assertEquals("[none]", outback.calls.toString());
    }

    @Test
    public void aSectionPagesFromItsOffsetAndTopSearchesStartWithTheLastSelection() {
        Recorder page = new Recorder();
        // Asks for the person section from offset 2, which answers with a flat page of results
        // rather than sections.
        mManager.search("a", "person", 2, page);
        assertTrue(AppDriver.waitFor(() -> !page.calls.isEmpty(), 10000));
        assertEquals("[results]", page.calls.toString());
        // A total larger than this page shows that the section holds more results beyond the
        // offset.
        assertTrue(page.total > page.results.size());

        // The selection is posted first, and settle gives it time to land before the top searches
        // are fetched.
        mManager.postSelection("priya", "person-p3");
        AppDriver.settle(500);
        Recorder top = new Recorder();
        mManager.getTopSearches(top);
        assertTrue(AppDriver.waitFor(() -> !top.calls.isEmpty(), 10000));
        SearchSection section = top.sections.get(0);
        assertEquals(SearchSection.JSON_LABEL_TOP_SEARCHES, section.getTag());
        assertEquals("Priya Nandakumar", section.getResults().get(0).getName());
    }
}
