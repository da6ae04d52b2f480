/*
 * Volley request that parses a feed response with Gson into T, adding feed-specific deserializers
 * on top of GsonZeeRequest. The four constructors only forward to the matching superclass
 * overload, choosing between a Class or a generic Type for the result and optionally passing HTTP
 * headers. Each one then calls registerGsonTypeAdapters, so Date, FeedNode and
 * HotShowsForGenresResponse values are decoded by their custom adapters whichever overload built
 * the request.
 */
package com.beldetro.android.caa.home.feed;

import com.beldetro.android.caa.home.feed.json.HotShowsForGenresResponse;
import com.beldetro.android.caa.home.feed.json.node.FeedNode;
import com.beldetro.android.caa.home.feed.json.node.FeedNodeTypeAdapter;
import com.beldetro.android.caa.home.feed.json.node.HotShowsForGenresTypeAdapter;
import com.beldetro.android.caa.utils.comms.GsonZeeRequest;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.Map;

import com.android.volley.Request;
import com.android.volley.Response;

import misc.DateUtilsISO8601;

public class FeedRequest<T> extends GsonZeeRequest<T> {

    /**
     * Class-based form for plain result types; the variant with headers differs only in also
     * forwarding the header map.
     */
    public FeedRequest(final Object tag, final Request.Priority priority,
            final int method, final String url, final Class<T> clazz,
            final Response.Listener<T> listener, final Response.ErrorListener errorListener) {
        super(tag, priority, method, url, clazz, listener, errorListener);
        registerGsonTypeAdapters();
    }

    public FeedRequest(final Object tag, final Request.Priority priority,
            final int method, final String url, final Class<T> clazz,
            final Map<String, String> headers, final Response.Listener<T> listener,
            final Response.ErrorListener errorListener) {
        super(tag, priority, method, url, clazz, headers, listener, errorListener);
        registerGsonTypeAdapters();
    }

    /**
     * Type-based form, needed when the result is generic, since a Class object cannot carry type
     * arguments.
     */
    public FeedRequest(final Object tag, final Request.Priority priority,
            final int method, final String url, final Type type,
            final Response.Listener<T> listener, final Response.ErrorListener errorListener) {
        super(tag, priority, method, url, type, listener, errorListener);
        registerGsonTypeAdapters();
    }

    /**
     * @param type can be the type definition of any Object, is more useful for e.g.: List<Bla> or Map<String, ?>
     * @param headers HTTP headers
     */
    public FeedRequest(final Object tag, final Request.Priority priority,
            final int method, final String url, final Type type,
            final Map<String, String> headers, final Response.Listener<T> listener,
            final Response.ErrorListener errorListener) {
        super(tag, priority, method, url, type, headers, listener, errorListener);
        registerGsonTypeAdapters();
    }


    /**
     * Called by every constructor, so an adapter added here applies to all feed requests; dates in
     * feed JSON are read with the ISO 8601 deserializer instead of Gson's default date handling.
     */
    private void registerGsonTypeAdapters() {
        registerGsonTypeAdapter(Date.class, new DateUtilsISO8601.Deserializer());
        registerGsonTypeAdapter(FeedNode.class, new FeedNodeTypeAdapter());
        registerGsonTypeAdapter(HotShowsForGenresResponse.class, new HotShowsForGenresTypeAdapter());
    }

}
