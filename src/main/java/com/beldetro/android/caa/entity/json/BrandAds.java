/*
 * Gson model for the "ads" object, holding only the sponsorship settings that EntityResponse reads
 * through getSponsorshipConfig.
 */
package com.beldetro.android.caa.entity.json;

import com.google.gson.annotations.SerializedName;
import com.beldetro.android.caa.showtime.model.SponsorshipConfig;

public class BrandAds {

    @SerializedName("sponsorship")
    private SponsorshipConfig mSponsorshipConfig;

    public SponsorshipConfig getSponsorshipConfig(){
        return mSponsorshipConfig;
    }

}
