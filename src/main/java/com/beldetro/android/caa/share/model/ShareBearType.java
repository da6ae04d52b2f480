package com.beldetro.android.caa.share.model;

import java.util.Locale;

public enum ShareBearType {
    BROADCAST, CONTENT, ENTITY, TV_ROOM;

    /**
     * Lower-cases the name independently of the device locale, so TV_ROOM gives "tv_room".
     */
    public String getLabel() {
        return name().toLowerCase(Locale.ROOT);
    }

    @Override
    public String toString() {
        return getLabel();
    }
}
