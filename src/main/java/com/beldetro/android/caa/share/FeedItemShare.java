/*
 * Supplies the sharing flow with everything needed to share a single feed item. The item itself is
 * returned as crossposted content, its own web URL is the share link, and its content type is the
 * analytics token. When custom values are added, the analytics event also records whether the
 * signed-in user wrote the item and the item's user-generated-content type, read from the current
 * user manager and from the item.
 */
package com.beldetro.android.caa.share;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.home.feed.json.FeedContent;
import com.beldetro.android.caa.share.model.ShareBearType;
import com.beldetro.android.caa.tvrooms.models.data.UserGeneratedContent;
import com.beldetro.android.caa.user.CurrentUserManager;

import java.util.Map;

import tracking.easytracker.beldetro.GaLocation;

public class FeedItemShare implements ShareListener {

	private final FeedContent mContent;
	private final GaLocation mLocation;

	public FeedItemShare(FeedContent content, GaLocation location) {
		mContent = content;
		mLocation = location;
	}

	@Override
	public FeedContent getCrosspostedContent() {
		return mContent;
	}

	@Override
	public ShareBearType getShareBearType() {
		return ShareBearType.CONTENT;
	}

	@Override
	public String getContentId() {
		return mContent.getContentId();
	}

	@Override
	public String getExtraShareBearRequestParams() {
		return null;
	}

	@Override
	public String getShareUrl(ServiceUrls serviceUrls) {
		return mContent.getWebUrl();
	}

	@Override
	public int getDialogTitleResId() {
		return R.string.tvrooms_share_comment_chooser_title;
	}

	@Override
	public GaLocation getGaLocation() {
		return mLocation;
	}

	@Override
	public String getGASocialShareAction() {
		return "feedItem";
	}

	@Override
	public String getGAToken() {
		return mContent.getContentType();
	}

	@Override
	public void addGASocialShareCustomValues(Map<String, Object> gaParams) {
		gaParams.put("userOwned", isUserOwned());
		gaParams.put("ugc", getUgcType());
	}

	private boolean isUserOwned() {
		final CurrentUserManager currentUserManager = BeldetroApplication.get(CurrentUserManager.class);
		// Reports false for a logged-out user without reading the author, so the author's id is
		// looked up only after the login check passes.
		return (currentUserManager.isLoggedIn()) ? currentUserManager.isMe(mContent.getAuthor().getBeldetroId()) : false;
	}

	private String getUgcType() {
		UserGeneratedContent ugc = mContent.getUGC();
		// Puts null under "ugc" when the item carries no user-generated content.
		return (ugc != null) ? ugc.getGaType() : null;
	}

}
