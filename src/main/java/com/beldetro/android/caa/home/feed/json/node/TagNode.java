/*
 * Feed node holding a "tag" string, plus a Tag enum of known labels that matchTag compares it
 * against.
 */
package com.beldetro.android.caa.home.feed.json.node;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.beldetro.android.caa.ui.tvrooms.TvRoomsRoomActivity;

public class TagNode implements FeedNode {

    /**
     * Each constant carries the lowercase label expected in the JSON tag value and exposes it
     * through IRef.getLabel.
     */
    public enum Tag implements TvRoomsRoomActivity.IRef {
        CELEB("celebrity"),
        GENRE("genre"),
        GAME("game");

        String mLabel;

        private Tag(String label) {
            mLabel = label;
        }

        @Override
        public String getLabel() {
            return mLabel;
        }
    }

    public static final String JSON_NAME = "tag";

    @SerializedName(JSON_NAME)
    private String tag;

    public String getTag() {
        return tag;
    }

    /**
     * When both the tag and the argument are non-null, they are compared by label. Otherwise the
     * result is true only if the tag is null or empty. Example: tag "genre" matches GENRE, and a
     * null tag with a null argument also matches.
     */
    public boolean matchTag(Tag matchTag) {
        return (matchTag != null && tag != null) ? tag.equals(matchTag.getLabel()) : TextUtils.isEmpty(tag);
    }

    /**
     * Builds a node in code rather than from JSON, setting the private field directly to the CELEB
     * label.
     */
    public static TagNode createCelebTag() {
        TagNode result = new TagNode();
        result.tag = Tag.CELEB.mLabel;
        return result;
    }
}
