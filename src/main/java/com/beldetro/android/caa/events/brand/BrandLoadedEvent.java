/*
 * Pairs a brand id with the entity response loaded for it. Both are set once in the constructor
 * and returned unchanged by the getters.
 */
package com.beldetro.android.caa.events.brand;

import com.beldetro.android.caa.entity.json.EntityResponse;

public class BrandLoadedEvent {
    private final String mBrandId;
    private final EntityResponse mBrandResponse;

    public BrandLoadedEvent(String brandId, EntityResponse brandResponse) {
        mBrandId = brandId;
        mBrandResponse = brandResponse;
    }

    public String getBrandId() {
        return mBrandId;
    }

    public EntityResponse getBrand() {
        return mBrandResponse;
    }
}
