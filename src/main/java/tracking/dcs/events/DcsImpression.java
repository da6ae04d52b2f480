/*
 * Holds the feed-item fields of an impression, which Gson writes under their @SerializedName keys
 * when this object is nested in DcsImpressionEvent or extended by DcsInteraction.
 */
package tracking.dcs.events;

import com.google.gson.annotations.SerializedName;
import com.beldetro.android.caa.home.feed.json.FeedContentType;

public class DcsImpression {

    @SerializedName("feed_id")
    private String mFeedId;

    @SerializedName("feed_item_id")
    private String mFeedItemId;

    @SerializedName("brid")
    private String mBrandId;

    @SerializedName("user_id")
    private String mUserId;

    @SerializedName("kind")
    private String mKind;

    @SerializedName("content_type")
    private String mContentType;

    public void setFeedId(String feedId) {
        mFeedId = feedId;
    }

    public void setFeedItemId(String feedItemId) {
        mFeedItemId = feedItemId;
    }

    public void setBrandId(String brandId) {
        mBrandId = brandId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public void setKind(String kind) {
        mKind = kind;
    }

    /**
     * Stores the type's label, so a null contentType throws NullPointerException. Unlike
     * DcsBaseEvent, these setters return void and cannot be chained.
     */
    public void setContentType(FeedContentType contentType) {
        mContentType = contentType.getLabel();
    }
}
