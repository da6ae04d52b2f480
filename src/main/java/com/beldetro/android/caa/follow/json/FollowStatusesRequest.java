/*
 * Request body of ids. The constructor copies the list, so later changes by the caller do not
 * reach it.
 */
package com.beldetro.android.caa.follow.json;

import java.util.ArrayList;
import java.util.List;

public class FollowStatusesRequest {
    private List<String> ids;

    public FollowStatusesRequest(List<String> ids) {
        this.ids = new ArrayList<>(ids);
    }
}
