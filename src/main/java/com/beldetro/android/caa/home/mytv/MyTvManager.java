/*
 * Singleton that downloads a week of personal TV listings, keeps the unfiltered sections and posts
 * a filtered copy on the Otto bus. fetchWeek builds the connector URL, queues a cached Volley GET
 * and, when a response arrives, replaces mFullData and dispatches. Each requested URL is
 * remembered so that bus events about user connection, recommendations, bookings, follows or TV
 * rooms, and a data change from preferences, can drop those cache entries; the next fetch then
 * goes back to the network. A filter change posts again from mFullData without a request. start
 * must be called before any events arrive.
 */
package com.beldetro.android.caa.home.mytv;

import android.content.Context;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.beldetro.android.caa.AppModule;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.authentication.AuthenticationFacade;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.events.bookings.BookingsChangeEvent;
import com.beldetro.android.caa.events.follow.FollowablesChangedEvent;
import com.beldetro.android.caa.events.recommendations.RecommendationsChangeEvent;
import com.beldetro.android.caa.events.tvrooms.TvRoomsChangedEvent;
import com.beldetro.android.caa.home.mytv.json.MyTvNowData;
import com.beldetro.android.caa.home.mytv.json.MyTvWeekData;
import com.beldetro.android.caa.user.CurrentUserManager;
import com.beldetro.android.caa.user.UserStatusChangedEvent;
import com.beldetro.android.caa.utils.Logger;
import com.beldetro.android.caa.utils.collections.Lists;
import com.beldetro.android.caa.utils.collections.Sets;
import com.beldetro.android.caa.utils.comms.GsonZeeRequest;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import data.DataSource;

import epg.CurrentProviderManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

import com.android.volley.Request;
import com.android.volley.Response;

import misc.LowerCaseEnumTypeAdapterFactory;

@Singleton
public class MyTvManager implements DataSource.DataListener, MyTvWeekFilter.MyTvWeekFilterChangeListener {

	private static final String TAG = MyTvManager.class.getSimpleName();

	private final Context mContext;
	private final AppPreferences mAppPreferences;
	private final ServiceUrls mServiceUrls;
	private final CurrentProviderManager mCurrentProviderManager;
	private final VolleyRequestQueue mVolleyRequestQueue;
	private final MyTvWeekFilter mFilter;
	private final Bus mBus;
	/**
	 * URLs requested since the last invalidation; as a set, repeated fetches of the same URL are
	 * stored once.
	 */
	private final Set<String> mUrls = Sets.newHashSet();
	/**
	 * The last unfiltered sections. Empty until the first good response, and kept as is when the
	 * filter changes.
	 */
	private final List<MyTvWeekData.MyTvWeekSection> mFullData = Lists.newArrayList();

	@Inject
	public MyTvManager(@AppModule.ForApplication Context context, AppPreferences appPreferences, ServiceUrls serviceUrls, CurrentProviderManager currentProviderManager,
					   VolleyRequestQueue volleyRequestQueue, Bus bus) {
		mContext = context;
		mAppPreferences = appPreferences;
		mServiceUrls = serviceUrls;
		mCurrentProviderManager = currentProviderManager;
		mVolleyRequestQueue = volleyRequestQueue;
		// The filter starts from the saved state, and its listener is this object, so every change
		// re-posts the data through onFilterChanged.
		mFilter = new MyTvWeekFilter(mAppPreferences.getMyTvWeekFilterState());
		mFilter.setListener(this);
		mBus = bus;
	}

	public void start() {
		// Paired with stop, which undoes both registrations; the @Subscribe methods get nothing
		// until this runs.
		mBus.register(this);
		mAppPreferences.bind(this);
	}

	public void stop() {
		mBus.unregister(this);
		mAppPreferences.unbind(this);
	}

	public void fetchWeek() {
		String url = getUrl();
		// With no EPG provider no request is made and no event is posted.
		if (url == null) {
			return;
		}
		// Recorded before queuing so that invalidateCache covers the URL even while the response
		// is still pending.
		mUrls.add(url);
		GsonZeeRequest<MyTvWeekData> request = new GsonZeeRequest<MyTvWeekData>(TAG, Request.Priority.IMMEDIATE, Request.Method.GET, url, MyTvWeekData.class,
				new Response.Listener<MyTvWeekData>() {
					@Override
					public void onResponse(MyTvWeekData data) {
						// A null response or one without sections leaves the previous data in
						// place and posts nothing; the error listener is null, so a failure posts
						// nothing either.
						if (data != null && data.getSections() != null) {
							mFullData.clear();
							mFullData.addAll(data.getSections());
							dispatchMyTvWeekLoadedEvent(mFullData);
						}
					}
				}, null);
		// Later requests for the same URL can be answered from the cache until invalidateCache
		// removes it.
		request.setShouldCache(true);
		request.registerGsonTypeAdapterFactory(new LowerCaseEnumTypeAdapterFactory());
		mVolleyRequestQueue.add(request);
	}

	private String getUrl() {
		String result = null;
		String providerId = mCurrentProviderManager.getEpgProvider();
		// Example: connector C, Spanish channels off, provider P, time zone T, page type W and
		// token X give C/me/mytv/2/en/au/P/T/week/W?access_token=X.
		if (providerId != null) {
			String connectorUrl = mServiceUrls
					.getConnectorUrl(2);
			String accessToken = AuthenticationFacade
					.getAccessToken();
			final String countryCode = "au";
			final String mytvWeekPageType = mContext.getResources().getString(
					R.string.my_tv_week_page_type);
			// [connector]/me/mytv/2/[language]/[country code]/[provider id]/[timezone code]/week/[pageType]?access_token=xyz
			result = connectorUrl
					+ "/me/mytv/2"
					+ (mAppPreferences.isUseSpanishChannels() ? "/es/" : "/en/")
					+ countryCode
					+ "/"
					+ providerId
					+ "/"
					+ mAppPreferences.getTimeZoneCode()
					+ "/week/"
					+ mytvWeekPageType
					+ "?access_token=" + accessToken;
		}
		return result;
	}

	@Subscribe
	public void onEvent(UserStatusChangedEvent statusChangedEvent) {
		CurrentUserManager.UserStatus newStatus = statusChangedEvent
				.getUserStatus();
		// Only a change to CONNECTED invalidates; other statuses are ignored.
		if (newStatus == CurrentUserManager.UserStatus.CONNECTED) {
			invalidateCache();
		}
	}

	@Subscribe
	public void onEvent(RecommendationsChangeEvent e) {
		invalidateCache();
	}

	@Subscribe
	public void onEvent(BookingsChangeEvent e) {
		invalidateCache();
	}

	@Subscribe
	public void onEvent(FollowablesChangedEvent e) {
		invalidateCache();
	}

	@Subscribe
	public void onEvent(TvRoomsChangedEvent e) {
		invalidateCache();
	}

	@Override
	public boolean onDataChanged() {
		invalidateCache();
		return true;
	}

	public void invalidateCache() {
		// Each cached URL is dropped and then the set is emptied; the next fetchWeek adds its URL
		// again.
		for (String url : mUrls) {
			mVolleyRequestQueue.invalidateCache(url);
		}
		mUrls.clear();
	}

	private void dispatchMyTvWeekLoadedEvent(List<MyTvWeekData.MyTvWeekSection> data) {
		List<MyTvWeekData.MyTvWeekSection> filtered = filter(data);
		// Subscribers get a new filtered list, while mFullData keeps every section so that later
		// filter changes can restore excluded items.
		mBus.post(new MyTvWeekLoadedEvent(filtered));
	}

	/**
	 * An item whose reason matches an exclude flag in the state is dropped. Items with no header,
	 * no reason or an unknown reason are kept. Sections left empty are omitted. Example: a section
	 * with one BOOKED item and one FOLLOWED item, filtered with mExcludeBookings set, comes back
	 * as a new section with the same id and name holding only the FOLLOWED item.
	 */
	private List<MyTvWeekData.MyTvWeekSection> filter(List<MyTvWeekData.MyTvWeekSection> sections, MyTvWeekFilter.FilterState filter) {
		List<MyTvWeekData.MyTvWeekSection> filteredData = new ArrayList<MyTvWeekData.MyTvWeekSection>();
		for (MyTvWeekData.MyTvWeekSection section : sections) {
			// A fresh section is built so the sections in mFullData are never changed.
			MyTvWeekData.MyTvWeekSection candidateSection = new MyTvWeekData.MyTvWeekSection();
			for (MyTvNowData.MyTvItem item : section.getItems()) {
				if (item.getHeader() != null && item.getHeader().getReason() != null) {
					MyTvNowData.MyTvItem.MyTvHeader.Reason reason = item.getHeader().getReason();
					switch (reason) {
						case BOOKED:
							if (filter.mExcludeBookings) {
								// Inside the switch, continue moves on to the next item and skips
								// addItem.
								continue;
							}
							break;
						case FOLLOWED:
							if (filter.mExcludeFollowed) {
								continue;
							}
							break;
						case TVROOM:
							if (filter.mExcludeTvRooms) {
								continue;
							}
							break;
						case RECOMMENDED:
							if (filter.mExcludeRecommendations) {
								continue;
							}
							break;
						default:
							Logger.w(TAG, "Unrecognised TV Week reason. Including");
							break;
					}
					Logger.d(TAG, item.getHeader().getReasonLabel() + ": " + reason);
				}

				candidateSection.addItem(item);
			}
			// The candidate's item list is checked for null as well as empty, since a section with
			// no added items may not have a list.
			if (candidateSection.getItems() != null && !candidateSection.getItems().isEmpty()) {
				candidateSection.setId(section.getId());
				candidateSection.setName(section.getName());
				filteredData.add(candidateSection);
			}
		}
		return filteredData;
	}

	private List<MyTvWeekData.MyTvWeekSection> filter(List<MyTvWeekData.MyTvWeekSection> sections) {
		// filter against a snapshot of the current filter state
		return filter(sections, new MyTvWeekFilter.FilterState(mFilter));
	}

	public MyTvWeekFilter getFilter() {
		return mFilter;
	}

	@Override
	public void onFilterChanged(MyTvWeekFilter filter) {
		dispatchMyTvWeekLoadedEvent(mFullData);
	}

	/**
	 * Scans the unfiltered data, so it returns true even when recommendations are currently
	 * filtered out, and false before the first load.
	 */
	public boolean isRecommendationsPresent() {
		for (MyTvWeekData.MyTvWeekSection section : mFullData) {
			for (MyTvNowData.MyTvItem item : section.getItems()) {
				if (item.getHeader() != null && item.getHeader().getReason() != null) {
					MyTvNowData.MyTvItem.MyTvHeader.Reason reason = item.getHeader().getReason();
					if (reason == MyTvNowData.MyTvItem.MyTvHeader.Reason.RECOMMENDED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Carries the filtered sections that dispatchMyTvWeekLoadedEvent builds.
	 */
	public static class MyTvWeekLoadedEvent {
		private List<MyTvWeekData.MyTvWeekSection> mSections;

		public MyTvWeekLoadedEvent(List<MyTvWeekData.MyTvWeekSection> sections) {
			mSections = sections;
		}

		public List<MyTvWeekData.MyTvWeekSection> getSections() {
			return mSections;
		}
	}
}
