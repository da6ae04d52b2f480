/*
 * Wraps the single user-generated content item that Gson reads from a response's "ugc" field.
 */
package com.beldetro.android.caa.tvrooms.models.data;

import com.google.gson.annotations.SerializedName;

public class UserGeneratedContentPreviewResponse {

    @SerializedName("ugc")
    private UserGeneratedContent mUGC;

    public UserGeneratedContentPreviewResponse() {
    }

    public UserGeneratedContent getUGC() {
        return mUGC;
    }
}
