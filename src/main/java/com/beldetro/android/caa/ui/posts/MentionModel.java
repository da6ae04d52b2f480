/*
 * Immutable description of one mention suggestion (type, id, name, matched text, image and a type
 * label), plus an optional follower count. MentionsAdapter reads it to draw one autocomplete row.
 */
package com.beldetro.android.caa.ui.posts;

import com.beldetro.android.caa.tvrooms.models.data.EmbeddedEntity;

import misc.Utils;

public class MentionModel {

    private final EmbeddedEntity.EmbeddedEntityType mType;
    private final String mId;
    private final String mName;
    private final String mMatchedText;
    private final String mImageUrl;
    private final String mDisplayableType;
    /**
     * -1 means no count has been set; any value of zero or more counts as present.
     */
    private int mFollowers = -1;

    public MentionModel(EmbeddedEntity.EmbeddedEntityType type, String id, String name, String metchedText, String imageUrl,
                        String displayableType) {
        super();
        mType = type;
        mId = id;
        mName = name;
        // The constructor parameter metchedText is stored as the matched text.
        mMatchedText = metchedText;
        mImageUrl = imageUrl;
        mDisplayableType = displayableType;
    }

    public EmbeddedEntity.EmbeddedEntityType getType() {
        return mType;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getDisplayableType() {
        return mDisplayableType;
    }

    public void setFollowers(int followers) {
        mFollowers = followers;
    }

    public boolean hasFollowers() {
        // Returns true for 0 as well, so a set count of zero is still shown.
        return mFollowers >= 0;
    }

    public String getFormattedFollowers() {
        // Passes mFollowers unchanged to Utils.formatK; MentionsAdapter calls this only after
        // hasFollowers() returns true.
        return Utils.formatK(mFollowers);
    }

    public String getMatchedText() {
        return mMatchedText;
    }

    @Override
    public String toString() {
        // Returning the name means default string conversions of the model, such as
        // Filter.convertResultToString, produce the display name.
        return getName();
    }
}
