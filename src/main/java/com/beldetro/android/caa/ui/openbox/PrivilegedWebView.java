/*
 * Extends the managed web view for privileged Openbox pages: it reports the PRIVILEGED type, adds
 * a login-status flag to the superclass support mask, appends user id, identity and session
 * parameters to page URLs, and installs PrivilegedWebViewClient. While visible it listens on the
 * event bus for user status changes. Whenever the computed status script differs from the last one
 * sent, it runs that script in the page. init stores the status at construction, so an unchanged
 * status is never resent.
 */
package com.beldetro.android.caa.ui.openbox;

import android.content.Context;
import android.util.AttributeSet;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.openbox.Openbox;
import com.beldetro.android.caa.user.CurrentUserManager;
import com.beldetro.android.caa.user.UserStatusChangedEvent;
import com.beldetro.android.caa.user.connector.user.CurrentUser;
import com.beldetro.android.caa.utils.Logger;

import misc.Utils;

public class PrivilegedWebView extends ManagedWebView {

	private final static String TAG = PrivilegedWebView.class.getSimpleName();

	private Bus mBus;
	private String mLatestUserStatusChange;

	/**
	 * Combined with the superclass mask by bitwise OR in getSupportsBitMask.
	 */
	protected static final int SUPPORTS_LOGIN_STATUS = 262144;

	public PrivilegedWebView(final Context context) {
		super(context);
		init();
	}

	public PrivilegedWebView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PrivilegedWebView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mLatestUserStatusChange = buildUserStatusCall();

		mBus = BeldetroApplication.get(Bus.class);
	}

	@Override
	public Openbox.OpenboxType getOpenboxType() {
		return Openbox.OpenboxType.PRIVILEGED;
	}

	@Override
	protected int getSupportsBitMask() {
		return super.getSupportsBitMask() | SUPPORTS_LOGIN_STATUS;
	}

	@Override
	protected String getUrlEnrichmentParams() {
		// Yields the superclass parameters, an ampersand, beldetro-id=ID, then &z-identity and
		// &z-session only when those preferences are non-null; only the anonymous id is
		// URL-encoded.
		final StringBuilder sb = new StringBuilder();

		final String superParams = super.getUrlEnrichmentParams();
		if (superParams != null) {
			sb.append(superParams).append('&');
		}

		final CurrentUserManager currentUserManager = BeldetroApplication.get(CurrentUserManager.class);
		final AppPreferences appPreferences = BeldetroApplication.get(AppPreferences.class);

		// always send the user id, for logged in and anonymous users alike,
		// plus identity and session when known
		sb.append("beldetro-id=").append(getUserId(currentUserManager));

		String headerIdentity = appPreferences.getHeaderIdentity();
		if (headerIdentity != null) {
			sb.append("&z-identity=").append(headerIdentity);
		}

		String headerSessionId = appPreferences.getSessionId();
		if (headerSessionId != null) {
			sb.append("&z-session=").append(headerSessionId);
		}

		return sb.toString();
	}

	@Override
	public void tellOpenboxNowVisible(final boolean isNowVisible) {
		super.tellOpenboxNowVisible(isNowVisible);
		if (isNowVisible) {
			// we need to know when the user logs in/out if we are showing
			// or soon will be showing this Openbox
			mBus.register(this);
		} else {
			// we no longer need to monitor user status
			mBus.unregister(this);
		}
	}

	@Override
	public void destroy() {
		// Otto's unregister throws when the object is not registered, as when the view was never
		// made visible or is already hidden, so the error is logged and super.destroy still runs.
		try {
			mBus.unregister(this);
		} catch (final Exception e) {
			Logger.e(TAG, e.toString());
		}

		super.destroy();
	}

	@Override
	protected ZeeWebViewClient createWebViewClient() {
		return new PrivilegedWebViewClient(this);
	}

	@Subscribe
	public void onUserStatusChangedEvent(final UserStatusChangedEvent userStatusChangedEvent) {
		final String currentStatus = buildUserStatusCall();
		// only tell webkit our status if something has changed - include session id
		if (!currentStatus.equals(mLatestUserStatusChange)) {

			// A javascript: URL runs its script in the current page instead of navigating away.
			loadUrl(currentStatus);

			//update latest so we can refer to it if we get another login-status request
			mLatestUserStatusChange = currentStatus;

		}
	}

	private String buildUserStatusCall() {

		final CurrentUserManager currentUserManager = BeldetroApplication.get(CurrentUserManager.class);

		final CurrentUser currentUser = currentUserManager.getCurrentUser();

		String userId = getUserId(currentUserManager);

		boolean loggedInToFacebook = false;
		boolean loggedInToTwitter = false;

		if (currentUser != null) {
			loggedInToFacebook = currentUser.isConnectedToFacebookWithValidToken();
			loggedInToTwitter = currentUser.isConnectedToTwitterWithValidToken();
		}

		final AppPreferences appPreferences = BeldetroApplication.get(AppPreferences.class);

		String sessionId = appPreferences.getSessionId();

		// The script posts clientMessageJSON followed by a JSON object with user_id, twitter and
		// facebook flags and session_id to the page with target '*'. A null session id is
		// concatenated as the text null inside quotes, and a change in any field, the session id
		// included, triggers a resend.
		final String loginStatusJson = "javascript:void(postMessage('clientMessageJSON {" +
				quote("login-status") + ":{" +
					quote("user_id") + ":" + quote(userId) + ',' +
					quote("social_networks") + ":{" +
						quote("twitter") + ":" + Boolean.toString(loggedInToTwitter) + ',' +
						quote("facebook") + ":" + Boolean.toString(loggedInToFacebook) +
					"}," +
					quote("session_id") + ":" + quote(sessionId) +
				"}" +
			"}', '*'));";

		return loginStatusJson;
	}

	/**
	 * Adds double quotes around the value without escaping its contents.
	 */
	private static String quote(final String str) {
		return '\"' + str + '\"';
	}

	/**
	 * A logged-in user sends their own user id; otherwise the stored anonymous id is URL-encoded
	 * first.
	 */
	private static String getUserId(final CurrentUserManager currentUserManager) {
		String userId;
		if (currentUserManager.getCurrentUser() != null) {
			userId = currentUserManager.getCurrentUser().getUserId();
		} else {
			final AppPreferences appPreferences = BeldetroApplication.get(AppPreferences.class);
			userId = Utils.urlEncode(appPreferences.getAnonUid());
		}
		return userId;
	}
}
