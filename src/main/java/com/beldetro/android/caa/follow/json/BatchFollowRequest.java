/*
 * Request body listing ids to follow; each addFollowingIds call appends, so ids accumulate and
 * duplicates are kept.
 */
package com.beldetro.android.caa.follow.json;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BatchFollowRequest {
    private List<String> following;

    public BatchFollowRequest() {
        following = new ArrayList<>();
    }

    public void addFollowingIds(Collection<String> ids) {
        this.following.addAll(ids);
    }
}
