package com.beldetro.android.caa.authentication;

import android.app.Activity;

import com.google.android.gms.plus.model.people.Person;
import com.beldetro.android.caa.authentication.callbacks.LoginGoogleCallback;
import com.beldetro.android.caa.authentication.callbacks.SigninExternalNetworkCallback;
import com.beldetro.android.caa.authentication.callbacks.ZGatewayCallback;
import com.beldetro.android.caa.authentication.model.LoginResponse;
import com.beldetro.android.caa.authentication.model.SignupResponse;
import com.beldetro.android.caa.authentication.model.ZGatewayError;
import com.beldetro.android.caa.externalnetworks.google.GoogleAccountController;
import com.beldetro.android.caa.user.connector.ConnectorManager;
import com.beldetro.android.caa.user.connector.user.CurrentUser;

import misc.Utils;

/**
 * Handles signin with external networks such as google
 * 
 */
class GoogleSigninHelper {

	/**
	 * These fields hold results from the latest Google connect, so signup and the getters can read
	 * them after the callbacks return.
	 */
	private GoogleAccountController mGoogleAccountController;
	private ZGatewayController mZGatewayManager;
	private String mAccountName;
	private String mServerCode;
	private Person mCurrentGooglePerson;
	
	GoogleSigninHelper(ZGatewayController zGatewayManager, GoogleAccountController googleAccountController) {
		mZGatewayManager = zGatewayManager;
		mGoogleAccountController = googleAccountController;
	}
	
	/**
	 * Will try to signin with google and will also get profile information from google. 
	 * In case there is no beldetro user connected to this google account, will try to 
	 * signup silently with google.<br>
	 * 
	 * <ul>
	 *   <li>In case signup failed with unacceptable display name, onSignupFailedWithUnacceptableDisplayName will be called</li>
	 *   <li>In case email of google account already exists in beldetro, onSignupFailedWithEmailUnavailable will be called with the type of the original account</li>
	 *   <li>In case of any other failure, onSigninFailed will be called.</li>
	 * </ul>
	 * 
	 * @param activity
	 * @param callback
	 */
	void signinWithGoogle(final Activity activity, final SigninExternalNetworkCallback callback) {
		loginWithGoogle(activity, new LoginGoogleCallback() {

			@Override
			public void onUpdateCurrentUserFailed() {
				callback.onSigninFailed();
			}

			@Override
			public void onSocialAuthFailed() {
				callback.onSocialAuthFailed();
			}
			
			@Override
			public void onLoginSuccess(boolean beldetroAccount) {
				// The beldetroAccount flag is ignored. false marks a login to an existing account,
				// while the expedited signup path reports true.
				callback.onSigninSuccess(false);
			}
			
			@Override
			public void onLoginFailed(ZGatewayError error) {
				switch (error.getProblemType()) {
					case LoginResponse.Error.NOT_FOUND: {
						// The signup reuses mServerCode, which was stored by the connect callback
						// before the gateway login that produced this error.
						signUpWithGoogleExpedited(callback);
						break;
					}
					default: callback.onSigninFailed();
				}
			}

			@Override
			public void onFailedWithNoInternetConnection() {
				callback.onFailedWithNoInternetConnection();
			}
		});
	}
	
	/**
	 * Will try to signin with google and will also get profile information from google. 
	 * 
	 * 
	 * @param activity
	 * @param callback in case the user is authenticated with google successful it will call onLoginSuccess. this method
	 * 					will not try to signup a google connected user to beldetro
	 */
	void loginWithGoogle(final Activity activity, final LoginGoogleCallback callback) {
		// The connectivity check comes first, so with no connection the Google controller is
		// neither reset nor connected.
		if(!Utils.isInternetConnectionAvailable()) {
			callback.onFailedWithNoInternetConnection();
			return;
		}
		
		mGoogleAccountController.reset();
		mGoogleAccountController.connect(new GoogleAccountController.GoogleConnectCallback() {
			
			@Override
			public void onGoogleConnectedWithNewPermissions(final String accountName, final String oneTimeServerAccessCode) {
				//Save the accountName and user's Person to be used for signup
				mCurrentGooglePerson = mGoogleAccountController.getCurrentPerson();
				mAccountName = accountName;
				// The server code is kept in a field because the expedited signup needs it after
				// this callback has returned.
				mServerCode = oneTimeServerAccessCode;
				
				mZGatewayManager.loginWithGoogle(mServerCode, new ZGatewayCallback<LoginResponse>() {

					// Success is reported only through the UpdateCurrentUserCallback below, after
					// the current user has loaded, so this response is ignored.
					@Override
					public void onResponse(LoginResponse response) {}

					@Override
					public void onError(ZGatewayError error) {
						switch (error.getProblemType()) {
						case ZGatewayError.NO_INTERNET_CONNECTION:
							callback.onFailedWithNoInternetConnection();
							break;
						default:
							callback.onLoginFailed(error);
						}
					}
				}, new ConnectorManager.UpdateCurrentUserCallback() {

					@Override
					public void onUpdateSuccess(CurrentUser currentUser) {
						// A null user counts as a failure. Each update failure logs out locally
						// before reporting, so a gateway login is not left behind without a loaded
						// user.
						if(currentUser == null) {
							mZGatewayManager.logoutLocally();
							callback.onUpdateCurrentUserFailed();
						} else {
							callback.onLoginSuccess(currentUser.isBeldetroAccount());
						}
					}
					
					@Override
					public void onUpdateNoInternetError() {
						mZGatewayManager.logoutLocally();
						callback.onFailedWithNoInternetConnection();
					}
					
					@Override
					public void onUpdateError() {
						mZGatewayManager.logoutLocally();
						callback.onUpdateCurrentUserFailed();
					}
				});
			}
			
			@Override
			public void onGoogleConnected() { }

			@Override
			public void onGoogleConnectError() {
				callback.onSocialAuthFailed();
			}
		});
	}
	
	private void signUpWithGoogleExpedited(final SigninExternalNetworkCallback callback) {
		// All other signup fields are null, so the account details come from the Google server
		// code alone.
		mZGatewayManager.signup(null, null, null, null, null, mServerCode, null,  null, null, new ZGatewayCallback<SignupResponse>() {
			@Override
			public void onResponse(SignupResponse response) {
				if (callback != null)
					callback.onSigninSuccess(true);
			}

			@Override
			public void onError(ZGatewayError error) {
				// 4102, 4103 and 4104 map to an existing account of type EMAIL, FACEBOOK and
				// GOOGLE respectively. Any other code reports a plain signin failure.
				switch( error.getProblemType() ){
					case SignupResponse.Error.UNACCEPTABLE_DISPLAYNAME:
						if (callback != null)
							callback.onSignupFailedWithUnacceptableDisplayName();
						break;
					case SignupResponse.Error.EMAIL_UNAVAILABLE_ORIGINAL_EMAIL:
						if (callback != null)
							callback.onSignupFailedWithEmailUnavailable(SigninExternalNetworkCallback.OriginalSignupAccountType.EMAIL);
						break;
					case SignupResponse.Error.EMAIL_UNAVAILABLE_ORIGINAL_FACEBOOK:
						if (callback != null)
							callback.onSignupFailedWithEmailUnavailable(SigninExternalNetworkCallback.OriginalSignupAccountType.FACEBOOK);
						break;
					case SignupResponse.Error.EMAIL_UNAVAILABLE_ORIGINAL_GOOGLE:
						if (callback != null)
							callback.onSignupFailedWithEmailUnavailable(SigninExternalNetworkCallback.OriginalSignupAccountType.GOOGLE);
						break;
					default: 
						if (callback != null)
							callback.onSigninFailed();
				}
			}
		});
	}
	
	/**
	 * Get the google+ user profile person
	 * @return returns null if the account not connected to google
	 */
	Person getCurrentGooglePerson() {
		return mCurrentGooglePerson;
	}
	
	/**
	 * Get the connected google user account email
	 * @return null if the account not connected to google
	 */
	String getEmail() {
		return mAccountName;
	}
	
	/**
	 * Clears the stored google person and account name.
	 */
	void reset() {
		// mServerCode is not cleared here. The next connect overwrites it.
		mCurrentGooglePerson = null;
		mAccountName = null;
	}
}
