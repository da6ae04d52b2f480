/*
 * Adds a total count and a featured item to the shared feed response. getFeaturedContent first
 * fills missing authors from the authors map, for the list and for the featured item, and
 * addContent raises the total by one on every call, including a null item that the base class does
 * not add.
 */
package com.beldetro.android.caa.home.feed.json;

import com.google.gson.annotations.SerializedName;

public class FeedContentChronologicalResponse extends FeedContentResponse {

    @SerializedName("total")
    private int mTotal;

    @SerializedName("featured_content")
    private FeaturedFeedContent mFeaturedContent;
    
    public FeedContentChronologicalResponse() {
    }

    public FeaturedFeedContent getFeaturedContent() {
        ensureAuthorsStoredInContent();
        return mFeaturedContent;
    }

    public void setFeaturedContent(FeaturedFeedContent featureContent) {
        mFeaturedContent = featureContent;
    }

    @Override
    protected void ensureAuthorsStoredInContent() {
        super.ensureAuthorsStoredInContent();
        ensureAuthorsStoredInSpecificContent(mFeaturedContent);
    }
    
    public int getTotal() {
        return mTotal;
    }
    
    @Override
    public void addContent(FeedContent content) {
        super.addContent(content);
        mTotal++;
    }
}
