package com.beldetro.android.caa.entity.json;

import com.google.gson.annotations.SerializedName;

/**
 * Kind of a brand's related link, read from the link's "type" key. A value not listed here
 * parses as null, and the link is still shown by its url and title.
 */
public enum BrandLinkType {

    @SerializedName("website")
    WEBSITE,

    @SerializedName("social")
    SOCIAL,

    @SerializedName("other")
    OTHER
}
