/*
 * Gson model for a feed's images; only the default image URL is read, and
 * FeedDescriptor.getImageUrl returns it.
 */
package com.beldetro.android.caa.home.feed.json;

import com.google.gson.annotations.SerializedName;

public class FeedImages {

    public FeedImages() {
    }
    
    @SerializedName("default")
    private String mDefault;
    
    public String getDefault() {
        return mDefault;
    }
}
