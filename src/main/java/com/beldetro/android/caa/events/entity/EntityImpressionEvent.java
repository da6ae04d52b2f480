/*
 * Pairs an entity response with the GaLocation where it was seen. Both are set once in the
 * constructor and returned as given, with no copying or null checks.
 */
package com.beldetro.android.caa.events.entity;

import com.beldetro.android.caa.entity.json.EntityResponse;

import tracking.easytracker.beldetro.GaLocation;

public class EntityImpressionEvent {
    private final EntityResponse mEntityResponse;
    private final GaLocation mGaLocation;

    public EntityImpressionEvent(EntityResponse entityResponse, GaLocation gaLocation) {
        mEntityResponse = entityResponse;
        mGaLocation = gaLocation;
    }

    public EntityResponse getEntityResponse(){
        return mEntityResponse;
    }

    public GaLocation getGaLocation(){
        return mGaLocation;
    }
}
