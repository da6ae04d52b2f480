/*
 * Builds the fixed key-value payload sent for one discover item impression, adding the item's
 * lowercased entity type and, when present, its id.
 */
package com.beldetro.android.caa.home.discover;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import tracking.easytracker.beldetro.GaLocation;
import tracking.impressiontracker.ImpressionTrackerPayload;

public class DiscoverImpressionTrackerInfo implements ImpressionTrackerPayload {

    private final Map<String, String> mValues;

    /**
     * Locale.US keeps the lowercasing the same on every device locale. A null entity_type throws
     * NullPointerException, while a null or empty id only leaves out the id key.
     */
    public DiscoverImpressionTrackerInfo(String id, String entity_type) {
        mValues = new HashMap<>();
        mValues.put("ft", "discover");
        mValues.put("loc", GaLocation.DISCOVER.getLabel());
        mValues.put("ityp", "discover-content");
        // Breakdown Detail: This is the item's entity type
        mValues.put("token", entity_type.toLowerCase(Locale.US));

        if (!TextUtils.isEmpty(id)) {
            // Breakdown Detail: This is the DiscoverModel item's ID
            mValues.put("id", id);
        }
    }

    @Override
    public Map<String, String> getValues() {
        // Returns the live map, not a copy.
        return mValues;
    }

}
