/*
 * Feed node that Gson fills from a "brand" key; FeedNodeTypeAdapter tests this key before all the
 * others.
 */
package com.beldetro.android.caa.home.feed.json.node;

import com.google.gson.annotations.SerializedName;

public class BrandNode implements FeedNode {

    public static final String BRAND_JSON_NAME = "brand";

    @SerializedName(BRAND_JSON_NAME)
    private String brand;

    public String getBrand() {
        return brand;
    }
}
