/*
 * Similar-brands block: a server-reported count plus a list of EntitySummary items; EntityResponse
 * exposes both through null-safe getters.
 */
package com.beldetro.android.caa.entity.json;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BrandSimilar {
    @SerializedName("count")
    private int mCount;

    @SerializedName("items")
    private ArrayList<EntitySummary> mBrands;

    public int getCount(){
        return mCount;
    }

    public ArrayList<EntitySummary> getBrands(){
        return mBrands;
    }
}
