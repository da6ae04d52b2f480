/*
 * Region id and name from a location lookup response, both read-only strings; saveLocation stores
 * only the id.
 */
package com.beldetro.android.caa.config.locationservice.model;

public class LocationRegion
{
    private String id;
    private String name;

    public String getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }
}
