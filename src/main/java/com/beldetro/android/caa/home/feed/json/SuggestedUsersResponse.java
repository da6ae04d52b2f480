/*
 * Gson model for one page of suggested users, with a has_more flag and a marker for paging. Unlike
 * FeedItems, the flag is read from "has_more", not "hasMore".
 */
package com.beldetro.android.caa.home.feed.json;

import com.google.gson.annotations.SerializedName;
import com.beldetro.android.caa.user.connector.user.User;

import java.util.List;

public class SuggestedUsersResponse {

    @SerializedName("rows")
    private List<User> mUsers;

    @SerializedName("has_more")
    private boolean mHasMore;

    @SerializedName("marker")
    private String mMarker;

    public List<User> getUsers() {
        return mUsers;
    }

    public boolean hasMore() {
        return mHasMore;
    }

    public String getMarker(){
        return mMarker;
    }
}
