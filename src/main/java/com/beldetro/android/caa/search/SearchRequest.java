/*
 * Turns search, sectioned search and prediction JSON into response objects, removing channel
 * results that the Epg does not know. The constructor fetches the Epg from the application and
 * registers one Gson adapter per response type. The adapters are inner classes, so they read that
 * Epg and share deserializeSearchResults. A result whose channel cannot be matched is dropped, and
 * a sectioned section left empty is dropped as a whole.
 */
package com.beldetro.android.caa.search;

import android.util.Pair;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.search.json.SearchEntity;
import com.beldetro.android.caa.search.json.SearchFacet;
import com.beldetro.android.caa.search.json.SearchPredictionsResponse;
import com.beldetro.android.caa.search.json.SearchResponse;
import com.beldetro.android.caa.search.json.SearchResult;
import com.beldetro.android.caa.search.json.SearchResultsHelper;
import com.beldetro.android.caa.search.json.SearchSection;
import com.beldetro.android.caa.search.json.SearchSectionedResponse;
import com.beldetro.android.caa.utils.collections.Lists;
import com.beldetro.android.caa.utils.comms.GsonZeeRequest;

import epg.Epg;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;

import com.android.volley.Request;
import com.android.volley.Response;

/**
 * Request used for searching and retrieving predictions.
 */
public class SearchRequest<T> extends GsonZeeRequest<T> {

    /**
     * Looked up once per request in the constructor and read by all three adapters.
     */
    private final Epg mEpg;

    public SearchRequest(Object tag, Request.Priority priority, int method, String url, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(tag, priority, method, url, clazz, listener, errorListener);
        mEpg = BeldetroApplication.get(Epg.class);
        // All three adapters are registered on each request whatever clazz is, so one request
        // class serves every search response type.
        registerGsonTypeAdapter(SearchResponse.class, new SearchResponseAdapter());
        registerGsonTypeAdapter(SearchSectionedResponse.class, new SearchSectionedResponseAdapter());
        registerGsonTypeAdapter(SearchPredictionsResponse.class, new SearchPredictionsResponseTypeAdapter());
    }

    /**
     * Reads the "docs" array; when it is missing the list is empty, never null.
     */
    private ArrayList<SearchResult> deserializeSearchResults(JsonObject json, JsonDeserializationContext context, Epg epg) {
        ArrayList<SearchResult> searchResults = Lists.newArrayList();
        JsonArray results = json.getAsJsonArray("docs");
        if (results == null) {
            return searchResults;
        }
        for (JsonElement result : results) {
            SearchResult searchResult = context.deserialize(result, SearchResult.class);
            Pair<String, SearchEntity.Type> entity = SearchResultsHelper.getSearchEntity(searchResult);
            // Channel docs whose masterbrand id has no Epg channel are skipped. For example, three
            // docs of which one is an unknown channel give a list of two.
            if (entity.second == SearchEntity.Type.CHANNEL
                    && epg.getChannelByMasterbrandId(entity.first) == null) {
                continue;
            }
            searchResults.add(searchResult);
        }
        return searchResults;
    }

    public class SearchResponseAdapter implements JsonSerializer<SearchResponse>, JsonDeserializer<SearchResponse> {

        @Override
        public SearchResponse deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
            JsonObject jsonObject = json.getAsJsonObject();
            SearchResponse response = new SearchResponse();
            // Each field is set only when its key is present, so absent keys leave
            // SearchResponse's defaults. For example, {"start":20,"docs_found":57} sets start 20
            // and item count 57 and leaves results unset.
            if (jsonObject.has("start")) {
                response.setStart(jsonObject.get("start").getAsInt());
            }
            if (jsonObject.has("docs_found")) {
                response.setItemCount(jsonObject.get("docs_found").getAsInt());
            }
            if (jsonObject.has("docs")) {
                ArrayList<SearchResult> searchResults = deserializeSearchResults(jsonObject, context, mEpg);
                response.setResults(searchResults);
            }
            if (jsonObject.has("facets")) {
                // The TypeToken keeps the ArrayList<SearchFacet> element type that erasure would
                // lose, so Gson builds SearchFacet objects.
                Type facetType = new TypeToken<ArrayList<SearchFacet>>() {
                }.getType();
                ArrayList<SearchFacet> facets = context.deserialize(jsonObject.get("facets"), facetType);
                response.setFacets(facets);
            }
            return response;
        }

        @Override
        public JsonElement serialize(SearchResponse response, Type type, JsonSerializationContext context) {
            return context.serialize(response);
        }

    }

    public class SearchSectionedResponseAdapter implements JsonSerializer<SearchSectionedResponse>, JsonDeserializer<SearchSectionedResponse> {

        @Override
        public SearchSectionedResponse deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
            JsonObject jsonObject = json.getAsJsonObject();
            SearchSectionedResponse response = new SearchSectionedResponse();
            // With no "sections" key the response holds no sections.
            if (jsonObject.has("sections")) {
                JsonArray sections = jsonObject.getAsJsonArray("sections");
                for (JsonElement section : sections) {
                    SearchSection searchSection = context.deserialize(section, SearchSection.class);
                    ArrayList<SearchResult> results = searchSection.getResults();
                    // Only top-results and channels sections are filtered; other sections keep
                    // their channel results.
                    if (results != null && (searchSection.isTopResults() || searchSection.isChannels())) {
                        // Removal goes through the iterator so the list can shrink while it is
                        // walked.
                        for (Iterator<SearchResult> iterator = results.iterator(); iterator.hasNext(); ) {
                            SearchResult searchResult = iterator.next();
                            Pair<String, SearchEntity.Type> entity = SearchResultsHelper.getSearchEntity(searchResult);
                            // Unlike deserializeSearchResults, a null channel id here also drops
                            // the result, before any Epg lookup.
                            if (entity.second == SearchEntity.Type.CHANNEL
                                    && (entity.first == null
                                    || mEpg.getChannelByMasterbrandId(entity.first) == null)) {
                                iterator.remove();
                            }
                        }
                    }
                    // Sections with a null or emptied result list are left out. For example, a
                    // channels section whose two channels are both unknown to the Epg is omitted
                    // entirely.
                    if (results != null && !results.isEmpty()) {
                        response.addSection(searchSection);
                    }
                }
            }
            return response;
        }

        @Override
        public JsonElement serialize(SearchSectionedResponse response, Type type, JsonSerializationContext context) {
            return context.serialize(response);
        }

    }

    public class SearchPredictionsResponseTypeAdapter implements JsonSerializer<SearchPredictionsResponse>, JsonDeserializer<SearchPredictionsResponse> {

        @Override
        public SearchPredictionsResponse deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
            JsonObject jsonObject = json.getAsJsonObject();
            SearchPredictionsResponse response = new SearchPredictionsResponse();
            // The whole object is passed, so predictions come from its "docs" array and are an
            // empty list when that array is absent.
            ArrayList<SearchResult> searchResults = deserializeSearchResults(jsonObject, context, mEpg);
            response.setPredictions(searchResults);
            return response;
        }

        @Override
        public JsonElement serialize(SearchPredictionsResponse response, Type type, JsonSerializationContext context) {
            return context.serialize(response);
        }

    }

}
