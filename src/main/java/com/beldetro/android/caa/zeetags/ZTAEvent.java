/*
 * Read-only holder for an event's id, action, offset, source and content; DELETE_ZEETAG is the
 * action string "delete" that callers can compare with getAction.
 */
package com.beldetro.android.caa.zeetags;

public class ZTAEvent {
    public static String DELETE_ZEETAG = "delete";

    private String id;
    private String action;
    private int offset;
    private String source;
    private ZTAEventContent content;

    public String getId() {
        return id;
    }

    public String getAction() {
        return action;
    }

    public int getOffset() {
        return offset;
    }

    public String getSource() {
        return source;
    }

    public ZTAEventContent getContent() {
        return content;
    }
}
