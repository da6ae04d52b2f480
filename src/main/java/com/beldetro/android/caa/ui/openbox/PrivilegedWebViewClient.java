/*
 * Adds a login-status action on top of the managed link handling: a supported link whose host is
 * login-status makes the web view resend the current user status, and every other link goes to the
 * superclass unchanged. For login-status getOpenboxAction returns null, which handleUrlLoading
 * treats as not handled.
 */
package com.beldetro.android.caa.ui.openbox;

import android.content.Context;
import android.net.Uri;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.showtime.ShowtimeManager;
import com.beldetro.android.caa.user.CurrentUserManager;
import com.beldetro.android.caa.user.UserStatusChangedEvent;

public class PrivilegedWebViewClient extends ManagedWebViewClient {

	public PrivilegedWebViewClient(final PrivilegedWebView zeeWebView) {
		super(zeeWebView);
	}

	protected static final String ACTION_LOGIN_STATUS = "login-status";

	@Override
    protected Object getOpenboxAction(final Context context, final String linkURL, final Uri uri, final ShowtimeManager.OpenboxCallback openboxCallback) {
        Object action = null;

		if (!isProtocolSupported(uri)) {
			action = super.getOpenboxAction(context, linkURL, uri, openboxCallback);
        } else {

            final String host = uri.getHost();

			if (ACTION_LOGIN_STATUS.equals(host)) {
				loginStatus();
			} else {
				action = super.getOpenboxAction(context, linkURL, uri, openboxCallback);
            }
        }
		return action;
    }

	/**
	 * Calls the view's event handler directly, so the page is updated only when the status script
	 * differs from the last one sent.
	 */
	private void loginStatus() {
		CurrentUserManager currentUserManager = BeldetroApplication.get(CurrentUserManager.class);
		CurrentUserManager.UserStatus userStatus = currentUserManager.getUserStatus();
		// only report the status once it is known
		if (userStatus != CurrentUserManager.UserStatus.INITIALIZING) {
			((PrivilegedWebView)mWebView).onUserStatusChangedEvent(new UserStatusChangedEvent(userStatus));
		}
	}
}
