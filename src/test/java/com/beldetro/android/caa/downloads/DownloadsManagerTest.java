/*
 * Checks DownloadsManager's listener callbacks against the local back end. Heard records each
 * callback as one word, in order, and keeps the last response, so a test can assert both which
 * callbacks fired and what the result held. The test fetches one topic, waits for the first event
 * and reads its category types. It then registers a second listener to see the result replayed,
 * and finally clears the events and fetches a topic with no downloads.
 */
package com.beldetro.android.caa.downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.beldetro.android.caa.AppDriver;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** A topic's downloads: categories the app doesn't know are dropped; a topic with none says so. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsManagerTest {

    /**
     * Each callback appends exactly one word, so a list such as [got] shows both which callback
     * fired and that it fired once.
     */
    private static final class Heard implements DownloadsManager.DownloadsListener {
        final List<String> events = new ArrayList<String>();
        DownloadsResponse response;

        @Override public void onGotDownloads(DownloadsResponse downloadsResponse) {
            response = downloadsResponse;
            events.add("got");
        }
        @Override public void onNoDownloads() { events.add("none"); }
        @Override public void onGetDownloadsNoInternetConnectionError() { events.add("offline"); }
        @Override public void onGetDownloadsError() { events.add("error"); }
    }

    @Test
    public void unknownCategoriesAreDroppedAndAnEmptyListIsNoDownloads() throws Exception {
        BackendServer.start();
        // Built directly with new rather than taken from BeldetroApplication.
        DownloadsManager downloads = new DownloadsManager();
        final Heard heard = new Heard();
        downloads.addListener(heard);
        downloads.fetch("t3001");
        // Waits for the first callback of any kind; the next line then fails if it was none,
        // offline or error instead of got.
        assertTrue(AppDriver.waitFor(() -> !heard.events.isEmpty(), 10000));
        assertEquals("got", heard.events.get(0));
        List<String> categories = new ArrayList<String>();
        for (DownloadsCategory category : heard.response.getCategories()) {
            categories.add(category.getType().toString());
        }
        // the data's "vinyl" category is not one of the app's
        assertEquals("[tvEpisode, album, androidApp]", categories.toString());

        // a listener added later hears the cached result at once
        Heard late = new Heard();
        downloads.addListener(late);
        // No wait is needed here: the cached result is delivered during addListener itself, as a
        // single got.
        assertEquals("[got]", late.events.toString());

        // another topic, which has none
        heard.events.clear();
        downloads.fetch("t3002");
        assertTrue(AppDriver.waitFor(() -> !heard.events.isEmpty(), 10000));
        // Exactly one event, onNoDownloads, rather than got with an empty category list.
        assertEquals("[none]", heard.events.toString());
    }
}
