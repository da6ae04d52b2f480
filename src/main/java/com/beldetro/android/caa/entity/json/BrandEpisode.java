/*
 * Gson model of one episode inside a season: its title, UUID and per-region ids, each left null
 * when its JSON key is absent.
 */
package com.beldetro.android.caa.entity.json;

import com.google.gson.annotations.SerializedName;

public class BrandEpisode {


    @SerializedName("title")
    private String mTitle;

    @SerializedName("uuid")
    private String mUUID;

    @SerializedName("ids")
    private BrandRegionIds mRegionIds;

    public String getUUID() {
        return mUUID;
    }

    public String getTitle() {
        return mTitle;
    }

    public BrandRegionIds getRegionIds(){
        return mRegionIds;
    }
}
