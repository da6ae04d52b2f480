/*
 * Models one page of people being followed. has_more and marker drive paging, and rows holds one
 * container per person. The nested type adapter reads each row's "type" field and deserializes the
 * row as CelebFollowing for "feed" or UserFollowing for "user". Both expose their entity as a
 * Followable through getEntity.
 */
package com.beldetro.android.caa.follow.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.beldetro.android.caa.follow.Followable;
import com.beldetro.android.caa.home.feed.json.FeedDescriptor;
import com.beldetro.android.caa.user.connector.user.User;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PeopleFollowingResponse {
    public static class PeopleFollowingTypeAdapter implements
            JsonSerializer<FollowablePersonContainer>,
            JsonDeserializer<FollowablePersonContainer> {

        public PeopleFollowingTypeAdapter() {
        }

        @Override
        public JsonElement serialize(FollowablePersonContainer container, Type typeOfSrc,
                                     JsonSerializationContext context) {
            return context.serialize(container);
        }

        @Override
        public FollowablePersonContainer deserialize(JsonElement json, Type typeOfT,
                                                     JsonDeserializationContext context)
                throws JsonParseException {
            JsonObject jsonObject = json.getAsJsonObject();
            // Each row must carry a "type" field; JsonObject.get returns null when it is absent,
            // and getAsString then fails.
            String type = jsonObject.get("type").getAsString();

            FollowablePersonContainer personFollowing = null;
            if (CelebFollowing.TYPE.equals(type)) {
                personFollowing = context.deserialize(json, CelebFollowing.class);
            } else if (UserFollowing.TYPE.equals(type)) {
                personFollowing = context.deserialize(json, UserFollowing.class);
            }

            // A type other than "feed" or "user" returns null, so the rows list can contain null
            // entries.
            return personFollowing;
        }
    }

    public abstract static class FollowablePersonContainer {
        public abstract Followable getEntity();
    }

    public static class CelebFollowing extends FollowablePersonContainer {
        public static final String TYPE = "feed";
        /**
         * getEntity returns this field as a Followable, which only compiles because FeedDescriptor
         * implements Followable.
         */
        private FeedDescriptor entity;

        public CelebFollowing(FeedDescriptor celeb) {
            this.entity = celeb;
        }

        @Override
        public Followable getEntity() {
            return entity;
        }
    }

    public static class UserFollowing extends FollowablePersonContainer {
        public static final String TYPE = "user";
        /**
         * This field is filled by the deserializer from the row's "entity" key; the class has no
         * constructor that sets it.
         */
        private User entity;

        @Override
        public Followable getEntity() {
            return entity;
        }
    }


    /**
     * The field names match the JSON keys by Gson's default naming, so a missing key leaves
     * has_more false and marker null.
     */
    private boolean has_more;
    private String marker;

    private List<FollowablePersonContainer> rows;

    public boolean hasMore() {
        return has_more;
    }

    public String getMarker() {
        return marker;
    }

    public List<FollowablePersonContainer> getRows() {
        // A copy is returned, and a missing rows key gives an empty list instead of null.
        return rows != null ? new ArrayList<>(rows) : new ArrayList<FollowablePersonContainer>();
    }
}
