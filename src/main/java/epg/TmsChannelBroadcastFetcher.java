/*
 * Fetches a single channel broadcast over HTTP and reports it to an Epg.LoadProgrammeListener. A
 * caller picks one lookup method, which stores its keys and queues this task to run on the main
 * thread once the network is connected. run then executes the task: doInBackground performs the
 * request, and onPostExecute reports the broadcast as found or not found. A lookup by episode at a
 * time takes two requests. It first reads the episode's broadcast events and picks the one
 * covering that time, then repeats the request by that event ID.
 */
package epg;

import com.google.gson.stream.JsonReader;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.utils.Logger;

import http.HttpRequestSingle;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import misc.AsyncTask;
import misc.NetworkHandler;

public class TmsChannelBroadcastFetcher extends AsyncTask<Void, Void, TmsChannelBroadcast> implements Runnable {
	private final CurrentProviderManager mCurrentProviderManager;
	private final Epg.LoadProgrammeListener mListener;
	private final boolean mWantEnriched;
	private final ServiceUrls mServiceUrls;

	/**
	 * The last parsed broadcast. performRequest returns it, so it stays null when the request
	 * fails or finds nothing.
	 */
	private TmsChannelBroadcast	mChannelBroadcast;
	private String	mBroadcastEventId;
	private String	mMasterbrandId;
	private String	mEpisodeId;
	private String	mBrandId;
	private Date mTime;

	TmsChannelBroadcastFetcher(ServiceUrls serviceUrls, CurrentProviderManager currentProviderManager, Epg.LoadProgrammeListener listener, boolean wantEnriched) {
		super(AsyncTask.NETWORK_EXECUTOR_HI);
		this.mServiceUrls = serviceUrls;
		this.mCurrentProviderManager = currentProviderManager;
		this.mListener = listener;
		this.mWantEnriched = wantEnriched;
	}

	/**
	 * Keys are never cleared here, so if more than one lookup is called, the branch order in
	 * performRequest decides which key is used.
	 */
	void lookupByBroadcastEventId(String broadcastEventId, String masterbrandId) {
		mBroadcastEventId = broadcastEventId;
		mMasterbrandId = masterbrandId;
		NetworkHandler.runOnMainThreadWhenConnected(this);
	}

	void lookupByEpisodeId(String episodeId, String masterbrandId) {
		this.mEpisodeId = episodeId;
		this.mMasterbrandId = masterbrandId;
		NetworkHandler.runOnMainThreadWhenConnected(this);
	}

	void lookupByEpisodeIdAtTime(String episodeId, Date time) {
		this.mEpisodeId = episodeId;
		this.mTime = time;
		NetworkHandler.runOnMainThreadWhenConnected(this);
	}

	void lookupByBrandId(String brandId) {
		this.mBrandId = brandId;
		NetworkHandler.runOnMainThreadWhenConnected(this);
	}

	@Override
	public void run() {
		execute();
	}

	/**
	 * Parses timestamps with milliseconds and a numeric zone offset; the Z part expects a form
	 * such as +0100.
	 */
	private static final SimpleDateFormat timeFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH);

	/**
	 * Returns the ID of the first event in "broadcastevents" whose start is at or before mTime and
	 * whose end is at or after it, or 0 if there is none. For example, with start 10:00, end 11:00
	 * and mTime 11:00, the match comes from the equals branch. Events with ID 0 or a missing time
	 * are ignored, and events whose times fail to parse are printed and skipped.
	 */
	private int getBroadcastEventIdForTime(JsonReader reader) throws IOException {
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			if ("broadcastevents".equals(name)) {
				reader.beginArray();
				while (reader.hasNext()) {
					int eventId = 0;
					String startTimeStr = null;
					String endTimeStr = null;
					reader.beginObject();
					while (reader.hasNext()) {
						name = reader.nextName();
						if ("id".equals(name)) {
							eventId = reader.nextInt();
						} else if ("start_time".equals(name)) {
							startTimeStr = reader.nextString();
						} else if ("end_time".equals(name)) {
							endTimeStr = reader.nextString();
						} else {
							reader.skipValue();
						}
					}
					reader.endObject();
					if (eventId != 0 && startTimeStr != null && endTimeStr != null) {
						try {
							Date startTime = timeFormatter.parse(startTimeStr);
							Date endTime = timeFormatter.parse(endTimeStr);
							if (startTime.before(mTime) || startTime.equals(mTime)) {
								if (endTime.after(mTime)) {
									return eventId;
								} else if (endTime.equals(mTime)) {
									return eventId;
								}
							}
						} catch (ParseException ex) {
							ex.printStackTrace();
						}
					}
				}
				reader.endArray();
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();
		return 0;
	}

	public TmsChannelBroadcast performRequest() {
		String url;
		// Provider, region and HD flag go into every URL except the broadcast-events one.
		long providerId = mCurrentProviderManager.getCurrentProviderId();
		long regionId = mCurrentProviderManager.getCurrentRegionId();
		boolean hd = mCurrentProviderManager.isUseHD();

		// URL precedence is broadcast event ID, then brand ID, then time (the episode's broadcast
		// events), then episode ID.
		if (mBroadcastEventId != null) {
			url = mServiceUrls.getTMSChannelBroadcastFromBroadcastEventIdUrl(mBroadcastEventId, mMasterbrandId, providerId, regionId, hd);
		} else if (mBrandId != null) {
			url = mServiceUrls.getTMSChannelBroadcastFromBrandIdUrl(mBrandId, providerId, regionId, hd);
		} else if (mTime != null) {
			url = mServiceUrls.getTMSBroadcastEventsForEpisodeId(mEpisodeId);
		} else {
			url = mServiceUrls.getTMSChannelBroadcastFromEpisodeIdUrl(mEpisodeId, mMasterbrandId, providerId, regionId, hd);
		}

		HttpRequestSingle req = new HttpRequestSingle() {
			@Override
			protected Object processResponse(int httpStatus, int contentLength,
					Map<String, String> headers, InputStream is)
					throws IOException {
				TmsChannelBroadcast result = null;
				// A non-200 status is logged and leaves mChannelBroadcast unset, so the listener
				// later gets onProgrammeNotFound.
				if (httpStatus != 200) {
					Logger.e("zepg", "Http " + httpStatus + " from " + this.url);
				} else {
					BufferedInputStream b = new BufferedInputStream(is, 32768);
					JsonReader reader = new JsonReader(new InputStreamReader(b, "UTF-8"));
					// The time lookup sets mBroadcastEventId and clears mTime and mEpisodeId, so
					// the nested performRequest takes the first branch and parses a real broadcast
					// into mChannelBroadcast. If no event covers the time, the field stays null.
					if (mTime != null) {
						int broadcastEventId = getBroadcastEventIdForTime(reader);
						if (broadcastEventId != 0) {
							// Look the programme up again by the broadcast event ID found for the time.
							mBroadcastEventId = Integer.toString(broadcastEventId);
							mTime = null;
							mEpisodeId = null;
							performRequest();
							result = mChannelBroadcast;
						}
					} else {
						result = new TmsChannelBroadcast();
						result.deserialize(reader);
						mChannelBroadcast = result;
					}
				}
				return result;
			}
		};

		req.useHttp11 = true;
		req.maxRedirects = 2;
		req.accept = "application/json";
		try {
			// IO failures are printed, and the method still returns mChannelBroadcast, which is
			// null unless a response was parsed.
			req.exec(url);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			req.close();
		}
		return mChannelBroadcast;
	}

	@Override
	protected TmsChannelBroadcast doInBackground(Void... params) {
		performRequest();
		return mChannelBroadcast;
	}

	@Override
	public void onPostExecute(TmsChannelBroadcast programme) {
		EpgProgramme epgProgramme;

		// A null broadcast is reported as not found. Otherwise it is wrapped in an EpgProgramme
		// and reported as loaded.
		if (programme == null) {
			mListener.onProgrammeNotFound();
		} else {
			epgProgramme = new EpgProgramme(programme);
			mListener.onProgrammeLoaded(epgProgramme);
			// An EpgEpisodeEnricher is created with the loaded programme and the same listener
			// only when the constructor asked for enrichment.
			if (mWantEnriched) {
				new EpgEpisodeEnricher(epgProgramme, mListener);
			}
		}
	}
}
