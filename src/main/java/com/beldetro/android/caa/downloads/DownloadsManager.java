/*
 * Loads downloads for a topic or an EPG episode and hands the results to registered listeners.
 * fetch decides from the id whether to reset and build a new URL. doFetch queues a tagged GET on
 * the shared Volley queue, and its callbacks update lastResult and isFetching before dispatching.
 * The last response is cached, so new listeners and some repeat fetches are answered without a
 * request. Categories whose type could not be parsed are removed before any listener sees the
 * response.
 */
package com.beldetro.android.caa.downloads;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.utils.comms.GsonZeeRequest;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import epg.EpgProgramme;

import javax.inject.Inject;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import misc.Listeners;

public class DownloadsManager {

	private static final String TAG = DownloadsManager.class.getSimpleName();
	
	@Inject VolleyRequestQueue mVolleyRequestQueue;
	@Inject ServiceUrls mServiceUrls;
	
	/**
	 * Id of the topic or episode that the cached state belongs to; it is null after reset, or when
	 * an episode id is not positive.
	 */
	private String lastDownloadsId;
	/**
	 * True from the moment a request is queued until a response or error arrives; refresh and
	 * dispose also clear it.
	 */
	private boolean isFetching;
	private DownloadsResponse lastResult;
	private String downloadsUrl;
	
	public static interface DownloadsListener {
		void onGotDownloads(DownloadsResponse result);
		void onNoDownloads();
		void onGetDownloadsNoInternetConnectionError();
		void onGetDownloadsError();
	}
	private Listeners<DownloadsListener> listeners = new Listeners<DownloadsListener>();
	
	@Inject
	public DownloadsManager() {
		// Injects its own fields through the application, so a manager created with new still gets
		// the queue and the URLs.
		BeldetroApplication.inject(this);
	}
	
	public boolean hasLoaded() {
		return lastResult != null;
	}
	
	/**
	 * A new listener gets the cached result at once: onGotDownloads if it has categories,
	 * onNoDownloads if the list is empty, and nothing if no result or no category list is cached
	 * yet.
	 */
	public void addListener(DownloadsListener listener) {
		listeners.add(listener, Listeners.REFTYPE_WEAK);
		if (lastResult != null && lastResult.getCategories() != null) {
			if (lastResult.getCategories().size() > 0) {
				listener.onGotDownloads(lastResult);
			} else {
				listener.onNoDownloads();
			}
		}
	}
	
	public void removeListener(DownloadsListener listener) {
		listeners.remove(listener);
	}
	
	/**
	 * A different topic id resets state and builds the topic URL; the same id keeps the URL but
	 * still requests again. With a null id the cached result is sent again, or, if none is
	 * running, a fetch starts on the current URL.
	 */
	public void fetch(String topicId) {
		if (topicId != null) {
			if (lastDownloadsId == null || !lastDownloadsId.equals(topicId)) {
				reset();
				lastDownloadsId = topicId;
				
				// If a topic ID was supplied, use the topic downloads request
				this.downloadsUrl = mServiceUrls.getTEETopicDownloadsUrl(topicId);
			}
			doFetch();
		} else {
			if (lastResult != null) {
				dispatchGetDownloadsSuccess(lastResult);
			} else if (!isFetching) {
				doFetch();
			}
		}
	}
	
	/**
	 * Compares the episode id as a string. Id 0 sets lastDownloadsId to null, so the next call
	 * with that programme finds it null and resets and requests again each time. A matching id
	 * reuses the cache, or starts a fetch if none is running; a null programme is ignored.
	 */
	public void fetch(EpgProgramme programme) {
		if(programme != null) {
			if (lastDownloadsId == null || !lastDownloadsId.equals(String.valueOf(programme.getEpisodeId()))) {
				reset();
				lastDownloadsId = programme.getEpisodeId() > 0 ? Integer.toString(programme.getEpisodeId()) : null;

				// If no topic Id was supplied, use the episode downloads request
				this.downloadsUrl = mServiceUrls.getTEEEpisodeDownloadsUrl(lastDownloadsId);
				if (programme.getSlug() != null) {
                    // The slug is appended as is, without URL encoding.
                    downloadsUrl += "&brand-name=" + programme.getSlug();
				}
				doFetch();
			}
			else {
				if (lastResult != null) {
					dispatchGetDownloadsSuccess(lastResult);
				} else if (!isFetching) {
					doFetch();
				}
			}
		}
	}

	/**
	 * Keeps the current id and URL, drops the cache and requests again even if a request was
	 * running, because stop cancels it first.
	 */
	public void refresh() {
		// Forget anything we might have been doing
		stop();
		isFetching = false;
		lastResult = null;
		
		doFetch();
	}
	
	public void stop() {
		mVolleyRequestQueue.cancelAll(TAG);
	}
	
	/**
	 * Clears the id, the cache and the URL so the next fetch must supply an id; listeners stay
	 * registered.
	 */
	public void reset() {
		stop();
		lastDownloadsId = null;
		lastResult = null;
		downloadsUrl = null;
	}
	
	public void dispose() {
		reset();
		isFetching = false;
		listeners.clear();
	}
	
	private void doFetch() {
		// Without a URL nothing is queued and no listener is called.
		if (downloadsUrl != null) {
			isFetching = true;
			GsonZeeRequest<DownloadsResponse> request = new GsonZeeRequest<DownloadsResponse>(TAG, Request.Priority.NORMAL, Request.Method.GET, downloadsUrl, DownloadsResponse.class, new Response.Listener<DownloadsResponse>() {

				@Override
				public void onResponse(DownloadsResponse response) {
					
					lastResult = response;
					isFetching = false;
					
					// Removes categories whose type deserialized to null, advancing i only when
					// nothing was removed; for types [Album, null, null, Song] it removes index 1
					// twice and leaves [Album, Song].
					int i = 0;
					while (response.getCategories() != null && i < response.getCategories().size()) {
						if (response.getCategories().get(i).getType() == null) {
							response.getCategories().remove(i);
						} else {
							i++;
						}
					}
					
					dispatchGetDownloadsSuccess(response);
				}
				
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// NoConnectionError gets its own callback; any other Volley error goes to
					// onGetDownloadsError.
					isFetching = false;
					if(error instanceof NoConnectionError)
						dispatchGetDownloadsNoInternetConnectionError();
					else
						dispatchGetDownloadsError();
				}
				
			});
			
			// Ensure we always get back out of the gson library a valid download category type
			// OR a null value. If we get null, we can just ignore that download category.
			request.registerGsonTypeAdapter(DownloadsCategory.Type.class, new DownloadCategoryTypeDeserializer());
						
			mVolleyRequestQueue.add(request);
		}
	}
	
	/**
	 * A null result, a null category list or an empty one is reported as onNoDownloads rather than
	 * success.
	 */
	private void dispatchGetDownloadsSuccess(final DownloadsResponse result) {
		if (result != null && result.getCategories() != null && result.getCategories().size() > 0) {
			listeners.dispatch(new Listeners.Event<DownloadsListener>() {
				@Override
				protected void dispatch(DownloadsListener listener) {
					listener.onGotDownloads(result);
				}
			});
		} else {
			listeners.dispatch(new Listeners.Event<DownloadsListener>() {
				@Override
				protected void dispatch(DownloadsListener listener) {
					listener.onNoDownloads();
				}
			});
		}
	}
	
	private void dispatchGetDownloadsNoInternetConnectionError() {
		listeners.dispatch(new Listeners.Event<DownloadsListener>() {
			@Override
			protected void dispatch(DownloadsListener listener) {
				listener.onGetDownloadsNoInternetConnectionError();
			}
		});
	}
	private void dispatchGetDownloadsError() {
		listeners.dispatch(new Listeners.Event<DownloadsListener>() {
			@Override
			protected void dispatch(DownloadsListener listener) {
				listener.onGetDownloadsError();
			}
		});
	}
}
