/*
 * Gson adapter that picks a concrete FeedNode class by testing which marker key a JSON object
 * contains, then lets Gson bind the object to that class. Keys are tried in a fixed order: brand,
 * the three on-demand keys, celeb, game and tag. An object holding several keys therefore maps to
 * the first match.
 */
package com.beldetro.android.caa.home.feed.json.node;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class FeedNodeTypeAdapter implements JsonSerializer<FeedNode>, JsonDeserializer<FeedNode> {
    @Override
    public FeedNode deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // getAsJsonObject throws for arrays and primitives, so each feed node must be a JSON
        // object.
        JsonObject jsonObject = json.getAsJsonObject();
        /*
         * NOTE: Current design is NOT extensible
         */
        if (jsonObject.has(BrandNode.BRAND_JSON_NAME)) {
            return context.deserialize(json, BrandNode.class);
        }
        if (jsonObject.has(NetflixNode.NETFLIX_JSON_NAME)) {
            return context.deserialize(json, NetflixNode.class);
        }
        if (jsonObject.has(AmazonNode.AMAZON_JSON_NAME)) {
            return context.deserialize(json, AmazonNode.class);
        }
        if (jsonObject.has(HuluNode.HULU_JSON_NAME)) {
            return context.deserialize(json, HuluNode.class);
        }
        if (jsonObject.has(CelebNode.CELEB_JSON_NAME)) {
            return context.deserialize(json, CelebNode.class);
        }
        if (jsonObject.has(GameNode.GAME_JSON_NAME)) {
            return context.deserialize(json, GameNode.class);
        }
        if (jsonObject.has(TagNode.JSON_NAME)) {
            return context.deserialize(json, TagNode.class);
        }
        // Objects with no known key deserialize to null, so callers must expect null nodes.
        return null;
    }

    /**
     * No type field is added. Reading the output back depends on the node's own field name, and by
     * default Gson omits that key when the value is null.
     */
    @Override
    public JsonElement serialize(FeedNode feedNode, Type typeOfT, JsonSerializationContext context) {
        return context.serialize(feedNode);
    }
}
