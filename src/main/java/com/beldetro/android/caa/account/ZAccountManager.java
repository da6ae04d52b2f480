/*
 * Keeps the app's sync account in the Android AccountManager, but only in local-account mode. That
 * mode holds when the preferences report Google Play services as unavailable and the app has the
 * AUTHENTICATE_ACCOUNTS permission. Outside that mode, lookups return null, the existence checks
 * report true and the mutating methods do nothing. updateAccount first drops the temporary
 * placeholder account, then finds or creates the account named after the user and stores the user
 * as JSON. Each newly created account is registered with the sync authority from resources, with
 * automatic and periodic sync turned on.
 */
package com.beldetro.android.caa.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.gson.Gson;
import com.beldetro.android.caa.AppModule;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.user.connector.user.CurrentUser;
import com.beldetro.android.caa.utils.Logger;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ZAccountManager {
	private static final String TAG = ZAccountManager.class.getSimpleName();
	private static final String ACCOUNT_KEY_USER = "user";
	private static final String TEMPORARY_ACCOUNT_NAME = "A Beamly user";
	/**
	 * 12 hours converted to seconds is 43,200, the interval passed to addPeriodicSync.
	 */
	private static final int SYNC_FREQUENCY_IN_SECONDS = (int) TimeUnit.HOURS.toSeconds(12);

	private final Context mContext;
	private final AccountManager mAccountManager;
	private final AppPreferences mAppPreferences;

	@Inject
	public ZAccountManager(@AppModule.ForApplication Context context, AppPreferences appPreferences) {
		mContext = context;
		mAccountManager = AccountManager.get(mContext);
		mAppPreferences = appPreferences;
	}

	/**
	 * Scans every account of the app's type and matches the name ignoring case, so "Alice" finds
	 * "alice"; returns null when nothing matches or local mode is off.
	 */
	public Account getAccount(String username) {
		if (useLocalAccount()) {
			Logger.v(TAG, "getAccount(" + username + ")");

			for (Account account : getAccounts()) {
				if (account.name.equalsIgnoreCase(username)) {
					return account;
				}
			}
			return null;
		} else {
			return null;
		}
	}

	public boolean hasAccount(String username) {
		if (useLocalAccount()) {
			Logger.v(TAG, "hasAccount(" + username + ")");
			return getAccount(username) != null;
		} else {
			// With local accounts off, no device account is kept, so callers are told the account
			// exists.
			return true;
		}
	}

	public boolean hasAnyAccount() {
		// True when local mode is off, or when at least one account of the app's type exists.
		return !useLocalAccount() || getAccounts().length > 0;
	}

	private Account[] getAccounts() {
		String accountType = mContext.getResources().getString(R.string.sync_account_type);
		return mAccountManager.getAccountsByType(accountType);
	}

	public void updateAccount(CurrentUser user) {
		if (useLocalAccount()) {
			// Remove temporary account if it exists
			removeAccount(TEMPORARY_ACCOUNT_NAME);

			String username = user.getName();
			Account account = getAccount(username);
			if (account == null) {
				account = createAccount(username);
			}

			// Update beldetro account
			String userStr = new Gson().toJson(user);
			mAccountManager.setUserData(account, ACCOUNT_KEY_USER, userStr);
			Logger.v(TAG, "updateAccount(" + username + ")");
		}
	}

	/**
	 * Create a temporary account until one is added
	 */
	public Account createTemporaryAccount() {
		return createAccount(TEMPORARY_ACCOUNT_NAME);
	}

	public Account createAccount(String username) {
		Account account = null;
		if (useLocalAccount()) {
			Logger.v(TAG, "createAccount(" + username + ")");

			String accountType = getAccountType();
			account = new Account(username, accountType);
			// The account is added with no password and no initial user data; the sync settings
			// below apply to this account and the resource-defined authority.
			mAccountManager.addAccountExplicitly(account, null, null);

			String authority = getAuthority();
			// 1 marks the account as syncable for the authority, which automatic and periodic sync
			// rely on.
			ContentResolver.setIsSyncable(account, authority, 1);
			ContentResolver.setSyncAutomatically(account, authority, true);
			ContentResolver.addPeriodicSync(account, authority, new Bundle(), SYNC_FREQUENCY_IN_SECONDS);
		}
		// Null when local mode is off, since no account was created.
		return account;
	}

	public void removeAccount(String username) {
		if (useLocalAccount()) {
			Account account = getAccount(username);
			if (account != null) {
				mAccountManager.removeAccount(account, null, null);
				Logger.v(TAG, "removeAccount(" + username + ")");
			} else {
				Logger.v(TAG, "removeAccount(" + username + ") not necessary");
			}
		}
	}

	public String getAuthority() {
		return mContext.getResources().getString(R.string.sync_authority);
	}

	public String getAccountType() {
		return mContext.getResources().getString(R.string.sync_account_type);
	}

	private boolean canAuthenticateAccounts() {
		String permission = "android.permission.AUTHENTICATE_ACCOUNTS";
		int res = mContext.checkCallingOrSelfPermission(permission);
		return (res == PackageManager.PERMISSION_GRANTED);
	}

	/**
	 * Both checks must pass; having Play services available alone disables local accounts.
	 */
	public boolean useLocalAccount() {
		return !mAppPreferences.isGooglePlayServicesAvailable() && canAuthenticateAccounts();
	}

}
