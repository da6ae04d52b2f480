/*
 * Builds service addresses by appending a path to the brand base URL from ServiceUrls. Feed
 * lookups use feed/au/<id> and brand lookups use brand/au/<id>, while the credits, similar and
 * TV-rooms requests add one more segment.
 */
package com.beldetro.android.caa.entity;

import android.text.TextUtils;

import com.beldetro.android.caa.config.ServiceUrls;

import javax.inject.Inject;

/**
 * URLs for entity feeds and brands based on configured service URLs
 */
public class EntityUrls {

    private static final String SECTION_CREDITS = "credits";
    private static final String SECTION_SIMILAR = "similar";
    private static final String SECTION_TV_ROOMS = "tv_rooms";

    private final ServiceUrls mServiceUrls;

    @Inject
    public EntityUrls(ServiceUrls serviceUrls) {
        mServiceUrls = serviceUrls;
    }

    String getEntityUrlByBrandId(String brandId) {
        return getEntityUrlByBrandId(brandId, null);
    }

    String getEntityUrlByFeedId(String feedId) {
        return String.format(mServiceUrls.getBrandBaseUrl() + "feed/%s/%s", "au", feedId);
    }

    String getCreditsUrl(String brandId) {
        return getEntityUrlByBrandId(brandId, SECTION_CREDITS);
    }

    String getSimilarUrl(String brandId) {
        return getEntityUrlByBrandId(brandId, SECTION_SIMILAR);
    }

    public String getTvRoomsUrl(String brandId) {
        return getEntityUrlByBrandId(brandId, SECTION_TV_ROOMS);
    }

    private String getEntityUrlByBrandId(String brandId, String section) {
        // For example, brand id 42 with section credits gives base + brand/au/42/credits, while a
        // null or empty section, as in the plain entity lookup, leaves no trailing slash.
        String baseUrl = String.format(mServiceUrls.getBrandBaseUrl() + "brand/%s/%s", "au", brandId);
        StringBuilder url = new StringBuilder(baseUrl);
        if (!TextUtils.isEmpty(section)) {
            url.append("/");
            url.append(section);
        }

        return url.toString();
    }
}
