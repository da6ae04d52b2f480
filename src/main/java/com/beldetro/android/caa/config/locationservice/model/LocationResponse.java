/*
 * Body of a location lookup: a timezone ID plus macro and ad regions; each may be null, and
 * saveLocation checks every one before use.
 */
package com.beldetro.android.caa.config.locationservice.model;

public class LocationResponse
{
    private String timezone;
    private LocationRegion macro_region;
    private LocationRegion ad_region;

    public String getTimezone()
    {
        return timezone;
    }

    public LocationRegion getMacroRegion()
    {
        return macro_region;
    }

    public LocationRegion getAdRegion()
    {
        return ad_region;
    }
}
