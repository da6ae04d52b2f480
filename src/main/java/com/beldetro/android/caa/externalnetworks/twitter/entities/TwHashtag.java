/*
 * One hashtag: its text and a start/end index pair. For example [3, 10] gives 3 and 10, while
 * anything but exactly two indices gives 0 for both.
 */
package com.beldetro.android.caa.externalnetworks.twitter.entities;

import java.util.List;

public class TwHashtag {

    private List<Integer> indices;
    private String text;

    public String getText() {
        return text;
    }

    public int getStartIndex() {
        return indices != null && indices.size() == 2 ? indices.get(0) : 0;
    }

    public int getEndIndex() {
        return indices != null && indices.size() == 2 ? indices.get(1) : 0;
    }

}
