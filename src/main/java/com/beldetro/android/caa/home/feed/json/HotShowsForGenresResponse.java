package com.beldetro.android.caa.home.feed.json;

import java.util.List;

/**
 * Hot shows per genre response wrapper - Used for deserialization of the response for co-relating shows with genres.
 */
public class HotShowsForGenresResponse {
    public static final String JSON_LABEL_FEEDS = "feeds";
    public static final String JSON_LABEL_GENRE = "genre";

    /**
     * Not annotated for JSON. HotShowsForGenresTypeAdapter fills this list through the
     * constructor.
     */
    private List<FeedDescriptorWithGenre> mFeeds;

    public HotShowsForGenresResponse(List<FeedDescriptorWithGenre> feeds) {
        mFeeds = feeds;
    }

    public List<FeedDescriptorWithGenre> getFeeds() {
        return mFeeds;
    }

    /**
     * Wrapper descriptor class, used for knowing the genre of each show.
     */
    public static class FeedDescriptorWithGenre extends FeedDescriptor {
        public static final String JSON_LABEL_GENRE_ID = "id";
        public static final String JSON_LABEL_GENRE_NAME = "name";

        private String mGenreId;
        private String mGenreName;

        public FeedDescriptorWithGenre() {
            super();
        }

        public String getGenreId() {
            return mGenreId;
        }

        public void setGenreId(String id) {
            mGenreId = id;
        }

        public String getGenreName() {
            return mGenreName;
        }

        public void setGenreName(String name) {
            mGenreName = name;
        }
    }
}
