/*
 * Feed node holding the "celeb" string; FeedNodeTypeAdapter chooses it only when none of the four
 * keys tested earlier is present.
 */
package com.beldetro.android.caa.home.feed.json.node;

import com.google.gson.annotations.SerializedName;

public class CelebNode implements FeedNode {

    public static final String CELEB_JSON_NAME = "celeb";

    @SerializedName(CELEB_JSON_NAME)
    private String celeb;

    public String getCeleb() {
        return celeb;
    }
}
