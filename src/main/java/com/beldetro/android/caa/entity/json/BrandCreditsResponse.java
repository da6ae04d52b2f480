/*
 * Gson model for a response whose "credits" key holds a bare list of credits, with no count.
 */
package com.beldetro.android.caa.entity.json;

import com.google.gson.annotations.SerializedName;

import epg.EpgCredit;

import java.util.ArrayList;

public class BrandCreditsResponse{

    @SerializedName("credits")
    private ArrayList<EpgCredit> mCredits;

    public ArrayList<EpgCredit> getCredits() {
        return mCredits;
    }
}
