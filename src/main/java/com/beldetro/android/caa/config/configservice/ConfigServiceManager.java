/*
 * Fetches the app's remote configuration at construction, applies it to preferences, feed
 * contexts, A/B tests and push handling, and then tells bound listeners it is ready. The
 * constructor picks a status from whether this is the first launch and starts a network request.
 * The request callbacks pass a parsed response to onGotConfig, or on the first launch fall back to
 * a config file bundled in the assets. onGotConfig is the one place that applies data, marks the
 * status COMPLETE and dispatches listeners. bind notifies a listener at once when the config
 * already counts as loaded.
 */
package com.beldetro.android.caa.config.configservice;

import android.content.Context;
import android.content.res.AssetManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;
import com.beldetro.android.caa.AppModule;
import com.beldetro.android.caa.BuildConfig;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.config.LocalConfigManager;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.config.abtest.ABTestsManager;
import com.beldetro.android.caa.config.configservice.model.ConfigCaa;
import com.beldetro.android.caa.config.configservice.model.ConfigCxa;
import com.beldetro.android.caa.config.configservice.model.ConfigRateReminder;
import com.beldetro.android.caa.config.configservice.model.ConfigResponse;
import com.beldetro.android.caa.config.configservice.model.ConfigSupportedCountries;
import com.beldetro.android.caa.config.configservice.model.ConfigSupportedCountry;
import com.beldetro.android.caa.config.locationservice.LocationServiceManager;
import com.beldetro.android.caa.entity.EntityFeedContext;
import com.beldetro.android.caa.home.feed.json.FeedContentType;
import com.beldetro.android.caa.notifications.push.ZPushManager;
import com.beldetro.android.caa.ui.feed.TvRoomContext;
import com.beldetro.android.caa.ui.profile.wall.WallContext;
import com.beldetro.android.caa.utils.Logger;
import com.beldetro.android.caa.utils.comms.GsonZeeRequest;
import com.beldetro.android.caa.utils.comms.JsonRequest;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import data.DataSource;

import epg.CurrentProviderManager;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

@Singleton
public class ConfigServiceManager extends DataSource{
	private static final String TAG = ConfigServiceManager.class.getSimpleName();

	private final Context mContext;
	private final VolleyRequestQueue mVolleyRequestQueue;
	private final AppPreferences mAppPreferences;
	private final LocalConfigManager mLocalConfigManager;
	private final ServiceUrls mServiceUrls;
	private final ZPushManager mPushManager;

	private final CurrentProviderManager mCurrentProviderManager;
	private final LocationServiceManager mLocationServiceManager;

	/**
	 * Not added to the request queue in this class. loadDefaultConfig only borrows its createGson,
	 * so the bundled file is parsed with the same supported-countries deserializer registered in
	 * addBuilderAdapters.
	 */
	private final JsonRequest<ConfigResponse> configFetcher;

	/**
	 * Caa section for this build's partner. It is null until a config is applied, and it is
	 * reassigned, possibly to null, every time onGotConfig receives a non-null response.
	 */
	private ConfigCaa configCaa;

	/**
	 * Only onGotConfig sets COMPLETE. A failed or empty fetch leaves the status as the constructor
	 * set it.
	 */
	private Status status = Status.NOT_STARTED;

	@Inject
	public ConfigServiceManager(@AppModule.ForApplication Context context, VolleyRequestQueue volleyRequestQueue, AppPreferences appPreferences, LocalConfigManager localConfigManager, ServiceUrls serviceUrls, CurrentProviderManager currentProviderManager, LocationServiceManager locationServiceManager, ZPushManager pushManager) {
		super("configServiceManager");
		mContext = context;
		mAppPreferences = appPreferences;
		mLocalConfigManager = localConfigManager;
		mServiceUrls = serviceUrls;
		mVolleyRequestQueue = volleyRequestQueue;
		mCurrentProviderManager = currentProviderManager;
		mLocationServiceManager = locationServiceManager;
		mPushManager = pushManager;

		configFetcher = new JsonRequest<ConfigResponse>() {
			@Override
			protected void addBuilderAdapters(GsonBuilder gsonb) {
				super.addBuilderAdapters(gsonb);
				gsonb.registerTypeAdapter(ConfigSupportedCountries.class, new ConfigSupportedCountries.ConfigSupportedCountriesDeserializer());
			}

			@Override
			protected boolean grabHeaders() {
				return true;
			}

			@Override
			protected ResponseParseMode getResponseParseMode() {
				return ResponseParseMode.RAW_AND_PARSED;
			}
		};

		// The status must be set before fetchConfig runs, because the callbacks read it. Only
		// LOAD_PENDING, meaning the first launch, falls back to the bundled file.
		if(!appPreferences.isFirstLaunch()){
			status = Status.UPDATE_PENDING;
		}else{
			//on failure the bundled config file is loaded instead
			status = Status.LOAD_PENDING;
		}



		fetchConfig();
	}



	/**
	 * UPDATE_PENDING counts as loaded: after the first launch the config stored by an earlier one
	 * stands until the new one arrives.
	 */
	public boolean isLoaded(){
		return status == Status.COMPLETE || status == Status.UPDATE_PENDING;
	}

	private void fetchConfig(){
		String url = getConfigUrl();
		GsonZeeRequest<ConfigResponse> request =
			new GsonZeeRequest<ConfigResponse>(TAG, Request.Priority.HIGH, 0, url, ConfigResponse.class,
					new Response.Listener<ConfigResponse>() {
						@Override
						public void onResponse(ConfigResponse configResponse) {
							// Worked case: on a later launch (UPDATE_PENDING) a null response
							// matches neither branch, so nothing is applied and listeners are not
							// told.
							if(configResponse != null)
								onGotConfig(configResponse);
							else if(status == Status.LOAD_PENDING){
								//we didn't succeed in getting anything from the network, so fall back to the bundled config file.
								loadDefaultConfig();
							}
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							// After the first launch (UPDATE_PENDING) a failed request keeps the
							// stored config; status stays unchanged and no listeners are dispatched.
							if(status == Status.LOAD_PENDING){
								//we didn't succeed in getting anything from the network, so fall back to the bundled config file.
								loadDefaultConfig();
							}
						}
					}
			);
		// Registers the same deserializer as configFetcher's Gson, so the network response and the
		// bundled file parse ConfigSupportedCountries alike.
		request.registerGsonTypeAdapter(ConfigSupportedCountries.class, new ConfigSupportedCountries.ConfigSupportedCountriesDeserializer());
		mVolleyRequestQueue.add(request);
	}

	private String getConfigUrl(){
		// Both flags are required. For example, debug mode with test config off still uses the
		// service URL.
		if(mAppPreferences.isDebugMode() && mAppPreferences.isTestConfigEnabled())
			return mAppPreferences.getTestConfigWebUrl();
		else
			return mServiceUrls.getConfigServiceUrl();
	}

	/**
	 * Parses the bundled asset named by LocalConfigManager as UTF-8 JSON and hands it to
	 * onGotConfig. Any failure is logged and swallowed, which leaves the status at LOAD_PENDING,
	 * so isLoaded stays false and listeners are not dispatched.
	 */
	private void loadDefaultConfig(){
		Logger.d(TAG, "loadDefaultConfig()");
		InputStream in = null;
		try {

			AssetManager am = mContext.getResources().getAssets();
			in = am.open(mLocalConfigManager.getDefaultCommonConfig());

			Gson gson = configFetcher.createGson();

			ConfigResponse configResponse = gson.<ConfigResponse>fromJson(new JsonReader(new InputStreamReader(in, "UTF-8")), ConfigResponse.class);

			onGotConfig(configResponse);

		}catch (Exception e){
			Logger.e(TAG, "Error loading default common config file", e);
		}finally {
			// Errors while closing are ignored, since by then the config has either been applied
			// or its failure has been logged.
			if(in != null){
				try{
					in.close();
				}catch (Exception e){
				}
			}
		}
	}

	/**
	 * A null response changes nothing. Otherwise each section is applied only when present, and a
	 * missing section leaves the earlier stored values for it untouched; configCaa is the
	 * exception, as it is reassigned regardless.
	 */
	private void onGotConfig(ConfigResponse configResponse){
		Logger.d(TAG, "onGotConfig()");
		if(configResponse != null) {

			ConfigSupportedCountries countries = configResponse.getSupportedCountries();
			if(countries != null){
				Map<String, ConfigSupportedCountry> map = countries.getCountries();
				// Only the build's own country entry of the supported countries is applied; other
				// countries are ignored.
				if(map != null && map.containsKey(BuildConfig.FLAVOR_tvc)) {
					mAppPreferences.setCommonConfig(mCurrentProviderManager, map.get(BuildConfig.FLAVOR_tvc), mLocationServiceManager);
				}
			}

			configCaa = configResponse.getCaa(BuildConfig.PARTNER);

			final ConfigCxa configCxa = configResponse.getCxa();
			if (configCxa != null){
				if (isConfigRateReminderDataValid(configCxa)){
					mAppPreferences.setRateReminderSettings(configCxa.getRateReminder());
				}
				// Each feed type's config goes to its own context. A missing entry means that
				// context's storeConfig is not called.
				ConfigCxa.FeedConfig tvRoomConfig = configCxa.getFeedConfig(FeedContentType.TV_ROOM_COMMENT);
				if (tvRoomConfig != null){
					TvRoomContext.storeConfig(tvRoomConfig);
				}
				ConfigCxa.FeedConfig wallConfig = configCxa.getFeedConfig(FeedContentType.USER_FEED);
				if (wallConfig != null){
					WallContext.storeConfig(wallConfig);
				}
				ConfigCxa.FeedConfig entityConfig = configCxa.getFeedConfig(FeedContentType.ENTITY_FEED);
				if (entityConfig != null){
					EntityFeedContext.storeConfig(entityConfig);
				}
			}

			ABTestsManager abTestsManager = ABTestsManager.getInstance();

			// A/B tests are updated only when the response has a Caa section for this partner.
			if(configCaa != null) {
				abTestsManager.onConfigServiceLoaded(configCaa.getABTests());
			}

			mPushManager.onConfigLoaded();
			
			// The status becomes COMPLETE before dispatch, so listeners that call isLoaded see
			// true.
			status = Status.COMPLETE;

			dispatchDataListeners();
		}

	}

	/**
	 * Rejects the reminder settings if any of the four values is zero. For example, a minimum of 3
	 * reminders with all three times non-zero passes, but a time between reminders of 0 fails, and
	 * the stored settings then stay as they were.
	 */
	private boolean isConfigRateReminderDataValid(ConfigCxa configCxa){
		boolean answer = false;
		ConfigRateReminder configRateReminder = configCxa != null ? configCxa.getRateReminder() : null;
		if (configRateReminder != null){
			if (configRateReminder.getMinNumberOfReminders() != 0 && configRateReminder.getTimeBeforeFirstReminder() != 0
					&& configRateReminder.getTimeBeforeReminder() != 0 && configRateReminder.getTimeBetweenReminders() != 0){
				answer = true;
			}
		}
		return answer;
	}

	@Override
	public boolean bind(DataListener listener) {
		// A listener bound before loading finishes is reached later by the dispatch in
		// onGotConfig. One bound afterwards, or during UPDATE_PENDING, is dispatched at once so it
		// does not wait.
		boolean returnValue = super.bind(listener);
		if(isLoaded())
			dispatchDataListeners();

		return returnValue;
	}

	public ConfigCaa getConfigCaa() {
		return configCaa;
	}

	/**
	 * The constructor replaces NOT_STARTED. LOAD_PENDING means there is no usable config yet;
	 * UPDATE_PENDING means a stored config stands while the fetch runs.
	 */
	private enum Status {
		NOT_STARTED,
		LOAD_PENDING,
		UPDATE_PENDING,
		COMPLETE
	}
}
