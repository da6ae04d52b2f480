/*
 * Exposes the name, image URL, brand id and feed id used to open an entity page.
 */
package com.beldetro.android.caa.entity.ui;

public interface Entity
{
    public String getName();

    public String getImageUrl();

    public String getBrandId();

    public String getFeedId();
}
