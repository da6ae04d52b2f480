/*
 * Gson request body for hiding a feed item. The constructor copies author id, author name and
 * content type from a FeedContent, and hide type and reason from a MetaData holder, into final
 * fields that Gson writes under the five snake_case keys.
 */
package com.beldetro.android.caa.home.feed.json;

import com.google.gson.annotations.SerializedName;

public class HideFeedItemRequest {

    @SerializedName("author_network_id")
    private final String mAuthorId;

    @SerializedName("author_name")
    private final String mAuthorName;

    @SerializedName("content_type")
    private final String mContentType;

    @SerializedName("hide_type")
    private final String mHideType;

    @SerializedName("hide_reason")
    private final String mHideReason;

    /**
     * Both arguments are dereferenced, so neither may be null. Values are read once here, and the
     * request keeps the strings the getters returned at that moment.
     */
    public HideFeedItemRequest(FeedContent feedContent, MetaData metaData) {
        this.mAuthorId = feedContent.getAuthorId();
        this.mAuthorName = feedContent.getAuthorName();
        this.mContentType = feedContent.getContentType();
        this.mHideType = metaData.getHideType();
        this.mHideReason = metaData.getHideReason();
    }


    /**
     * Plain holder for the two hide values chosen by the caller; it has no JSON annotations of its
     * own.
     */
    public static class MetaData {
        private final String mHideType;
        private final String mHideReason;

        public MetaData(String hideType, String hideReason) {
            mHideType = hideType;
            mHideReason = hideReason;
        }

        public String getHideType() {
            return mHideType;
        }

        public String getHideReason() {
            return mHideReason;
        }
    }
}
