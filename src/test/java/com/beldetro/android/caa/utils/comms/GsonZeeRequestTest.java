/*
 * Builds a GsonZeeRequest for DiscoverModel with LowerCaseEnumTypeAdapterFactory registered, and
 * feeds parseNetworkResponse hand-made Volley responses, so no network is involved. A gzip body
 * with a Content-Encoding header must decode, with lower-case names mapped to enum constants and
 * an unknown name read as null. A status outside setSuccessfulStatusCodes must give
 * UnsuccessfulStatusCodeError carrying the response, and cut-off JSON a ParseError.
 */
package com.beldetro.android.caa.utils.comms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.beldetro.android.caa.home.discover.DiscoverModel;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import misc.LowerCaseEnumTypeAdapterFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How a service's answer becomes a model: gzip undone, lower-case enum names read, other statuses refused. */
@RunWith(RobolectricTestRunner.class)
public class GsonZeeRequestTest {

    /**
     * Three items: tvroom and FeedItem name enum constants in differing case, while podcast names
     * none, so the third entity type reads as null.
     */
    private static final String DISCOVER = "{\"sections\":[{\"id\":\"s1\",\"layout\":\"heroed\",\"items\":["
            + "{\"id\":\"i1\",\"entity_type\":\"tvroom\"},{\"id\":\"i2\",\"entity_type\":\"FeedItem\"},"
            + "{\"id\":\"i3\",\"entity_type\":\"podcast\"}]}]}";

    /**
     * Each call builds a new request, and the adapter factory is registered before any parse.
     */
    private static GsonZeeRequest<DiscoverModel> discoverRequest() {
        // as DiscoverManager asks for the discover sections
        GsonZeeRequest<DiscoverModel> request = new GsonZeeRequest<DiscoverModel>("test", Request.Priority.NORMAL,
                Request.Method.GET, "http://127.0.0.1/discover", DiscoverModel.class, null, null);
        request.registerGsonTypeAdapterFactory(new LowerCaseEnumTypeAdapterFactory());
        return request;
    }

    /**
     * Builds a response with a UTF-8 JSON content type, adding Content-Encoding only when encoding
     * is not null; the final false is Volley's notModified flag.
     */
    private static NetworkResponse response(int status, byte[] body, String encoding) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json; charset=utf-8");
        if (encoding != null) {
            headers.put("Content-Encoding", encoding);
        }
        return new NetworkResponse(status, body, headers, false);
    }

    @Test
    public void readsGzippedBodyWithLowerCaseEnumNames() throws Exception {
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        // Closing the gzip stream in try-with-resources writes its trailer before toByteArray
        // reads the bytes.
        try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
            out.write(DISCOVER.getBytes(StandardCharsets.UTF_8));
        }
        Response<DiscoverModel> parsed = discoverRequest().parseNetworkResponse(response(200, zipped.toByteArray(), "gzip"));

        DiscoverModel.DiscoverSection section = parsed.result.getSections().get(0);
        assertEquals(DiscoverModel.DiscoverSectionLayout.HEROED, section.getLayout());
        assertEquals(DiscoverModel.DiscoverEntityType.TVROOM, section.getItems().get(0).getEntityType());
        assertEquals(DiscoverModel.DiscoverEntityType.FEEDITEM, section.getItems().get(1).getEntityType());
        assertNull(section.getItems().get(2).getEntityType());
    }

    @Test
    public void refusesStatusesNotListedAsSuccessful() {
        GsonZeeRequest<DiscoverModel> request = discoverRequest();
        // Only 200 counts as success here, so the 204 with an empty body gives the status error,
        // not a parse error.
        request.setSuccessfulStatusCodes(200);
        Response<DiscoverModel> parsed = request.parseNetworkResponse(response(204, new byte[0], null));

        assertTrue(parsed.error instanceof ZeeRequest.UnsuccessfulStatusCodeError);
        assertEquals(204, parsed.error.networkResponse.statusCode);
        // A fresh request with no status list set: 200 passes, and the cut-off JSON fails as a
        // Volley ParseError.
        assertTrue(discoverRequest().parseNetworkResponse(response(200, "{\"sections\":".getBytes(StandardCharsets.UTF_8), null))
                .error instanceof com.android.volley.ParseError);
    }
}
