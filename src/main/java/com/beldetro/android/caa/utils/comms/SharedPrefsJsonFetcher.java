/*
 * BackedJsonFetcher whose local cache is a SharedPreferences file, storing each JSON string under
 * its cache key.
 */
package com.beldetro.android.caa.utils.comms;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsJsonFetcher<T> extends BackedJsonFetcher<T> {

    private final SharedPreferences prefs;

    public SharedPrefsJsonFetcher(Context context, String sharedPrefsStorename) {
        // Mode 0 is Context.MODE_PRIVATE.
        prefs = context.getSharedPreferences(sharedPrefsStorename, 0);
    }

    @Override
    protected String getJsonFromLocalCache(String cacheKey) {
        // Returns null when nothing is stored under the key.
        return prefs.getString(cacheKey, null);
    }

    @Override
    protected void storeJsonInLocalCache(String cacheKey, String json) {
        // apply updates memory at once and writes to disk asynchronously.
        prefs.edit().putString(cacheKey, json).apply();
    }

}
