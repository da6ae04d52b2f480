/*
 * Fetches JSON from a web service and keeps a local copy of it, serving results from that copy,
 * from the network or from both in an order picked by FetchMode. getAsync cancels the running task
 * and starts a BackedRequestTask, which resolves the mode in the background, parses cached text
 * with the inherited Gson builder and reports the outcome to the completion callback. Network
 * successes are written back through storeJsonInLocalCache on a separate StoreThread, and the
 * force-refresh mode starts a RefreshThenStoreThread that re-downloads the URL while the cached
 * result is returned. Subclasses supply the storage by implementing the two abstract cache hooks.
 */
package com.beldetro.android.caa.utils.comms;

import com.google.gson.JsonParseException;
import com.beldetro.android.caa.utils.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public abstract class BackedJsonFetcher<T> extends JsonRequest<T> {

	private static final String TAG = BackedJsonFetcher.class.getSimpleName();
	
	public enum FetchMode
	{
		/**
		 * Results are retrieved from local cache only. If a record is not found a 404 call will be returned via the callback.
		 */
		LOCAL_ONLY, 
		
		/**
		 * Results are fetched over HTTP only. The local cache will never be checked. 
		 */
		HTTP_ONLY, 
		
		/**
		 * The local cache is checked first for results. If no results are found the remote web service is then called. 
		 */
		LOCAL_THEN_HTTP,
		
		/**
		 * The local cache is checked first for results. If results are found the callback is invoked straight away, and the web service is called in a background thread, which updates the local cache with new data. 
		 */
		LOCAL_THEN_HTTP_FORCE_REFRESH,
		
		/**
		 * Results are fetched over HTTP first, and saved into the local cache. If this fails the cache is checked for result instead. 
		 */
		HTTP_THEN_LOCAL
	}
	
	/**
	 * Keeps the raw response text next to the parsed object, because the cache is written from
	 * getRawResult(), not from the parsed value.
	 */
	@Override
	protected ResponseParseMode getResponseParseMode() {
		return ResponseParseMode.RAW_AND_PARSED;
	}
		
	/**
	 * Returns null for a miss; the task treats null as "not cached". Both hooks run off the
	 * calling thread, from the task or from the helper threads.
	 */
	protected abstract String getJsonFromLocalCache(String key);	
	protected abstract void storeJsonInLocalCache(String key, String jsonText);

	
	public void getAsync(String key, String url, final java.lang.reflect.Type type, RequestCompleteCallback<T> completeCallback) {
		// Cancels first so that only the newest task is kept in currentTask and can deliver to a
		// callback.
		cancel();
		// Defaults to LOCAL_THEN_HTTP_FORCE_REFRESH with cache updates on, so a cached copy is
		// answered at once and refreshed in the background.
		currentTask = new BackedRequestTask(key, HttpMethod.GET, url, null, type, FetchMode.LOCAL_THEN_HTTP_FORCE_REFRESH, false, null, completeCallback); 
		currentTask.execute();
	}

	public void getAsync(String key, String url, final java.lang.reflect.Type type, FetchMode fetchMode, boolean dontUpdateLocalCache, RequestCompleteCallback<T> completeCallback) {
		cancel();
		currentTask = new BackedRequestTask(key, HttpMethod.GET, url, null, type, fetchMode, dontUpdateLocalCache, null, completeCallback); 
		currentTask.execute();
	}
			
	private class BackedRequestTask extends RequestTask {

		private final String key;
		private final FetchMode mode;
		private final boolean dontUpdateLocalCache;
		/**
		 * Set by cancel() and read by onPostExecute, so a cancelled task still finishes its work
		 * but never calls the completion callback.
		 */
		private boolean cancelled;
		
		public BackedRequestTask(String key, HttpMethod method, String url,
				List<Header> additionalRequestHeaders, java.lang.reflect.Type type, FetchMode mode, boolean dontUpdateLocalCache, RequestPostFetchCallback<T> postFetchCallback, RequestCompleteCallback<T> completeCallback) {
			super(method, url, additionalRequestHeaders, type, postFetchCallback, completeCallback);
			this.key = key;
			this.mode = mode;
			this.dontUpdateLocalCache = dontUpdateLocalCache;
		}

		public BackedRequestTask(String key, HttpMethod method, String url,
				List<Header> additionalRequestHeaders, String requestData, java.lang.reflect.Type type, FetchMode mode, boolean dontUpdateLocalCache, RequestPostFetchCallback<T> postFetchCallback, RequestCompleteCallback<T> completeCallback) {
			super(method, url, additionalRequestHeaders, requestData, type, postFetchCallback, completeCallback);
			this.key = key;
			this.mode = mode;
			this.dontUpdateLocalCache = dontUpdateLocalCache;
		}

		public BackedRequestTask(String key, HttpMethod method, String url,
				List<Header> additionalRequestHeaders, Object requestDataObj, java.lang.reflect.Type type, FetchMode mode, boolean dontUpdateLocalCache, RequestPostFetchCallback<T> postFetchCallback, RequestCompleteCallback<T> completeCallback) {
			super(method, url, additionalRequestHeaders, requestDataObj, type, postFetchCallback, completeCallback);
			this.key = key;
			this.mode = mode;
			this.dontUpdateLocalCache = dontUpdateLocalCache;
		}

		@Override
		protected ResponseData<T> doInBackground(Void... params) {
			// Names the worker thread after the callback, fetcher and task to make it identifiable
			// in logs and thread dumps.
			Thread.currentThread().setName(misc.Utils.generateThreadName(completeCallback, BackedJsonFetcher.this, this));

			ResponseData<T> responseData = null;
			
			switch (mode) {
			
			case LOCAL_ONLY:
				String json = getJsonFromLocalCache(key);
				if (json != null) {
					try {
						responseData = parseCachedJson(json);
					} catch (JsonParseException e) {
						Logger.e(TAG, "Unable to parse cached JSON from " + url);
						responseData = new ResponseData<T>(HttpStatus.SC_NOT_FOUND);
					}
				} else {
					responseData = new ResponseData<T>(HttpStatus.SC_NOT_FOUND);
				}
				break;
				
			case HTTP_ONLY:
				responseData = doFetch();
				break;
			
			case LOCAL_THEN_HTTP:
				json = getJsonFromLocalCache(key);
				if (json != null) {
					try {
						responseData =  parseCachedJson(json);
					} catch (JsonParseException e) {
						Logger.e(TAG, "Unable to parse cached JSON from " + url);
						responseData = doFetch();
					}
				} else {
					responseData = doFetch();
				}
				break;

			case LOCAL_THEN_HTTP_FORCE_REFRESH:
				json = getJsonFromLocalCache(key);
				if (json != null) {
					// The refresh thread starts before the cached text is parsed and runs on its
					// own, so the cache is updated even when this task returns the old copy. If
					// the cached text does not parse, doFetch also runs, giving a second download.
					new RefreshThenStoreThread(key, url).start();
					try {
						responseData = parseCachedJson(json);
					} catch (JsonParseException e) {
						Logger.e(TAG, "Unable to parse cached JSON from " + url);
						responseData = doFetch();
					}
				} else {
					responseData = doFetch();
				}
				
				// Returns directly; the result is the same as breaking out to the shared return
				// below.
				return responseData;
			
			case HTTP_THEN_LOCAL:
				// Calls fetch rather than doFetch, so the store honours dontUpdateLocalCache and
				// onPostFetch runs only once, after any cache fallback.
				responseData = fetch(method, url, additionalRequestHeaders, requestData, requestDataObj, type);
				
				if (responseData.success() && responseData.getRawResult() != null) {
					if (!dontUpdateLocalCache) {
						new StoreThread(key, responseData.getRawResult()).start();
					}
				} else {	
					// Falls back to the cache on any unsuccessful or empty response; if the cache
					// is missing or does not parse, the failed network response is kept and
					// reported.
					json = getJsonFromLocalCache(key);
					if (json != null) {
						try {
							responseData = parseCachedJson(json);
						} catch (JsonParseException e) {
							Logger.e(TAG, "Unable to parse cached JSON from " + url);
						}
					}
				}

				onPostFetch(responseData);
				break;						
			
			default:
				responseData = new ResponseData<T>(HttpStatus.SC_NOT_FOUND);
				break;
			}
			
			return responseData;
		}

		/**
		 * Builds a fresh Gson from the shared builder on each call and labels the result 200 with
		 * the cached text as its raw body; a JsonParseException goes to the caller, which picks
		 * the fallback.
		 */
		private ResponseData<T> parseCachedJson(String json) {
			T result = gsonb.create().fromJson(json, type);				
			return new ResponseData<T>(HttpStatus.SC_OK, result, json, null, null);			
		}
		
		private ResponseData<T> doFetch() {
			ResponseData<T> responseData = fetch(method, url, additionalRequestHeaders, requestData, requestDataObj, type);
			
			// In force-refresh mode the result is stored even when dontUpdateLocalCache is true;
			// in other modes the flag decides. Only successful responses with a non-null body are
			// written.
			if (mode == FetchMode.LOCAL_THEN_HTTP_FORCE_REFRESH || !dontUpdateLocalCache) {
				if (responseData.success() && responseData.getRawResult() != null) {
					new StoreThread(key, responseData.getRawResult()).start();
				}
			}
			
			onPostFetch(responseData);
			
			return responseData;
		}
		
		/**
		 * Exceptions from the post-fetch callback are logged and swallowed so they cannot abort
		 * the background fetch.
		 */
		@Override
		protected void onPostFetch(ResponseData<T> responseData) {
			if (postFetchCallback != null) {
				try {
					postFetchCallback.onPostFetch(responseData);
				} catch (Exception ex) {
					Logger.e(TAG, "Error in post fetch callback", ex);
				}
			}
		}

		/**
		 * Runs after the background work. Statuses 1 to 299 count as success, so 204 goes to
		 * onSuccess, while 404 or 0 go to onError with the raw body.
		 */
		@Override
		protected void onPostExecute(ResponseData<T> response) {
			if (completeCallback != null && !cancelled) {
				if (response.getStatusCode() > 0 && response.getStatusCode() < 300) {
					completeCallback.onSuccess(response.getStatusCode(), response.getResult());
				} else if (response.getStatusCode() == -22) {
					// no internet connection
					completeCallback.onNoInternetConnectionError();
				} else {
					completeCallback.onError(response.getStatusCode(), response.getRawResult());						
				}
			}
			// Clears the slot whatever the outcome, so the next cancel() has no finished task to
			// act on.
			currentTask = null;
		}
		
		@Override
		public void cancel() {
			// The guard turns repeated calls into no-ops.
			if (!cancelled) {
				cancel(true);
				cancelled = true;
			}
		}
		
	};

	/**
	 * Downloads the URL again with a plain GET and overwrites the cached entry; it ignores the
	 * task's extra headers and request body, and does nothing without a connection.
	 */
	private class RefreshThenStoreThread extends Thread {

		private final String key; 
		private final String url;
		
        public RefreshThenStoreThread(String key, String url) {
        	super();
            this.key = key;
            this.url = url;

        }
        
        @Override
    	public void run() {
    		Thread.currentThread().setName(misc.Utils.generateThreadName(null, BackedJsonFetcher.this, this));

    		try {
    			if (misc.Utils.isInternetConnectionAvailable()) {
	                String json = getJsonFromUrl(url);
	                
	                if (json != null) {
	                	storeJsonInLocalCache(key, json);
	                }
    			}
            } catch (Exception ex) {
                Logger.e(TAG, "Error in RefreshThenStoreThread - key:" + key + ", url:" + url, ex);
            }
    	}

		/**
		 * Returns the body only for status 200; any other status, including other 2xx codes, gives
		 * null, and only codes of 300 or more are logged.
		 */
		private String getJsonFromUrl(String url) {
			HttpClient client = null;
			HttpResponse response = null;
			String json = null;
			
			try {
				client = RequestUtils.getHttpClient();
				
				HttpGet httpRequest = new HttpGet(url);
				
				// The custom timeouts are applied only when at least one of them is non-zero.
				if (connectionTimeout != 0 || socketTimeout != 0) {
					RequestUtils.setRequestCustomTimeouts(httpRequest, connectionTimeout, socketTimeout);
				}
				
				RequestUtils.addHeaders(httpRequest, "application/json");

				response = client.execute(httpRequest);
				int statusCode = response.getStatusLine().getStatusCode();
				
				switch (statusCode) {
				case HttpStatus.SC_OK:
					BufferedReader reader = new BufferedReader(RequestUtils.getContentStreamReader(response));
					StringBuilder sb = new StringBuilder();
					String line;
					// readLine drops line breaks, so multi-line JSON is stored as one joined line,
					// which still parses because JSON ignores whitespace between tokens.
					while ((line = reader.readLine()) != null) {
						sb.append(line);
					}
					
					json = sb.toString();
					break;				
					
				default:
					if (statusCode >= 300) {
						Logger.e(TAG, "Network error:" + statusCode + " for:" + url);
					}
				}
				
			} catch (ClientProtocolException e) {
				Logger.e(TAG, e.getMessage());
				return null;
			} catch (IllegalArgumentException ie) {
				Logger.e(TAG, ie.getMessage());
				return null;
			} catch (IOException ioe) {
				Logger.e(TAG, "" + (ioe.getMessage() != null ? ioe.getMessage() : "Unknown IO Error"));
				return null;
			}
			finally {
				// Consuming the entity releases the connection's resources even when the body was
				// not read or an exception was thrown.
				if (response != null && response.getEntity() != null) {
					try {
						response.getEntity().consumeContent();
					} catch (IOException e) {
						
					}
				}			
			}
			
			return json;			
		}        
    }
	
	/**
	 * Writes the cache off the task thread so delivery of the result does not wait on storage;
	 * failures are only logged.
	 */
	private class StoreThread extends Thread {

		private final String key; 
		private final String json;
		
        public StoreThread(String key, String json) {
        	super();
            this.key = key;
            this.json = json;

        }
        
        @Override
    	public void run() {
    		Thread.currentThread().setName(misc.Utils.generateThreadName(null, BackedJsonFetcher.this, this));

    		try {
    			storeJsonInLocalCache(key, json);
            } catch (Exception ex) {
                Logger.e(TAG, "Error in StoreThread", ex);
            }
    	}
    }	
}
