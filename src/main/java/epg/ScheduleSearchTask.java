/*
 * Searches the EPG in the background for programme stubs that match a list of brand IDs and
 * returns them as ScheduleSearchResult items sorted by start time. It first gathers the stubs of
 * every channel. It then walks each channel's chunk stubs and asks each chunk for matches. Matches
 * rejected by the optional filter are dropped, and so are matches with the same broadcast event as
 * the previous result. Cancellation is checked after each chunk, and a cancelled run returns its
 * partial list unsorted.
 */
package epg;

import com.beldetro.android.caa.utils.Logger;
import com.beldetro.android.caa.utils.collections.Lists;

import java.util.ArrayList;
import java.util.List;

public class ScheduleSearchTask extends SearchTask {
	private final List<String>	mBrandIds;
	private final ScheduleSearchTaskFilter	mFilter;

	public ScheduleSearchTask(Callback callback, List<String> brandIds) {
		this(callback, brandIds, null);
	}

	/**
	 * The filter may be null, in which case every match is kept.
	 */
	public ScheduleSearchTask(Callback callback, List<String> brandIds, ScheduleSearchTaskFilter filter) {
		super(callback);
		mBrandIds = brandIds;
		mFilter = filter;
	}

	@Override
	protected ArrayList<ScheduleSearchResult> doInBackground(Void ... params) {
		List<EpgChannel> channels = mEpg.getChannels();

		List<EpgChannelStubs> allChannelStubs = Lists.newArrayList();
		for (EpgChannel channel : channels) {
			EpgChannelStubs channelStubs = mEpg.getChannelStubs(channel.getServiceId());
			allChannelStubs.add(channelStubs);
		}

		ArrayList<ScheduleSearchResult> results = Lists.newArrayList();
		for (EpgChannelStubs channelStubs : allChannelStubs) {
			// The channel is looked up again by service ID so that its name and logo can be
			// attached to each result.
			EpgChannel channel = mEpg.getChannelByChannelServiceId(channelStubs.getServiceId());

			List<EpgChunkStubs> allChunkStubs = channelStubs.getAllChunkStubs();

			for (EpgChunkStubs chunkStubs : allChunkStubs) {
				try {
					List<EpgProgrammeStub> matches = chunkStubs.findMatches(mBrandIds);
					int len = matches.size();
					for (int i = 0; i < len; i ++) {
						EpgProgrammeStub stub = matches.get(i);

						if (mFilter != null && !mFilter.include(stub)) {
							continue;
						}

						// Collapse a match with the same broadcast event as the previous result into one.
						int resultsCount = results.size();
						// Only the last result is compared, so a duplicate event is dropped only
						// when it directly follows its twin in result order.
						if (resultsCount > 0) {
							ScheduleSearchResult previousResult = results.get(resultsCount - 1);
							if (previousResult.getProgramme().getBroadcastEventId().equals(stub.getBroadcastEventId())) {
								continue;
							}
						}

						results.add(new ScheduleSearchResult(stub.getBrandTitle(chunkStubs), stub.getEpisodeTitle(chunkStubs), stub.getImageTemplate(chunkStubs), channel.getName(), channel.getLogo(), new ScheduleProgramme(stub, channel)));
					}

					if (isCancelled()) {
						return results;
					}
				} catch (Exception ex) {
					Logger.w("zepg", "Exception while searching EPG: " + ex);
				}
			}
		}

		results = sort(results);
		return results;
	}
}
