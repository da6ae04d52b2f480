/*
 * Holds one sticker set as Gson reads it from JSON, with each field bound to a key such as
 * stickerset_id or stickers. The setters let code build a set by hand, as the preview activity
 * does for its single page.
 */
package com.beldetro.android.caa.stickers.json;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class StickerSet {

    @SerializedName("stickerset_id")
    private String mId;
    @SerializedName("name")
    private String mName;
    @SerializedName("description")
    private String mDescription;
    @SerializedName("icon_template")
    private String mIcon;
    @SerializedName("stickers")
    private List<Sticker> mStickers;

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getIcon() {
        return mIcon;
    }

    public List<Sticker> getStickers() {
        return mStickers;
    }

    public ArrayList<Sticker> getStickersAsArrayList() {
        // The cast works only while the held list is an ArrayList, as initStickersList and Gson's
        // default List binding give. It returns that same list.
        return (ArrayList<Sticker>) mStickers;
    }

    public void initStickersList() {
        mStickers = new ArrayList<Sticker>();
    }

    public void setStickersList(List<Sticker> stickersList) {
        mStickers = stickersList;
    }

    public void setStickersSetName(String name) {
        mName = name;
    }

    public void setIcon(String icon) {
        mIcon = icon;
    }

    public void setId(String id) {
        mId = id;
    }
}
