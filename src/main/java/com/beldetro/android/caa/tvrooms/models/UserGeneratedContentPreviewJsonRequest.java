/*
 * Uploads and fetches like ImageUploader, but asks for both raw and parsed responses and registers
 * itself as the post-fetch callback. That way the raw JSON text of the latest response is kept for
 * getRawJson.
 */
package com.beldetro.android.caa.tvrooms.models;

import com.beldetro.android.caa.utils.comms.ImageUploader;
import com.beldetro.android.caa.utils.comms.JsonRequest;

import java.io.File;
import java.lang.reflect.Type;

/**
 * Provides access to the json for previews
 * Json is the raw data
 */
public class UserGeneratedContentPreviewJsonRequest<T> extends ImageUploader<T>
        implements JsonRequest.RequestPostFetchCallback<T> {
    private String mRawJson;

    @Override
    protected JsonRequest.ResponseParseMode getResponseParseMode() {
        return JsonRequest.ResponseParseMode.RAW_AND_PARSED;
    }

    @Override
    public void onPostFetch(JsonRequest.ResponseData<T> responseData) {
        // Each response replaces the stored text; before any response arrives getRawJson returns
        // null.
        mRawJson = responseData.getRawResult();
    }

    public String getRawJson() {
        return mRawJson;
    }

    @Override
    public void getAsync(String url, final Type type, final JsonRequest.RequestCompleteCallback<T> completeCallback) {
        // Passes itself as the post-fetch callback, so callers of these overloads cannot supply
        // their own.
        super.getAsync(url, type, this, completeCallback);
    }

    @Override
    public void postFileAsync(String url, File file, final Type type, final JsonRequest.RequestCompleteCallback<T> completeCallback) {
        super.postFileAsync(url, file, type, this, completeCallback);
    }
}
