/*
 * Holds an entity's id for each regional build under single-letter JSON names;
 * EntityResponse.getBrandId picks one according to BuildConfig.ZONE.
 */
package com.beldetro.android.caa.entity.json;

import com.google.gson.annotations.SerializedName;

public class BrandRegionIds {

    @SerializedName("a")
    private String mAustralia;

    @SerializedName("i")
    private String mUK;


    @SerializedName("w")
    private String mUSA;

    public String getUK(){
        return mUK;
    }

    public String getUSA(){
        return mUSA;
    }

    public String getAustralia(){
        return mAustralia;
    }
}
