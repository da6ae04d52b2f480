/*
 * Sends HTTP GET tracking requests in the background. Each URL in every list passed to execute has
 * its {cachebuster} placeholder replaced with a hex timestamp, gets a user-agent header, and is
 * sent through the client from RequestUtils. Failures are logged and skipped, and the task returns
 * no result.
 */
package com.beldetro.android.caa.ui.programme.live;

import com.beldetro.android.caa.utils.Logger;
import com.beldetro.android.caa.utils.comms.RequestUtils;

import java.util.List;

import misc.AsyncTask;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * Class to send out the zeetag impressions
 */
public class ZeetagTrackingTask extends AsyncTask<List<String>, Void, Void> {

	private static final String TAG = ZeetagTrackingTask.class.getSimpleName();
	private static final String CACHEBUSTER_PLACEHOLDER = "{cachebuster}";

	public ZeetagTrackingTask() {
		super(NETWORK_EXECUTOR_LO);
	}

	@Override
	protected Void doInBackground(List<String>... urlsToCall) {

		if (urlsToCall != null) {
			// Get the cachebuster string
			String cachebuster = Long.toHexString(System.currentTimeMillis());

			HttpClient httpClient = RequestUtils.getHttpClient();

			for (List<String> zeetagUrls : urlsToCall) {

				for (String url : zeetagUrls) {
					// Every occurrence is replaced; a URL without the placeholder is sent
					// unchanged.
					url = url.replace(CACHEBUSTER_PLACEHOLDER, cachebuster);
					Logger.d(TAG, "Making tracking call to " + url);
					HttpGet trackingGetRequest = new HttpGet(url);
					RequestUtils.addUserAgentHeader(trackingGetRequest);
					try {
						httpClient.execute(trackingGetRequest);
					} catch (Throwable t) {
						// Just carry on with the other calls if something
						// failed
						Logger.e(TAG,
								t.getMessage() != null ? t.getMessage()
										: "Unknown IO Error");
					}
				}
			}
		}

		return null;
	}

}
