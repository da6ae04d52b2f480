/*
 * Gson container for the "attachments" list of user-generated content, which code can also build
 * up one item at a time with add.
 */
package com.beldetro.android.caa.home.feed.json;

import com.google.gson.annotations.SerializedName;
import com.beldetro.android.caa.tvrooms.models.data.UserGeneratedContent;
import com.beldetro.android.caa.utils.collections.Lists;

import java.util.List;

public class FeedUGCContainer {

    @SerializedName("attachments")
    List<UserGeneratedContent> mAttachments;

    public List<UserGeneratedContent> getAttachments() {
        return mAttachments;
    }

    /**
     * Creates the list on first use, so add works on a new container or on a parsed one without
     * attachments; null items are not filtered out.
     */
    public void add(UserGeneratedContent ugc) {
        if (mAttachments == null) {
            mAttachments = Lists.newArrayList();
        }
        mAttachments.add(ugc);
    }
}
