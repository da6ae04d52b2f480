package com.beldetro.android.caa.entity;

/**
 * Type of entity id used for lookup: feed which is a feed ID or brand which is a brand ID.
 */
public enum EntityType {
    /**
     * EntityApi.getEntity uses this to choose the feed/ or brand/ path in EntityUrls.
     */
    FEED,
    BRAND
}
