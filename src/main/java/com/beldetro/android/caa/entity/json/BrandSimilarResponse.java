/*
 * Gson model for a response whose "similar" key holds a plain list of EntitySummary items.
 */
package com.beldetro.android.caa.entity.json;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BrandSimilarResponse{

    @SerializedName("similar")
    private ArrayList<EntitySummary> mBrands;

    public ArrayList<EntitySummary> getBrands() {
        return mBrands;
    }
}
