/*
 * Holds one downloadable item from the downloads response and exposes its fields through getters.
 * getGaMap builds a new analytics parameter map on each call. It combines a store name chosen from
 * the build's partner with the lowercased action name, the title passed through Utils.slugifyText,
 * the category and the price text.
 */
package com.beldetro.android.caa.downloads;

import com.beldetro.android.caa.BuildConfig;
import com.beldetro.android.caa.config.Partner;
import com.beldetro.android.caa.utils.collections.Maps;

import java.util.Locale;
import java.util.Map;

import misc.Utils;

public class DownloadsItem {

	private DownloadsCategory.Type category;
	private String title;
	/**
	 * Holds the call-to-action text, which both getPrice and the analytics price parameter return.
	 */
	private String cta_text;
	private String subtitle;
	private String description;
	private String extended_description;
	private String genre;
	private String release_date;
	private DownloadsThumbnail thumbnail;
	private String more_href;
	private String user_rating;
	private String user_rating_count;

	public DownloadsCategory.Type getCategoryType() {
		return category;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getSubtitle() {
		return subtitle;
	}
	
	public String getDescription() {
		return description;
	}
	
	public String getExtendedDescription() {
		return extended_description;
	}
	
	public String getGenre() {
		return genre;
	}
	
	public String getReleaseDate() {
		return release_date;
	}
	
	public String getPrice() {
		return cta_text;
	}
	
	public DownloadsThumbnail getThumbnail() {
		return thumbnail;
	}
	
	public String getMoreHref() {
		return more_href;
	}
	
	public String getUserRating() {
		return user_rating;
	}
	
	public String getUserRatingCount() {
		return user_rating_count;
	}

    /**
     * The category goes in as the enum itself, whose toString gives the wire value, and it may be
     * null.
     */
    public Map<String, Object> getGaMap(GaAction action) {

        // Prepare the action and analytics parameters map
        Map<String, Object> gaParams = Maps.newHashMap();

        // Stays gPlay for every partner other than Amazon and Samsung.
        String store = "gPlay";
        // Set the store according to what partner we are running
        if (BuildConfig.PARTNER == Partner.AMAZON) {
            store = "Amazon";
        } else if (BuildConfig.PARTNER == Partner.SAMSUNG) {
            store = "Samsung";
        }
        gaParams.put("store", store);
        gaParams.put("action", action.name().toLowerCase(Locale.ROOT));
        gaParams.put("title", Utils.slugifyText(title));
        gaParams.put("category", category);
        gaParams.put("price", cta_text);
        return gaParams;
    }

    public enum GaAction {
        PURCHASE,
        PREVIEW,
    }
}
