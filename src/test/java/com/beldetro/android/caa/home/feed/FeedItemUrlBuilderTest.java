/*
 * Checks how FeedItemUrlBuilder turns each response into the markers of its refresh and page-on
 * URLs. page() builds chronological responses from JSON for updateLatestMarker and
 * updateHistoricMarker. The tests then compare the resulting URLs for each feed order.
 */
package com.beldetro.android.caa.home.feed;

import static org.junit.Assert.assertEquals;

import com.beldetro.android.caa.home.feed.json.FeedContentBestOfResponse;
import com.beldetro.android.caa.home.feed.json.FeedContentChronologicalResponse;
import com.beldetro.android.caa.ui.feed.FeedContext.FeedOrder;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The news feed's paging rules: exclusive time markers for refresh and page on, the server's marker for best-of. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FeedItemUrlBuilderTest {

    /**
     * The base URL already carries a query, so every marker is appended with "&".
     */
    private static final String URL = "http://h/me/feed/news/content?access_token=t";

    private static FeedContentChronologicalResponse page(long... created) {
        StringBuilder json = new StringBuilder("{\"content\":[");
        for (int i = 0; i < created.length; i++) {
            // Each item's updated time is its created time plus 5, so the markers show which field
            // an order reads: 301 from created, 306 from updated.
            json.append(i == 0 ? "" : ",").append("{\"created\":").append(created[i]).append(",\"updated\":").append(created[i] + 5).append('}');
        }
        return new Gson().fromJson(json.append("]}").toString(), FeedContentChronologicalResponse.class);
    }

    @Test
    public void refreshAsksAfterTheNewestAndPagingBeforeTheOldest() {
        FeedItemUrlBuilder builder = new FeedItemUrlBuilder(URL, FeedOrder.MOST_RECENT_CREATED_FIRST);
        // With no markers yet, only the latest URL carries the order parameter.
        assertEquals(URL + "&order=newest-posted-first", builder.getLatestUrl());
        assertEquals(URL, builder.getHistoricUrl());

        builder.updateLatestMarker(page(300, 200, 100));
        // For created times 300, 200 and 100, the newest gives from=301 and the oldest gives
        // to=99.
        assertEquals(URL + "&from=301", builder.getLatestUrl());
        assertEquals(URL + "&to=99&order=newest-posted-first", builder.getHistoricUrl());

        // a refresh with newer items moves only the latest marker; a page on moves only the historic one
        builder.updateLatestMarker(page(450, 310));
        builder.updateHistoricMarker(page(90, 40));
        // The latest marker follows the second refresh (450+1); the historic marker follows the
        // page on (40-1).
        assertEquals(URL + "&from=451", builder.getLatestUrl());
        assertEquals(URL + "&to=39&order=newest-posted-first", builder.getHistoricUrl());
        assertEquals(39, builder.getChronologicalToMarker());

        builder.clearMarkers();
        assertEquals(URL, builder.getHistoricUrl());
    }

    @Test
    public void updatedTimesOrderTheOtherFeedsAndBestOfUsesTheServersMarker() {
        FeedItemUrlBuilder updated = new FeedItemUrlBuilder(URL, FeedOrder.MOST_RECENT_UPDATED_FIRST);
        updated.updateLatestMarker(page(300, 100));
        // The updated times are 305 and 105, giving from=306 and to=104 with newest-first.
        assertEquals(URL + "&from=306", updated.getLatestUrl());
        assertEquals(URL + "&to=104&order=newest-first", updated.getHistoricUrl());

        FeedItemUrlBuilder bestOf = new FeedItemUrlBuilder(URL, FeedOrder.BEST_OF_BEAMLY);
        FeedContentBestOfResponse response = new Gson().fromJson(
                "{\"marker\":\"m2\",\"polling_timestamp\":777,\"content\":[{\"created\":5}]}", FeedContentBestOfResponse.class);
        bestOf.updateLatestMarker(response);
        // The server's polling_timestamp 777 sets the from marker, not the item's created time of
        // 5.
        assertEquals(URL + "&from=777", bestOf.getLatestUrl());
        assertEquals(URL + "&marker=m2", bestOf.getHistoricUrl());
    }
}
