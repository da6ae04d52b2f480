/*
 * Trims a search query, rejects it if it is blank, URL-encodes it, and rejects it again if
 * encoding leaves nothing.
 */
package com.beldetro.android.caa.search;

import android.text.TextUtils;
import android.util.Pair;

import misc.Utils;

public class SearchUtils {

    /**
     * query must be non-null because trim is called on it directly. The second element of the Pair
     * holds the trimmed or encoded text.
     */
    static Pair<Boolean, String> validateQuery(String query) {
        String message = query.trim();

        if (TextUtils.isEmpty(message)) {
            return new Pair<Boolean, String>(false, message);
        }

        message = Utils.urlEncode(message);

        if (TextUtils.isEmpty(message)) {
            return new Pair<Boolean, String>(false, message);
        }

        return new Pair<Boolean, String>(true, message);
    }
}
