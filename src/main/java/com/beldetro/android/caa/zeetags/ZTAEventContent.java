/*
 * Carries the id of the zeetag an event refers to.
 */
package com.beldetro.android.caa.zeetags;

public class ZTAEventContent {

    private String zeetag_id;

    public String getZeetagId() {
        return zeetag_id;
    }
}
