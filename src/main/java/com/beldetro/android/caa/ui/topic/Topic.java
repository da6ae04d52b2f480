/*
 * Describes a topic that can travel in intents as a Parcelable, exposing its ids, display text,
 * Twitter search query and URL.
 */
package com.beldetro.android.caa.ui.topic;

import android.annotation.SuppressLint;
import android.os.Parcelable;

@SuppressLint("ParcelCreator")
public interface Topic extends Parcelable{

    public String getId();
    public String getDownloadsRef();
    public String getTitle();
    public String getName();
    public String getTwitterSearchQuery();
    public String getUrl();
}
