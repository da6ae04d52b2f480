/*
 * Row kinds for the TV picks list. Most carry a label joining content and size, such as
 * "show:large"; SECTION_HEADER and SQUARE_OPENBOX use the empty constructor, so their getLabel
 * returns null.
 */
package com.beldetro.android.caa.home.tvpicks.adapter;

public enum TvPicksListElementType {
    SECTION_HEADER,

    LARGE_SHOW("show:large"),
    LARGE_ROOM("room:large"),
    SMALL_SHOW("show:small"),
    SMALL_ROOM("room:small"),
    SQUARE_OPENBOX,

    LARGE_STORY("story:large"),
    SMALL_STORY("story:small"),

    LARGE_GAME("game:large"),
    SMALL_GAME("game:small"),

    LARGE_ONDEMAND("ondemand:large"),
    SMALL_ONDEMAND("ondemand:small");

    private String mLabel;

    private TvPicksListElementType() {

    }

    private TvPicksListElementType(String label) {
        mLabel = label;
    }

    public String getLabel() {
        return mLabel;
    }
}
