/*
 * Typed reference to an entity named in a search result: an id plus a Type. Gson fills both fields
 * from JSON, using @SerializedName to map the type string to a Type constant. Each constant also
 * keeps that same string as its URL parameter. In a parcel, the id is written as a string and the
 * type as a Serializable enum.
 */
package com.beldetro.android.caa.search.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SearchEntity implements Parcelable {

    public static final String JSON_LABEL_TYPE = "type";
    public static final String JSON_LABEL_TYPE_CHANNEL = "masterbrand";
    public static final String JSON_LABEL_TYPE_FEED = "feed";
    public static final String JSON_LABEL_TYPE_TV_ROOM = "tvroom";
    public static final String JSON_LABEL_TYPE_USER = "user";

    /**
     * Each constant uses one label both for its JSON value and for getUrlParam, so a value parsed
     * from JSON and the value sent in a URL always match; for example CHANNEL corresponds to
     * masterbrand.
     */
    public enum Type {
        @SerializedName(JSON_LABEL_TYPE_FEED)
        FEED(JSON_LABEL_TYPE_FEED),
        @SerializedName(JSON_LABEL_TYPE_TV_ROOM)
        TV_ROOM(JSON_LABEL_TYPE_TV_ROOM),
        @SerializedName(JSON_LABEL_TYPE_USER)
        USER(JSON_LABEL_TYPE_USER),
        @SerializedName(JSON_LABEL_TYPE_CHANNEL)
        CHANNEL(JSON_LABEL_TYPE_CHANNEL),;

        private final String mUrlParam;

        private Type(String urlParam) {
            mUrlParam = urlParam;
        }

        public String getUrlParam() {
            return mUrlParam;
        }
    }

    @SerializedName("id")
    private String mId;
    @SerializedName(JSON_LABEL_TYPE)
    private Type mType;


    private SearchEntity(Parcel in) {
        readFromParcel(in);
    }

    public String getId() {
        return mId;
    }

    public Type getType() {
        return mType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        // A null type is written and read back as null.
        dest.writeSerializable(mType);
    }

    public static final Creator<SearchEntity> CREATOR = new Creator<SearchEntity>() {
        public SearchEntity createFromParcel(Parcel in) {
            return new SearchEntity(in);
        }

        public SearchEntity[] newArray(int size) {
            return new SearchEntity[size];
        }
    };

    /**
     * Must mirror writeToParcel: id first, then type.
     */
    private void readFromParcel(Parcel in) {
        mId = in.readString();
        mType = (Type) in.readSerializable();
    }
}
