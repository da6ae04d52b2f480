/*
 * Contract for feed nodes that link to an on-demand service: a display name, a logo drawable id,
 * the link URL and a click-tracking token. Implementations must also be Parcelable.
 */
package com.beldetro.android.caa.home.feed.json.node;

import android.os.Parcelable;

import tracking.easytracker.beldetro.event.FeatureClickEvent;

public interface OnDemandFeedNode extends FeedNode, Parcelable {
    String getName();
    int getImageResId();
    String getOnDemandUrl();
    FeatureClickEvent.Token getGaToken();
}
