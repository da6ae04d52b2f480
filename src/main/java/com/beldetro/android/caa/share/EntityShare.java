/*
 * Supplies the sharing flow with everything needed to share a whole feed. The feed id serves as
 * the content id and as the key for the share URL. The given location and a token taken from the
 * feed's first tag go into the analytics event. There is no crossposted content, no extra request
 * parameter and no custom analytics value.
 */
package com.beldetro.android.caa.share;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.home.feed.json.FeedContent;
import com.beldetro.android.caa.home.feed.json.FeedDescriptor;
import com.beldetro.android.caa.home.feed.json.node.TagNode;
import com.beldetro.android.caa.share.model.ShareBearType;

import java.util.Map;

import tracking.easytracker.beldetro.GaLocation;

public class EntityShare implements ShareListener {

	private final FeedDescriptor mFeed;
	private final GaLocation mLocation;

	public EntityShare(FeedDescriptor feed, GaLocation location) {
		mFeed = feed;
		mLocation = location;
	}

	@Override
	public FeedContent getCrosspostedContent() {
		return null;
	}

	@Override
	public ShareBearType getShareBearType() {
		return ShareBearType.ENTITY;
	}

	@Override
	public String getContentId() {
		return mFeed.getFeedId();
	}

	@Override
	public String getExtraShareBearRequestParams() {
		return null;
	}

	@Override
	public String getShareUrl(ServiceUrls serviceUrls) {
		return serviceUrls.getCWAFeedUrl(mFeed.getFeedId());
	}

	@Override
	public int getDialogTitleResId() {
		return R.string.entity_share_app_chooser_title;
	}

	@Override
	public GaLocation getGaLocation() {
		return mLocation;
	}

	@Override
	public String getGASocialShareAction() {
		return "entity";
	}

	@Override
	public String getGAToken() {
		// Falls back to "feed" when the feed has no first tag, so the token is not null on that
		// path.
		TagNode node = mFeed.getFirstTag();
		return (node == null) ? "feed" : node.getTag();
	}

	@Override
	public void addGASocialShareCustomValues(Map<String, Object> gaParams) {
	}
}
