/*
 * On-demand feed node whose link URL Gson reads from the AMAZON_JSON_NAME key. Display name, logo
 * drawable and click token are fixed constants, and the URL is the only value written to a Parcel.
 * FeedNodeTypeAdapter chooses this class when a feed object has that key and neither of the two
 * keys tested before it.
 */
package com.beldetro.android.caa.home.feed.json.node;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.beldetro.android.caa.R;

import tracking.easytracker.beldetro.event.FeatureClickEvent;

public class AmazonNode implements OnDemandFeedNode {

    /**
     * Package-private so FeedNodeTypeAdapter, in the same package, can test for this key.
     */
    static final String AMAZON_JSON_NAME = "amazon_video";

    @SerializedName(AMAZON_JSON_NAME)
    private String amazonUrl;

    @Override
    public String getName() {
        return "Amazon";
    }

    @Override
    public int getImageResId() {
        return R.drawable.ic_amazon_logo;
    }

    @Override
    public String getOnDemandUrl() {
        // Null when the key was present but held JSON null.
        return amazonUrl;
    }

    @Override
    public FeatureClickEvent.Token getGaToken() {
        return FeatureClickEvent.Token.AMAZON;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the URL only; the other getters return constants, so nothing else needs to
        // travel.
        dest.writeString(amazonUrl);
    }

    /**
     * Private, so outside code gets instances from Gson or from CREATOR, which reads back the
     * single string written by writeToParcel.
     */
    private AmazonNode(Parcel in) {
        amazonUrl = in.readString();
    }

    public static final Parcelable.Creator<AmazonNode> CREATOR = new Parcelable.Creator<AmazonNode>() {
        public AmazonNode createFromParcel(Parcel in) {
            return new AmazonNode(in);
        }

        public AmazonNode[] newArray(int size) {
            return new AmazonNode[size];
        }
    };

}
