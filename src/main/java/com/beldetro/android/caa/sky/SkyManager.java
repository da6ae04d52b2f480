/*
 * Asks a Sky box to record a programme from the guide, through Sky's web services. recordProgramme
 * logs an analytics event. If no login is stored, it opens the login screen, and a successful
 * login calls recordProgramme again. Otherwise getChannelId turns the channel number into a Sky
 * channel id using a channel list fetched once and cached, getProgramme looks up the event at the
 * start time, and record sends the record request with cookies from the stored login. A 401 from
 * record clears the login and goes through the login flow again. The single shared instance owns
 * the channel cache.
 */
package com.beldetro.android.caa.sky;

import android.content.Context;
import android.support.v4.util.LongSparseArray;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.utils.collections.Maps;
import com.beldetro.android.caa.utils.comms.GsonZeeRequest;
import com.beldetro.android.caa.utils.comms.RhetoricalZeeRequest;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import epg.EpgProgramme;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import misc.Utils;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import tracking.easytracker.beldetro.EasyTracker;

public class SkyManager {
	private static final String TAG = SkyManager.class.getSimpleName();

	/**
	 * getProgramme fills %d with the Sky channel id and %s with the start time as yyyyMMddHHmm.
	 */
	private static final String PROGRAMMES_URL = "http://epgservices.sky.com/tvlistings-proxy/TVListingsProxy/tvlistings.json?channels=%d&time=%s&dur=1&detail=1&siteId=1";
	private static final String CHANNELS_URL = "http://epgservices.sky.com/tvlistings-proxy/TVListingsProxy/init.json?siteId=1";
	/**
	 * record fills the three slots with channel id, event id and "true" or "false" from
	 * singleRecord.
	 */
	private static final String RECORD_URL = "https://epgservices.sky.com/5.1.2/api/2.1/prog/json/rr/%s/%s?sl=%s";

	private static SkyManager instance;
	/**
	 * Maps channel number to channel, filled by getChannelId; null means the list has not been
	 * fetched yet or the last fetch failed.
	 */
	private LongSparseArray<SkyChannel> channels;
	private final VolleyRequestQueue mVolleyRequestQueue = BeldetroApplication.get(VolleyRequestQueue.class);

	/**
	 * Created on first call without locking; every caller shares its channel cache.
	 */
	public static SkyManager getInstance() {
		if (instance == null) {
			instance = new SkyManager();
		}
		return instance;
	}

	public interface RecordCallback {
		void onSuccess();

		void onFailure();

		void onCancel();
	}

	/**
	 * A successful login restarts the whole flow through recordProgramme, which now finds login
	 * data. A cancel goes to callback.onCancel. An error sends nothing here because the login
	 * screen stays open.
	 */
	private void showLogin(final Context context, final EpgProgramme programme, final boolean singleRecord, final SkyManager.RecordCallback callback) {
		SkyLoginView popup = new SkyLoginView(context);
		ThirdPartyLoginActivity.start(popup, new ThirdPartyLoginView.LoginCallback() {

			@Override
			public void onSuccess() {
				recordProgramme(context, programme, singleRecord, callback);
			}

			@Override
			public void onError(String message) {
			}

			@Override
			public void onCancel() {
				callback.onCancel();
			}
		});
	}

	public void recordProgramme(final Context context, final EpgProgramme programme, final boolean singleRecord, final SkyManager.RecordCallback callback) {

		HashMap<String, Object> params = Maps.newHashMap();
		params.put("prv", "sky");
		params.put("beid", programme.getBroadcastEventId());
		// The attempt is tracked before the login check, so every call is counted, even one that
		// ends in login or failure.
		BeldetroApplication.get(EasyTracker.class).trackEvent(EasyTracker.GaEvent.TV_REMOTE_RECORD, params);

		if (BeldetroApplication.get(AppPreferences.class).getSkyLoginData() == null) {
			showLogin(context, programme, singleRecord, callback);
		} else {
			// The programme's channel number and its start time, in milliseconds as passed to
			// Date, pick out the Sky event.
			getProgramme(programme.getChannel().getLCN(), programme.getStartTime(), new SkyProgrammeCallback() {

				@Override
				public void onSuccess(SkyProgramme skyProgramme) {
					record(context, programme, skyProgramme, singleRecord, callback);
				}

				@Override
				public void onError() {
					if (callback != null) {
						callback.onFailure();
					}
				}
			});
		}
	}

	public void logout() {
		BeldetroApplication.get(AppPreferences.class).clearSkyLoginData();
	}

	private void record(final Context context, final EpgProgramme epgProgramme, final SkyProgramme skyProgramme, final boolean singleRecord, final SkyManager.RecordCallback callback) {
		// For example, channelid 2002, eventid 123 and singleRecord true give a path ending
		// rr/2002/123?sl=true.
		String url = String.format(RECORD_URL, skyProgramme.channelid, skyProgramme.eventid, singleRecord ? "true" : "false");
		List<Header> headers = new ArrayList<Header>();

		SkyLoginData loginData = BeldetroApplication.get(AppPreferences.class).getSkyLoginData();
		if (loginData != null) {
			// loginData can be null here if it was cleared after recordProgramme checked it; then
			// no cookie is sent.
			headers.add(new BasicHeader("Cookie", String.format("just=%s; skySSO=%s", loginData.profileid, Utils.urlEncode(loginData.tokenid))));
		}

		// Convert the headers into a map for the request
		final Map<String, String> mapHeaders;
		// When there is no login, null is passed as the headers instead of an empty map.
		if (headers.isEmpty()) {
			mapHeaders = null;
		} else {
			mapHeaders = new HashMap<String, String>();
			for (Header header : headers) {
				mapHeaders.put(header.getName(), header.getValue());
			}
		}
		// The success listener gets no response data, so any successful reply counts as recorded.
		RhetoricalZeeRequest rhetoricZeeRequest = new RhetoricalZeeRequest(TAG, Request.Priority.HIGH, Request.Method.GET, url, mapHeaders, new RhetoricalZeeRequest.RhetoricalListener() {
			@Override
			public void onResponse() {
				if (callback != null) {
					HashMap<String, Object> params = Maps.newHashMap();
					params.put("prv", "sky");
					params.put("beid", epgProgramme.getBroadcastEventId());
					BeldetroApplication.get(EasyTracker.class).trackEvent(EasyTracker.GaEvent.TV_REMOTE_RECORD_SUCCESS, params);
					callback.onSuccess();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (callback != null) {
					// A lost connection is a plain failure and keeps the stored login.
					if (error instanceof NoConnectionError) {
						callback.onFailure();
					} else if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
						// SSO token no longer valid. re-present login then record
						// once resuming from success.
						BeldetroApplication.get(AppPreferences.class).clearSkyLoginData();
						showLogin(context, epgProgramme, singleRecord, callback);
					} else {
						// All/any other error
						callback.onFailure();
					}
				}
			}
		});
		mVolleyRequestQueue.add(rhetoricZeeRequest);
	}

	/**
	 * Both the channel-list reply and the listings reply are read into this shape, a channels
	 * array.
	 */
	private class SkyResponse {
		SkyChannel channels[];
	}

	/**
	 * Each element goes through context, so the registered adapters apply inside it too.
	 */
	private class ProgrammeArrayDeserializer implements JsonDeserializer<SkyProgramme[]> {

		@Override
		public SkyProgramme[] deserialize(final JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
			final SkyProgramme[] programmes;
			if (json instanceof JsonArray) {
				JsonArray array = json.getAsJsonArray();
				// Sized from the JSON, so an empty JSON array gives an empty result, which
				// getProgramme treats as not found.
				programmes = new SkyProgramme[array.size()];
				for (int i = 0; i < array.size(); i++) {
					programmes[i] = context.deserialize(array.get(i), SkyProgramme.class);
				}
			} else {
				// A single result may come as a plain element instead of an array;
				// wrap it in a one-element array.
				SkyProgramme child = context.deserialize(json, SkyProgramme.class);
				programmes = new SkyProgramme[] { child };
			}
			return programmes;
		}
	}

	/**
	 * Same handling as ProgrammeArrayDeserializer, applied to channel lists, so a lone channel
	 * object still yields an array.
	 */
	private class ChannelArrayDeserializer implements JsonDeserializer<SkyChannel[]> {

		@Override
		public SkyChannel[] deserialize(final JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
			final SkyChannel[] channels;
			if (json instanceof JsonArray) {
				JsonArray array = json.getAsJsonArray();
				channels = new SkyChannel[array.size()];
				for (int i = 0; i < array.size(); i++) {
					channels[i] = context.deserialize(array.get(i), SkyChannel.class);
				}
			} else {
				// A single channel may come as a plain element instead of an array;
				// wrap it in a one-element array.
				SkyChannel child = context.deserialize(json, SkyChannel.class);
				channels = new SkyChannel[] { child };
			}
			return channels;
		}
	}

	public interface SkyFetcherCallback {
		void onSuccess(SkyResponse response);

		void onError();
	}

	public interface SkyIdCallback {
		void onSuccess(long skyId);

		void onError();
	}

	public interface SkyProgrammeCallback {
		void onSuccess(SkyProgramme skyProgramme);

		void onError();
	}

	/**
	 * The first call fetches the whole channel list and caches it by channel number. channels is
	 * set before the reply arrives, so lookups made while the fetch is in flight see an empty map
	 * and get onError. A failed fetch resets channels, so the next lookup fetches the list again.
	 */
	public void getChannelId(final String lcn, final SkyIdCallback callback) {
		if (channels == null) {
			channels = new LongSparseArray<SkyChannel>();
			GsonZeeRequest<SkyResponse> request = new GsonZeeRequest<SkyResponse>(TAG, Request.Priority.NORMAL, Request.Method.GET, CHANNELS_URL, SkyResponse.class, new Response.Listener<SkyResponse>() {
				@Override
				public void onResponse(SkyResponse response) {
					// Channels are keyed by number, so a later channel with the same number
					// replaces the earlier one.
					for (SkyChannel c : response.channels) {
						channels.put(c.getChannelNumber(), c);
					}
					// Long.valueOf throws NumberFormatException if lcn is not a decimal number;
					// "101" gives key 101.
					SkyChannel channel = channels.get(Long.valueOf(lcn));
					if (channel != null) {
						callback.onSuccess(channel.getChannelId());
						return;
					}
					callback.onError();
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					channels = null;
					callback.onError();
				}
			});
			// Registering both adapters lets the channels and program fields parse as arrays even
			// when the reply gives a single object.
			request.registerGsonTypeAdapter(SkyChannel[].class, new ChannelArrayDeserializer());
			request.registerGsonTypeAdapter(SkyProgramme[].class, new ProgrammeArrayDeserializer());
			mVolleyRequestQueue.add(request);
		} else {
			// On a cache hit the callback runs synchronously, before getChannelId returns.
			SkyChannel channel = channels.get(Long.valueOf(lcn));
			if (channel != null) {
				callback.onSuccess(channel.getChannelId());
				return;
			}
			callback.onError();
		}
	}

	public void getProgramme(final String lcn, final long time, final SkyProgrammeCallback callback) {
		getChannelId(lcn, new SkyIdCallback() {
			@Override
			public void onSuccess(long id) {
				// Locale.US keeps the digits in both the date text and the %d channel id in ASCII.
				Locale locale = Locale.US;
				DateFormat df = new SimpleDateFormat("yyyyMMddHHmm", locale);
				// SimpleDateFormat uses the device's default time zone, so a start at 19:30 local
				// time ends the text in "1930".
				String dt = df.format(new Date(time));
				String url = String.format(locale, PROGRAMMES_URL, id, dt);
				GsonZeeRequest<SkyResponse> request = new GsonZeeRequest<SkyResponse>(TAG, Request.Priority.NORMAL, Request.Method.GET, url, SkyResponse.class, new Response.Listener<SkyResponse>() {
					@Override
					public void onResponse(SkyResponse response) {
						// Only the first channel and its first programme are used; missing or
						// empty arrays lead to onError.
						if (response.channels != null && response.channels.length >= 1) {
							SkyChannel c = response.channels[0];
							if (c.program != null && c.program.length >= 1) {
								SkyProgramme p = c.program[0];
								callback.onSuccess(p);
								return;
							}
						}
						callback.onError();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						callback.onError();
					}
				});
				request.registerGsonTypeAdapter(SkyChannel[].class, new ChannelArrayDeserializer());
				request.registerGsonTypeAdapter(SkyProgramme[].class, new ProgrammeArrayDeserializer());
				mVolleyRequestQueue.add(request);
			}

			@Override
			public void onError() {
				// A failed channel lookup is passed straight to the caller as a programme error.
				callback.onError();
			}
		});
	}
}
