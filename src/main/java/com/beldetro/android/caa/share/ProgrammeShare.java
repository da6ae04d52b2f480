/*
 * Supplies the sharing flow with everything needed to share a broadcast programme. The broadcast
 * event id is the content id, and the share URL is built from the whole programme. The channel's
 * masterbrand id goes out as an extra request parameter. The analytics event uses fixed action and
 * token strings and adds the programme's identifiers as custom values.
 */
package com.beldetro.android.caa.share;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.home.feed.json.FeedContent;
import com.beldetro.android.caa.share.model.ShareBearType;

import epg.EpgChannel;
import epg.EpgProgramme;

import java.util.Map;

import tracking.easytracker.beldetro.GaLocation;

public class ProgrammeShare implements ShareListener {

	private final EpgProgramme mProgramme;
	private final GaLocation mLocation;

	public ProgrammeShare(EpgProgramme programme, GaLocation location) {
		mProgramme = programme;
		mLocation = location;
	}

	@Override
	public FeedContent getCrosspostedContent() {
		return null;
	}

	@Override
	public ShareBearType getShareBearType() {
		return ShareBearType.BROADCAST;
	}

	@Override
	public String getContentId() {
		return mProgramme.getBroadcastEventId();
	}

	@Override
	public String getExtraShareBearRequestParams() {
		EpgChannel channel = mProgramme.getChannel();
		// Returns null when the programme has no channel, and otherwise a single "mb=" pair
		// carrying the masterbrand id.
		return (channel == null) ? null : "mb=" + channel.getMasterbrandId();
	}

	@Override
	public String getShareUrl(ServiceUrls serviceUrls) {
		return serviceUrls.getCWAEpisodeUrl(mProgramme);
	}

	@Override
	public int getDialogTitleResId() {
		return R.string.programme_share_app_chooser_title;
	}

	@Override
	public GaLocation getGaLocation() {
		return mLocation;
	}

	@Override
	public String getGASocialShareAction() {
		return "show";
	}

	@Override
	public String getGAToken() {
		return "episode";
	}

	@Override
	public void addGASocialShareCustomValues(Map<String, Object> gaParams) {
		gaParams.put("beid", mProgramme.getBroadcastEventId());
		gaParams.put("epid", mProgramme.getEpisodeId());
		gaParams.put("brid", mProgramme.getBrandId());
		gaParams.put("seid", mProgramme.getSeriesNumber());
		// Stored as the string "false", whereas FeedItemShare stores a Boolean under the same key.
		gaParams.put("userOwned", "false");
	}

}
