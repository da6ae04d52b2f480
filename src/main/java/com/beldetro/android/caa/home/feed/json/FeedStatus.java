/*
 * Gson model of a user's status on a feed. Subscription is stored as the presence of a
 * "subscribed" entry in the attribs string list, which the two methods read and edit.
 */
package com.beldetro.android.caa.home.feed.json;

import com.google.gson.annotations.SerializedName;
import com.beldetro.android.caa.utils.collections.Lists;

import java.util.List;

public class FeedStatus {

    private static final String FEED_STATUS_SUBSCRIBED = "subscribed";

    @SerializedName("user_id")
    private String mUserId;

    @SerializedName("attribs")
    private List<String> mAttributes;

    public boolean isSubscribed(){
        return mAttributes != null && mAttributes.contains(FEED_STATUS_SUBSCRIBED);
    }

    /**
     * Creates the list on first use, so a status parsed without attribs can still be updated.
     * Adding is skipped when the entry already exists, and remove deletes one occurrence.
     */
    public void setIsSubscribed(boolean isSubscribed) {
        if(mAttributes == null){
            mAttributes = Lists.newArrayList();
        }
        if(isSubscribed) {
            if(!mAttributes.contains(FEED_STATUS_SUBSCRIBED)) {
                mAttributes.add(FEED_STATUS_SUBSCRIBED);
            }
        } else {
            mAttributes.remove(FEED_STATUS_SUBSCRIBED);
        }
    }
}
