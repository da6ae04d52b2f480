/*
 * Flattens a JSON array of genre groups into one HotShowsForGenresResponse. Each entry in a
 * group's "feeds" array becomes a FeedDescriptorWithGenre stamped with that group's genre id and
 * name, in input order, group by group. Serialization does not mirror this: it goes through a new
 * default Gson.
 */
package com.beldetro.android.caa.home.feed.json.node;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.beldetro.android.caa.home.feed.json.HotShowsForGenresResponse;
import com.beldetro.android.caa.home.feed.json.HotShowsForGenresResponse.FeedDescriptorWithGenre;
import com.beldetro.android.caa.utils.collections.Lists;

import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.List;

/**
 * Type adapter to convert hot shows per genre responses into FeedDescriptors tagged with their genre.
 */
public class HotShowsForGenresTypeAdapter implements JsonSerializer<HotShowsForGenresResponse>, JsonDeserializer<HotShowsForGenresResponse> {

    @Override
    public HotShowsForGenresResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        List<FeedDescriptorWithGenre> results = Lists.newArrayList();
        // The response wraps the results list itself, so the items added below appear in it
        // without a copy.
        HotShowsForGenresResponse response = new HotShowsForGenresResponse(results);
        // The top-level JSON must be an array; an object here throws.
        JsonArray jsonArray = json.getAsJsonArray();

        Iterator<JsonElement> iterator = jsonArray.iterator();
        while (iterator.hasNext()) {
            JsonElement jsonElement = iterator.next();
            JsonObject rootObject = jsonElement.getAsJsonObject();
            // A missing "feeds" array makes the iterator call below throw NullPointerException. A
            // missing "genre" throws only if its group has at least one feed.
            JsonObject genre = rootObject.getAsJsonObject(HotShowsForGenresResponse.JSON_LABEL_GENRE);
            JsonArray feeds = rootObject.getAsJsonArray(HotShowsForGenresResponse.JSON_LABEL_FEEDS);
            Iterator<JsonElement> feedIterator = feeds.iterator();

            while (feedIterator.hasNext()) {
                JsonElement feedJson = feedIterator.next();
                // Gson binds each feed object as a FeedDescriptorWithGenre, so the inherited
                // descriptor fields come from the feed, while the two genre fields are set from
                // the group.
                FeedDescriptorWithGenre result = context.deserialize(feedJson, FeedDescriptorWithGenre.class);
                // Example: a group {"genre":{"id":"g1","name":"Drama"},"feeds":[a,b]} yields two
                // results, both with genre id g1 and name Drama.
                result.setGenreId(genre.get(FeedDescriptorWithGenre.JSON_LABEL_GENRE_ID).getAsString());
                result.setGenreName(genre.get(FeedDescriptorWithGenre.JSON_LABEL_GENRE_NAME).getAsString());
                results.add(result);
            }
        }

        return response;
    }

    @Override
    public JsonElement serialize(HotShowsForGenresResponse hotShowsForGenresResponse, Type type, JsonSerializationContext context) {
        // A fresh Gson has none of the app's registered adapters, so the output follows the
        // object's own fields, such as mFeeds, not the grouped input shape.
        return new Gson().toJsonTree(hotShowsForGenresResponse);
    }
}
