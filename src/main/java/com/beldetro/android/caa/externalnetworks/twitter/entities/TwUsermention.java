/*
 * One user mention: the screen name and its index pair. As in TwHashtag, null indices, or any
 * count other than two, make both getters return 0.
 */
package com.beldetro.android.caa.externalnetworks.twitter.entities;

import java.util.List;

public class TwUsermention {

    private List<Integer> indices;
    private String screen_name;

    public String getScreenName() {
        return screen_name;
    }

    public int getStartIndex() {
        return indices != null && indices.size() == 2 ? indices.get(0) : 0;
    }

    public int getEndIndex() {
        return indices != null && indices.size() == 2 ? indices.get(1) : 0;
    }

}
