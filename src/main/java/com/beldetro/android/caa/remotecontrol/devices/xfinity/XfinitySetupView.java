/*
 * Runs an embedded WebView login and turns its final redirect into a verified token through the
 * discovery listener. The listener constructor clears any stored access token and then loads
 * listener.getRequestTokenUrl(). The inner WebViewClient keeps pages on the configured login and
 * OAuth hosts inside the view, sends other URLs to an external activity, and intercepts the
 * callback URL. Verification runs in the background and writes the shared verified field; on
 * success it syncs cookies and calls callback.onComplete(), so setCallback must be called before
 * the redirect arrives, and on failure the login page is reloaded.
 */
package com.beldetro.android.caa.remotecontrol.devices.xfinity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppGlobals;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.remotecontrol.discovery.XfinityDiscoveryListener;
import com.beldetro.android.caa.ui.settings.remotecontrol.RemoteDiscoverySetupView;
import com.beldetro.android.caa.utils.Logger;

import misc.AsyncTask;

import tracking.easytracker.beldetro.EasyTracker;

public class XfinitySetupView extends RelativeLayout implements RemoteDiscoverySetupView {
	private XfinityDiscoveryListener listener;
	private RemoteDiscoverySetupViewCallback callback;
	private WebView webview;
	private View spinner;
	/**
	 * Set by the background verification and read afterwards in onPostExecute to choose between
	 * completing setup and retrying the login.
	 */
	private boolean verified;

	private AppGlobals appGlobals;

	public XfinitySetupView(XfinityDiscoveryListener listener, Context context) {
		super(context);
		this.listener = listener;
		appGlobals = BeldetroApplication.get(AppGlobals.class);

		// The stored token is cleared before the login page loads, so the previous session's token
		// is not kept while the user signs in again.
		BeldetroApplication.get(AppPreferences.class).setXfinityAccessToken(null); // Clear existing token

		init(context);
	}

	/**
	 * These framework constructors skip init, so no layout is inflated, no URL is loaded and the
	 * listener, webview and spinner fields stay null.
	 */
	public XfinitySetupView(Context context) {
		super(context);
	}

	public XfinitySetupView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XfinitySetupView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init(Context context) {

		// This will cause the cookies to sync
		CookieSyncManager.createInstance(BeldetroApplication.getInstance()).sync();

		inflate(context, R.layout.xfinity_login, this);

		webview = (WebView) findViewById(R.id.xfinity_login_webview);
		// Requests focus on press and release so the page can take key input; returning false
		// leaves the event to the WebView's own handling.
		webview.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_UP:
						if (!v.hasFocus())
							v.requestFocus();
						break;
				}
				return false;
			}
		});

		webview.setVerticalScrollBarEnabled(false);
		webview.setHorizontalScrollBarEnabled(false);
		// The client is set before loadUrl, so the very first redirect already passes through
		// shouldOverrideUrlLoading.
		webview.setWebViewClient(new XfinityWebViewClient());
		webview.getSettings().setJavaScriptEnabled(true);

		webview.loadUrl(listener.getRequestTokenUrl());

		spinner = findViewById(R.id.loading_spinner);
	}

	@Override
	public void setCallback(RemoteDiscoverySetupViewCallback callback) {
		this.callback = callback;
	}

	@Override
	public String getPageViewPath() {
		// Produces "/setup/remote/xfinity/login".
		return String.format("/setup/remote/%s/login", "xfinity");
	}

	private class XfinityWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Logger.d("Xfinity-WebView", "Redirect URL: " + url);

			if (verifyToken(url)) {
				// When users click I Accept this happens very quickly, and having
				// any url loads in there interrupts stuff!
				return true;
			} else if (url.startsWith(appGlobals.getXfinityLoginBaseUrl()) || url.startsWith(appGlobals.getXfinityOAuthBaseUrl())) {
				// This is an embedded webview so just show the url.
				if (url.contains("cima.ticket=")) {
					BeldetroApplication.get(EasyTracker.class).trackPageView(String.format("/setup/remote/%s/permissions", "xfinity"));
				}
			} else {

				// Redirect any external urls to the actual browser
				getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			}
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Logger.d("Xfinity-WebView", "Webview loading URL: " + url);
			super.onPageStarted(view, url, favicon);
			// Every page start hides the page behind the spinner; onPageFinished reverses this
			// only for URLs that are not the callback URL.
			webview.setVisibility(View.GONE);
			spinner.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			String callbackUrl = appGlobals.getXfinityCallbackUrl();
			// For the callback URL the spinner stays up while the background verification runs.
			if (!url.startsWith(callbackUrl)) {
				webview.setVisibility(View.VISIBLE);
				spinner.setVisibility(View.GONE);
			}
		}

		/**
		 * Returns true as soon as the URL starts with the callback URL, before the verification
		 * result is known. The "code" query parameter is passed on even when it is absent, in
		 * which case it is null.
		 */
		protected boolean verifyToken(String url) {
			boolean handled = false;
			String callbackUrl = appGlobals.getXfinityCallbackUrl();
			if (url.startsWith(callbackUrl)) {
				Uri redirectUri = Uri.parse(url);
				final String verifier = redirectUri.getQueryParameter("code");

				// TODO: Show spinner

				new AsyncTask<Void, Void, Void>(AsyncTask.NETWORK_EXECUTOR_HI) {
					@Override
					protected Void doInBackground(Void... unused) {
						verified = listener.verifyToken(verifier);
						return null;
					}

					@Override
					protected void onPostExecute(Void unused) {
						if (verified) {
							// This will cause the tokens to be committed to long term storage.
							// It must be run on the UI thread.
							CookieSyncManager.createInstance(BeldetroApplication.getInstance()).sync();

							callback.onComplete();
						} else {
							Toast.makeText(getContext(), R.string.xfinity_failed, Toast.LENGTH_LONG).show();
							// A failed verification restarts the whole login from the
							// request-token URL.
							webview.loadUrl(listener.getRequestTokenUrl());
						}
					}
				}.execute();
				handled = true;
			}
			return handled;
		}
	}
}
