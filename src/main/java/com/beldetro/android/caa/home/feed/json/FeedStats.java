/*
 * Gson model holding the "subscribed" count, which is 0 when the JSON omits it.
 */
package com.beldetro.android.caa.home.feed.json;

import com.google.gson.annotations.SerializedName;

public class FeedStats {

    @SerializedName("subscribed")
    private int mSubscribed;

    public int getSubscribed() {
        return mSubscribed;
    }
}
