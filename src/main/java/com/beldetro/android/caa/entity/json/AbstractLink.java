/*
 * Parcelable base type giving each link a URL and a title.
 */
package com.beldetro.android.caa.entity.json;

import android.os.Parcelable;

public abstract class AbstractLink implements Parcelable{

    public abstract String getUrl();
    public abstract String getTitle();

}
