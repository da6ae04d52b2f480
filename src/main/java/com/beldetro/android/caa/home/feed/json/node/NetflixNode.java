/*
 * On-demand feed node whose link URL Gson reads from the NETFLIX_JSON_NAME key. Display name, logo
 * drawable and click token are fixed, and only the URL crosses a Parcel. FeedNodeTypeAdapter tests
 * this key second, right after brand, so an object with both keys becomes a BrandNode.
 */
package com.beldetro.android.caa.home.feed.json.node;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.beldetro.android.caa.R;

import tracking.easytracker.beldetro.event.FeatureClickEvent;

public class NetflixNode implements OnDemandFeedNode {

    /**
     * Package-private so FeedNodeTypeAdapter can test for this key.
     */
    static final String NETFLIX_JSON_NAME = "netflix";

    @SerializedName(NETFLIX_JSON_NAME)
    private String netflixUrl;

    @Override
    public String getName() {
        return "Netflix";
    }

    @Override
    public int getImageResId() {
        return R.drawable.ic_netflix_logo;
    }

    @Override
    public String getOnDemandUrl() {
        // Null when the JSON value was null, since Gson leaves the field unset.
        return netflixUrl;
    }

    @Override
    public FeatureClickEvent.Token getGaToken() {
        return FeatureClickEvent.Token.NETFLIX;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel holds just the URL string, read back by the private constructor in the same
        // position.
        dest.writeString(netflixUrl);
    }

    private NetflixNode(Parcel in) {
        netflixUrl = in.readString();
    }

    public static final Parcelable.Creator<NetflixNode> CREATOR = new Parcelable.Creator<NetflixNode>() {
        public NetflixNode createFromParcel(Parcel in) {
            return new NetflixNode(in);
        }

        public NetflixNode[] newArray(int size) {
            return new NetflixNode[size];
        }
    };

}
