/*
 * Carries a header's text plus the embedded entities that mark ranges inside it, read by Gson from
 * "content" and "embedded_entities" and passed between components as a Parcelable. writeToParcel
 * writes the text and then the list, and the Parcel constructor reads them back in that order.
 */
package com.beldetro.android.caa.tvrooms.models.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

public class ContextualHeader extends Object implements Parcelable {

    @SerializedName("content")
    private String mText;

    @SerializedName("embedded_entities")
    private List<EmbeddedEntity> mEmbeddedEntities;

    public ContextualHeader(Parcel in) {
        mText = in.readString();
        // The EmbeddedEntity class loader lets the Parcel find that type's CREATOR. A list written
        // as null reads back as null.
        mEmbeddedEntities = in.readArrayList(EmbeddedEntity.class.getClassLoader());
    }

    public String getText() {
        return mText;
    }

    /**
     * Never returns null. An absent list becomes an immutable empty list, so callers may iterate
     * it but not add to it.
     */
    public List<EmbeddedEntity> getEmbeddedEntities() {
        return mEmbeddedEntities != null ? mEmbeddedEntities
                : Collections.<EmbeddedEntity>emptyList();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mText);
        dest.writeList(mEmbeddedEntities);
    }

    public static final Parcelable.Creator<ContextualHeader> CREATOR
            = new Parcelable.Creator<ContextualHeader>() {
        public ContextualHeader createFromParcel(Parcel in) {
            return new ContextualHeader(in);
        }

        public ContextualHeader[] newArray(int size) {
            return new ContextualHeader[size];
        }
    };

}
