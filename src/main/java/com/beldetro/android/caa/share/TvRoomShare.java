/*
 * Supplies the sharing flow with everything needed to share a TV room. The room id serves as both
 * the content id and the key for the share URL. There is no crossposted content or extra request
 * parameter, and analytics get fixed action and token strings.
 */
package com.beldetro.android.caa.share;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.home.feed.json.FeedContent;
import com.beldetro.android.caa.share.model.ShareBearType;
import com.beldetro.android.caa.tvrooms.models.data.TvRoomsRoom;

import java.util.Map;

import tracking.easytracker.beldetro.GaLocation;

public class TvRoomShare implements ShareListener {

	private final TvRoomsRoom mTvRoom;
	private final GaLocation mLocation;

	public TvRoomShare(TvRoomsRoom tvRoom, GaLocation location) {
		mTvRoom = tvRoom;
		mLocation = location;
	}

	@Override
	public FeedContent getCrosspostedContent() {
		return null;
	}

	@Override
	public ShareBearType getShareBearType() {
		return ShareBearType.TV_ROOM;
	}

	@Override
	public String getContentId() {
		return mTvRoom.getRoomId();
	}

	@Override
	public String getExtraShareBearRequestParams() {
		return null;
	}

	@Override
	public int getDialogTitleResId() {
		return R.string.tvrooms_share_room_chooser_title;
	}

	@Override
	public String getShareUrl(ServiceUrls serviceUrls) {
		return serviceUrls.getCWARoomUrl(mTvRoom.getRoomId());
	}

	@Override
	public GaLocation getGaLocation() {
		return mLocation;
	}

	@Override
	public String getGASocialShareAction() {
		return "tvRoom";
	}

	@Override
	public String getGAToken() {
		return "tvroom";
	}

	@Override
	public void addGASocialShareCustomValues(Map<String, Object> gaParams) {
		// Stored as the string "false", so a room share never reports the user as the owner.
		gaParams.put("userOwned", "false");
	}

}
