/*
 * Feed node holding a URL read from the GAME_JSON_NAME key; FeedNodeTypeAdapter tests this key
 * second to last, just before tag.
 */
package com.beldetro.android.caa.home.feed.json.node;

import com.google.gson.annotations.SerializedName;

public class GameNode implements FeedNode {
    public static final String GAME_JSON_NAME = "beamlygame";

    @SerializedName(GAME_JSON_NAME)
    private String mUrl;

    public String getUrl() {
        return mUrl;
    }
}
