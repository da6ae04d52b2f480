/*
 * One implementation per shareable kind supplies the share request data, link, chooser title and
 * analytics values, so the sharing flow can treat every kind alike.
 */
package com.beldetro.android.caa.share;

import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.home.feed.json.FeedContent;
import com.beldetro.android.caa.share.model.ShareBearType;

import java.util.Map;

import tracking.easytracker.beldetro.GaLocation;

/**
 * Provides all the information needed when a user shares media of any
 * type.
 */
public interface ShareListener {

	public FeedContent getCrosspostedContent();

	public ShareBearType getShareBearType();

	public String getContentId();

	/**
	 * The implementations here return null when they have nothing to add.
	 */
	public String getExtraShareBearRequestParams();

	public String getShareUrl(ServiceUrls serviceUrls);

	public int getDialogTitleResId();

	public GaLocation getGaLocation();

	public String getGASocialShareAction();

	public String getGAToken();

	public void addGASocialShareCustomValues(Map<String, Object> gaParams);
}
