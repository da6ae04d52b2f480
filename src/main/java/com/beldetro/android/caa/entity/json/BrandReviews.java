/*
 * Gson model of review totals: a count and an average, both integers and 0 when absent.
 */
package com.beldetro.android.caa.entity.json;

import com.google.gson.annotations.SerializedName;

public class BrandReviews {

    @SerializedName("count")
    private int mCount;

    @SerializedName("average")
    private int mAverage;

    public int getCount(){
        return mCount;
    }

    public int getAverage(){
        return mAverage;
    }
}
