/*
 * On-demand feed node whose link URL Gson reads from the HULU_JSON_NAME key. Name, logo and click
 * token are constants, and only the URL is written to a Parcel. FeedNodeTypeAdapter chooses it
 * when this key is present and none of the three keys tested before it is.
 */
package com.beldetro.android.caa.home.feed.json.node;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.beldetro.android.caa.R;

import tracking.easytracker.beldetro.event.FeatureClickEvent;

public class HuluNode implements OnDemandFeedNode {

    /**
     * Package-private so FeedNodeTypeAdapter in the same package can reference it.
     */
    static final String HULU_JSON_NAME = "hulu";

    @SerializedName(HULU_JSON_NAME)
    private String huluUrl;

    @Override
    public String getName() {
        return "Hulu";
    }

    @Override
    public int getImageResId() {
        return R.drawable.ic_hulu_logo;
    }

    @Override
    public String getOnDemandUrl() {
        return huluUrl;
    }

    @Override
    public FeatureClickEvent.Token getGaToken() {
        return FeatureClickEvent.Token.HULU;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // One string is written here, and the private constructor reads exactly one back; both
        // sides must stay in step.
        dest.writeString(huluUrl);
    }

    /**
     * Instances come from Gson or from CREATOR, since this constructor is private.
     */
    private HuluNode(Parcel in) {
        huluUrl = in.readString();
    }

    public static final Parcelable.Creator<HuluNode> CREATOR = new Parcelable.Creator<HuluNode>() {
        public HuluNode createFromParcel(Parcel in) {
            return new HuluNode(in);
        }

        public HuluNode[] newArray(int size) {
            return new HuluNode[size];
        }
    };
}
