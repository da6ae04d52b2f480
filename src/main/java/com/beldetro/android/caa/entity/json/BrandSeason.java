/*
 * Gson model of one season: its number, title, UUID and its episodes, each a BrandEpisode.
 */
package com.beldetro.android.caa.entity.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BrandSeason {

    @SerializedName("number")
    private int mNumber;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("uuid")
    private String mUUID;

    /**
     * Null, not empty, when the JSON has no "episodes" key, so callers must check before
     * iterating.
     */
    @SerializedName("episodes")
    private List<BrandEpisode> mEpisodes;

    public int getNumber(){
        return mNumber;
    }

    public String getTitle(){
        return mTitle;
    }

    public String getUUID() {
        return mUUID;
    }

    public List<BrandEpisode> getEpisodes(){
        return mEpisodes;
    }
}
