/*
 * Drives the app's account lifecycle against the gateway service: signup, login by password or by
 * Facebook, Google or Twitter, linking and unlinking those networks, profile update, availability
 * checks, password reset, Facebook token refresh, logout and account deletion. Most calls go
 * through a ZGatewayApi built from the same URLs and Volley queue, but silent login posts directly
 * to the queue and blocks on a future. Every successful login or signup passes through the onLogin
 * helpers, which store the access token, user id and account flag before
 * CurrentUserManager.onLogin runs, and the caller's callback waits for that to finish. Logout and
 * deletion clear local state first, then call the server, then sign out of Facebook before
 * reporting. Most public methods wrap the caller's callback and check it for null, so callers may
 * pass null.
 */
package com.beldetro.android.caa.authentication;

import android.text.TextUtils;
import android.text.format.DateFormat;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.squareup.otto.Bus;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.authentication.callbacks.OnLogoutCallback;
import com.beldetro.android.caa.authentication.callbacks.ZGatewayCallback;
import com.beldetro.android.caa.authentication.model.AvailableRequest;
import com.beldetro.android.caa.authentication.model.AvailableResponse;
import com.beldetro.android.caa.authentication.model.ConnectRequest;
import com.beldetro.android.caa.authentication.model.ConnectResponse;
import com.beldetro.android.caa.authentication.model.DeleteResponse;
import com.beldetro.android.caa.authentication.model.DisconnectRequest;
import com.beldetro.android.caa.authentication.model.DisconnectResponse;
import com.beldetro.android.caa.authentication.model.LoginRequest;
import com.beldetro.android.caa.authentication.model.LoginResponse;
import com.beldetro.android.caa.authentication.model.LogoutResponse;
import com.beldetro.android.caa.authentication.model.Origin;
import com.beldetro.android.caa.authentication.model.RefreshRequest;
import com.beldetro.android.caa.authentication.model.RefreshResponse;
import com.beldetro.android.caa.authentication.model.ResetRequest;
import com.beldetro.android.caa.authentication.model.ResetResponse;
import com.beldetro.android.caa.authentication.model.SignupRequest;
import com.beldetro.android.caa.authentication.model.SignupResponse;
import com.beldetro.android.caa.authentication.model.UpdateRequest;
import com.beldetro.android.caa.authentication.model.UpdateResponse;
import com.beldetro.android.caa.authentication.model.ZGatewayError;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.events.user.LogoutEvent;
import com.beldetro.android.caa.externalnetworks.ExternalNetwork;
import com.beldetro.android.caa.externalnetworks.facebook.FacebookAccountController;
import com.beldetro.android.caa.user.CurrentUserManager;
import com.beldetro.android.caa.user.connector.ConnectorManager;
import com.beldetro.android.caa.utils.Logger;
import com.beldetro.android.caa.utils.LoginChecker;
import com.beldetro.android.caa.utils.comms.GsonZeeRequest;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import epg.Epg;

import java.util.Calendar;
import java.util.concurrent.ExecutionException;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;

import misc.Utils;

import tracking.easytracker.beldetro.EasyTracker;

/**
 * Package-private controller that turns caller intents into gateway requests and applies the side
 * effects of each reply (preferences, current user, connector state, tracking) before handing the
 * reply back.
 */
class ZGatewayController {

	public static final String TAG = ZGatewayController.class.getSimpleName();

    /**
     * Shared with mZgatewayApi, which gets it in the constructor; this class uses it directly only
     * for the blocking silent login request.
     */
    private final VolleyRequestQueue mVolleyRequestQueue;
    /**
     * Sends every asynchronous gateway request; built here rather than injected, so it always uses
     * the same ServiceUrls and queue as this controller.
     */
    private ZGatewayApi mZgatewayApi;
    private FacebookAccountController mFacebookAccountController;
    /**
     * Receives a LogoutEvent each time logoutLocally runs.
     */
    private Bus mBus;
	/**
	 * Told about each successful network connection and disconnection so the linked-network state
	 * can follow the server.
	 */
	private ConnectorManager mConnectorManager;
	private final ServiceUrls mServiceUrls;
	private CurrentUserManager currentUserManager;
	private EasyTracker easyTracker;
	private AppPreferences appPreferences;

	/**
	 * Only stores its collaborators and creates the ZGatewayApi; no request is sent until a method
	 * is called.
	 */
	ZGatewayController(FacebookAccountController accountController, VolleyRequestQueue volleyRequestQueue,
            CurrentUserManager currentUserManager, ConnectorManager connectorManager,
            EasyTracker easyTracker, AppPreferences appPreferences, Bus bus, ServiceUrls serviceUrls) {
		mFacebookAccountController = accountController;
		mZgatewayApi = new ZGatewayApi(serviceUrls, volleyRequestQueue);
		mVolleyRequestQueue = volleyRequestQueue;
		mBus = bus;
		this.currentUserManager = currentUserManager;
		mConnectorManager = connectorManager;
        this.easyTracker = easyTracker;
		this.appPreferences = appPreferences;
		mServiceUrls = serviceUrls;
	}

	/**
	 * The token and secret are written to preferences only after the server accepts the link, and
	 * by then connect has already notified ConnectorManager, because connect calls onConnection
	 * before this wrapper's onResponse.
	 */
	void connectToTwitter(final String twitterToken, final String twitterTokenSecret, 
			final ZGatewayCallback<ConnectResponse> callback, 
			ConnectorManager.UpdateCurrentUserCallback userUpdateCallback) {
		ConnectRequest data = ConnectRequest.createConnectToTwitter(twitterToken, twitterTokenSecret);
		connect(ExternalNetwork.TWITTER, data, new ZGatewayCallback<ConnectResponse>() {
			@Override
			public void onResponse(ConnectResponse response) {
				BeldetroApplication.get(AppPreferences.class).setTwitterTokenAndSecret(twitterToken, twitterTokenSecret);
				if (callback != null) {
					callback.onResponse(response);
				}
			}

			@Override
			public void onError(ZGatewayError error) {
				if (callback != null) {
					callback.onError(error);
				}
			}
		}, userUpdateCallback);
	}

	void connectToFacebook(
			final ZGatewayCallback<ConnectResponse> callback,
			ConnectorManager.UpdateCurrentUserCallback userUpdateCallback) {
		// The token is whatever the Facebook controller holds at call time; this method does not
		// fetch or refresh it.
		ConnectRequest data = ConnectRequest.createConnectToFacebook(mFacebookAccountController.getToken());
		connect(ExternalNetwork.FACEBOOK, data, new ZGatewayCallback<ConnectResponse>() {
			@Override
			public void onResponse(ConnectResponse response) {
				if (callback != null) {
					callback.onResponse(response);
				}
			}

			@Override
			public void onError(ZGatewayError error) {
				if (callback != null) {
					callback.onError(error);
				}
			}
		}, userUpdateCallback);
	}
	
	void connectToGoogle(String googleCode, final ZGatewayCallback<ConnectResponse> callback, 
			ConnectorManager.UpdateCurrentUserCallback userUpdateCallback) {
        ConnectRequest data = ConnectRequest.createConnectToGoogle(googleCode);
		connect(ExternalNetwork.GOOGLE, data, new ZGatewayCallback<ConnectResponse>() {
			@Override
			public void onResponse(ConnectResponse response) {
				if (callback != null) {
					callback.onResponse(response);
				}
			}

			@Override
			public void onError(ZGatewayError error) {
				if (callback != null) {
					callback.onError(error);
				}
			}
		}, userUpdateCallback);
	}

    /**
     * On success the legacy-upgrade flag is cleared before the caller hears back; on error it is
     * left as it was.
     */
    void update(UpdateRequest requestData, final ZGatewayCallback<UpdateResponse> callback) {
        mZgatewayApi.update(requestData, new ZGatewayCallback<UpdateResponse>() {
			@Override
			public void onResponse(UpdateResponse response) {
				BeldetroApplication.get(LoginChecker.class).setUpgradingLegacyUserToFalse();
				if (callback != null) {
					callback.onResponse(response);
				}
			}

			@Override
			public void onError(ZGatewayError error) {
				if (callback != null) {
					callback.onError(error);
				}
			}
		});
    }

    void available(AvailableRequest requestData, final ZGatewayCallback<AvailableResponse> callback) {
        mZgatewayApi.available(requestData, new ZGatewayCallback<AvailableResponse>() {
			@Override
			public void onResponse(AvailableResponse response) {
				if (callback != null) {
					callback.onResponse(response);
				}
			}

			@Override
			public void onError(ZGatewayError error) {
				if (callback != null) {
					callback.onError(error);
				}
			}
		});
    }

    void deleteAccount(final ZGatewayCallback<DeleteResponse> callback) {
		// The token is read before logoutLocally resets local state, so the delete request carries
		// the value that was in effect before the local logout.
		final String zeeAccessToken = AuthenticationFacade.getAccessToken();
		// Local logout happens before the server replies, so the device is signed out even if the
		// delete then fails; the error path does not restore anything.
		logoutLocally();
        mZgatewayApi.delete(zeeAccessToken, new ZGatewayCallback<DeleteResponse>() {

            @Override
            public void onResponse(DeleteResponse response) {
                // The caller gets the delete response only after the Facebook logout finishes, and
                // logoutFromExternalNetworks reports finished whether that logout succeeded or
                // not.
                logoutFromExternalNetworks(new OnLogoutCallback() {
                    @Override
                    public void onFinished() {
                        if (callback != null) {
                            callback.onResponse(response);
                        }
                    }
                });
            }

            @Override
            public void onError(ZGatewayError error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

	/**
	 * Builds the full SignupRequest, attaches any social credentials supplied, stores those
	 * credentials locally, then sends it; the caller is answered only after the local login steps
	 * have run.
	 */
	void signup(String username, String email, String displayName, String password, Calendar dateOfBirth,
                String googleCode, String facebookToken, String twitterToken, String twitterSecret,
                final ZGatewayCallback<SignupResponse> callback) {
		SignupRequest data = new SignupRequest();
		data.setUsername(username);
		data.setEmailAddress(email);
		data.setDisplayName(displayName);
		data.setPassword(password);
		data.setOrigin(createOrigin());
		data.setTimezone(appPreferences.getTimeZoneCode());
		// Must come after setOrigin, because the signature reads the domain back from the origin
		// that was just set on the request.
		data.setSignature(getSignature(data.getUsername(), data.getOrigin().getDomain()));
		// A non-null Calendar becomes year-month-day with zero padding, so month 3 and day 5 come
		// out as 03 and 05; a null date of birth is sent as null.
		data.setDateOfBirth(dateOfBirth != null ? DateFormat.format("yyyy-MM-dd", dateOfBirth).toString() : null);
		data.setGender("male");
		
		// TextUtils.isEmpty is true for both null and an empty string, so either skips the Google
		// credential.
		if (!TextUtils.isEmpty(googleCode)) {
			data.addGoogle(googleCode);
		}
		
		// The Facebook token is saved in the controller before the request is sent, so it stays
		// saved even if signup fails.
		if (!TextUtils.isEmpty(facebookToken)) {
			data.addFacebook(facebookToken);
			mFacebookAccountController.setToken(facebookToken);
		}
		
		// Twitter needs both values; if either is null or empty, neither is sent nor saved.
		if (!TextUtils.isEmpty(twitterToken) && !TextUtils.isEmpty(twitterSecret)) {
			data.addTwitter(twitterToken, twitterSecret);
			appPreferences.setTwitterTokenAndSecret(twitterToken, twitterSecret);
		}
		
		mZgatewayApi.signup(data, new ZGatewayCallback<SignupResponse>() {
			@Override
			public void onResponse(final SignupResponse response) {
				// onLogin stores the token, uid and account flag first, then
				// CurrentUserManager.onLogin runs, and the caller's callback fires only from its
				// onFinished.
				if (response != null && onLogin(response)) {
					currentUserManager.onLogin(mServiceUrls.getConnectorUrl(), new CurrentUserManager.OnLoginCallback() {
						@Override
						public void onFinished() {
							if (callback != null) {
								callback.onResponse(response);
							}
						}
					});
				}
			}

			@Override
			public void onError(ZGatewayError error) {
				if (callback != null) {
					callback.onError(error);
				}
			}
		});
	}

	/**
	 * Common path for every login variant; externalNetwork and userUpdateCallback are null for
	 * password logins and name the network for social logins.
	 */
	private void login(LoginRequest data, final ZGatewayCallback<LoginResponse> callback, 
			final ExternalNetwork externalNetwork, final ConnectorManager.UpdateCurrentUserCallback userUpdateCallback) {
        mZgatewayApi.login(data, new ZGatewayCallback<LoginResponse>() {
            @Override
            public void onResponse(final LoginResponse response) {
                // If the reply has no links or an empty social link, onLogin stores nothing and
                // returns false, so the caller gets a ZGatewayError with code -1 instead of the
                // response and CurrentUserManager is never called.
                if (!onLogin(response)) {
                    if (callback != null) {
                        callback.onError(new ZGatewayError(-1, "Invalid login response"));
                    }
                    return;
                }
                currentUserManager.onLogin(mServiceUrls.getConnectorUrl(), new CurrentUserManager.OnLoginCallback() {
					@Override
					public void onFinished() {
						if (callback != null) {
                            callback.onResponse(response);
                        }
                        // ConnectorManager is told only for social logins, and only after the
                        // caller's callback has run.
                        if (externalNetwork != null) {
                            mConnectorManager.onConnection(externalNetwork, userUpdateCallback);
                        }
					}
				});
            }

            @Override
            public void onError(ZGatewayError error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * Same order as deleteAccount: capture the token, log out locally, then ask the server, also
     * sending the GCM registration id from preferences.
     */
    void logout(final ZGatewayCallback<LogoutResponse> callback) {
		final String zeeAccessToken = AuthenticationFacade.getAccessToken();
		logoutLocally();
        mZgatewayApi.logout(zeeAccessToken, appPreferences.getGcmRegistrationId(), new ZGatewayCallback<LogoutResponse>() {
            @Override
            public void onResponse(LogoutResponse response) {
                logoutFromExternalNetworks(new OnLogoutCallback() {
					@Override
					public void onFinished() {
						if (callback != null) {
		                    callback.onResponse(response);
		                }
		             }
                });
            }

            @Override
            public void onError(ZGatewayError error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

	/**
	 * The callback goes straight to the API without a wrapper, so nothing local changes on success
	 * or error.
	 */
	void resetPassword(String username, String email, final ZGatewayCallback<ResetResponse> callback) {
		ResetRequest data = new ResetRequest(username, email);
		mZgatewayApi.resetPassword(data, callback);
    }

    /**
     * Differs from loginWithUsername only in the factory that builds the request; neither names a
     * network, so ConnectorManager is not notified.
     */
    void loginWithEmail(String identity, String password, final ZGatewayCallback<LoginResponse> callback) {
        LoginRequest data = LoginRequest.createLoginRequestWithEmailAuth(createOrigin(),
                appPreferences.getTimeZoneCode(), identity, password);
        login(data, callback, null, null);
    }

    void loginWithUsername(String identity, String password, final ZGatewayCallback<LoginResponse> callback) {
        LoginRequest data = LoginRequest.createLoginRequestWithUsernameAuth(createOrigin(),
                appPreferences.getTimeZoneCode(), identity, password);
        login(data, callback, null, null);
    }

    void loginWithFacebook(final ZGatewayCallback<LoginResponse> callback,
                           ConnectorManager.UpdateCurrentUserCallback userUpdateCallback) {
        LoginRequest data = LoginRequest.createLoginRequestWithFacebookAuth(createOrigin(),
                appPreferences.getTimeZoneCode(), mFacebookAccountController.getToken());

        // This wrapper only forwards; the connector notification for Facebook happens inside login
        // after this wrapper's onResponse returns.
        login(data, new ZGatewayCallback<LoginResponse>() {
            @Override
            public void onResponse(LoginResponse response) {
                if (callback != null) {
                    callback.onResponse(response);
                }
            }

            @Override
            public void onError(ZGatewayError error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        }, ExternalNetwork.FACEBOOK, userUpdateCallback);
    }

    /**
     * The Google code is sent as given; nothing is stored locally apart from what onLogin saves.
     */
    void loginWithGoogle(String code, final ZGatewayCallback<LoginResponse> callback,
    					 ConnectorManager.UpdateCurrentUserCallback userUpdateCallback) {
        LoginRequest data = LoginRequest.createLoginRequestWithGoogleAuth(createOrigin(),
                appPreferences.getTimeZoneCode(), code);
        login(data, new ZGatewayCallback<LoginResponse>() {
            @Override
            public void onResponse(LoginResponse response) {
                if (callback != null) {
                    callback.onResponse(response);
                }
            }

            @Override
            public void onError(ZGatewayError error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        }, ExternalNetwork.GOOGLE, userUpdateCallback);
    }

    void loginWithTwitter(final String twitterToken, final String twitterSecret, 
            final ZGatewayCallback<LoginResponse> callback, ConnectorManager.UpdateCurrentUserCallback userUpdateCallback) {
        LoginRequest data = LoginRequest.createLoginRequestWithTwitterAuth(createOrigin(),
                appPreferences.getTimeZoneCode(), twitterToken, twitterSecret);
        login(data, new ZGatewayCallback<LoginResponse>() {
            @Override
            public void onResponse(LoginResponse response) {
            	// Runs before ConnectorManager.onConnection, because login calls the caller's
            	// callback first, so the Twitter credentials are already saved when the connector
            	// is told.
            	BeldetroApplication.get(AppPreferences.class).setTwitterTokenAndSecret(twitterToken, twitterSecret);
		        if (callback != null) {
		        	callback.onResponse(response);
		        }
            }

            @Override
            public void onError(ZGatewayError error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        }, ExternalNetwork.TWITTER, userUpdateCallback);
    }

	/**
	 * Returns false without sending anything or tracking an event when there is no Facebook token;
	 * otherwise it blocks in silentLogin and records a tracking event marked success or fail with
	 * the silent origin.
	 */
	boolean silentLoginWithFacebook() {
		String token = mFacebookAccountController.getToken();
		boolean success = false;
		if (token != null) {
			LoginRequest request = LoginRequest.createLoginRequestWithFacebookAuth(createOrigin(),
                    appPreferences.getTimeZoneCode(), token);
			success = silentLogin(request);
			easyTracker.trackEvent(EasyTracker.GaEvent.AUTHENTICATION_LOGIN,
                    easyTracker.getGaAuthMap(
					EasyTracker.GAauthMethod.FACEBOOK,
					success ? EasyTracker.GAauthStatus.SUCCESS : EasyTracker.GAauthStatus.FAIL,
					EasyTracker.GAauthFrom.SILENT
			));
		}
		return success;
	}

	/**
	 * Reads the stored Twitter credentials that connectToTwitter, loginWithTwitter and signup save
	 * after use.
	 */
	boolean silentLoginWithTwitter() {
		String token = BeldetroApplication.get(AppPreferences.class).getTwitterToken();
		String secret = BeldetroApplication.get(AppPreferences.class).getTwitterSecret();
		boolean success = false;
		// Both values must be present; if either is null, no request is made and no event is
		// tracked.
		if (token != null && secret != null) {
			LoginRequest request = LoginRequest.createLoginRequestWithTwitterAuth(createOrigin(),
                    appPreferences.getTimeZoneCode(), token, secret);
			success = silentLogin(request);
			easyTracker.trackEvent(EasyTracker.GaEvent.AUTHENTICATION_LOGIN,
                    easyTracker.getGaAuthMap(
					EasyTracker.GAauthMethod.TWITTER,
					success ? EasyTracker.GAauthStatus.SUCCESS : EasyTracker.GAauthStatus.FAIL,
					EasyTracker.GAauthFrom.SILENT
			));
		}
		return success;
	}

	/**
	 * Sends the unlink request only when the current user, its social networks and a Facebook
	 * entry all exist; otherwise the caller gets a -1 error and nothing is sent.
	 */
	void disconnectFromFacebook(final ZGatewayCallback<DisconnectResponse> callback, ExternalNetworkLogoutTask externalNetworkLogoutTask) {
        if (currentUserManager.getCurrentUser() != null && currentUserManager.getCurrentUser().getSocialNetworks() != null
                && currentUserManager.getCurrentUser().getSocialNetworks().getFacebook() != null) {
        	DisconnectRequest data = DisconnectRequest.createDisconnectFromFacebook();
            disconnect(ExternalNetwork.FACEBOOK, data, callback, externalNetworkLogoutTask);
        } else {
            if (callback != null) {
                callback.onError(new ZGatewayError(-1, "Could not find facebook id"));
            }
        }

    }

    /**
     * Same guard as Facebook, checked against the Google entry of the current user.
     */
    void disconnectFromGoogle(final ZGatewayCallback<DisconnectResponse> callback, ExternalNetworkLogoutTask externalNetworkLogoutTask) {
        if (currentUserManager.getCurrentUser() != null && currentUserManager.getCurrentUser().getSocialNetworks() != null
        		&& currentUserManager.getCurrentUser().getSocialNetworks().getGoogle() != null) {
            DisconnectRequest data = DisconnectRequest.createDisconnectFromGoogle();
            disconnect(ExternalNetwork.GOOGLE, data, callback, externalNetworkLogoutTask);
        } else {
            if (callback != null) {
                callback.onError(new ZGatewayError(-1, "Could not find google id"));
            }
        }
    }

    /**
     * Same guard, checked against the Twitter entry of the current user.
     */
    void disconnectFromTwitter(final ZGatewayCallback<DisconnectResponse> callback, ExternalNetworkLogoutTask externalNetworkLogoutTask) {

        if (currentUserManager.getCurrentUser() != null && currentUserManager.getCurrentUser().getSocialNetworks() != null
				&& currentUserManager.getCurrentUser().getSocialNetworks().getTwitter() != null) {
            DisconnectRequest data = DisconnectRequest.createDisconnectFromTwitter();
            disconnect(ExternalNetwork.TWITTER, data, callback, externalNetworkLogoutTask);
        } else {
            if (callback != null) {
                callback.onError(new ZGatewayError(-1, "Could not find twitter user id"));
            }
        }
    }

    /**
     * On success, the external logout task runs first, then ConnectorManager forgets the network,
     * then the caller is told; on error no local state changes.
     */
    private void disconnect(final ExternalNetwork externalNetwork, DisconnectRequest data,
            final ZGatewayCallback<DisconnectResponse> callback, ExternalNetworkLogoutTask externalNetworkLogoutTask) {
    	mZgatewayApi.disconnect(data, new ZGatewayCallback<DisconnectResponse>() {
            @Override
            public void onResponse(DisconnectResponse response) {
            	externalNetworkLogoutTask.disconnect(null);
            	mConnectorManager.onDisconnection(externalNetwork);
                if (callback != null) {
                    callback.onResponse(response);
                }
            }

            @Override
            public void onError(ZGatewayError error) {
                if (callback != null) {
		            callback.onError(error);
		        }
            }
        });
    }

    /**
     * Order matters: CookieSyncManager is created before CookieManager is used, which older
     * Android versions require, and the LogoutEvent is posted last so its subscribers see
     * preferences, cache and current user already cleared.
     */
    void logoutLocally() {
		CookieSyncManager.createInstance(BeldetroApplication.getInstance());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        BeldetroApplication.get(AppPreferences.class).onLogout();
        BeldetroApplication.get(VolleyRequestQueue.class).clearCache();
		currentUserManager.onLogout();
        mBus.post(new LogoutEvent());
    }

    /**
     * Fire and forget: the outcome is only logged, and no caller is told whether the refresh
     * worked.
     */
    void refreshFacebook(String facebookToken) {
        RefreshRequest requestData = RefreshRequest.createRefreshRequestForFacebook(facebookToken);
        mZgatewayApi.refresh(requestData, new ZGatewayCallback<RefreshResponse>() {
			@Override
			public void onResponse(RefreshResponse response) {
				Logger.d(TAG, "Facebook token refreshed successfuly.");
			}

			@Override
			public void onError(ZGatewayError error) {
				Logger.w(TAG, "Facebook token refresh was unsuccessful.");
			}
		});
    }
	
	/*************************************************************
     * Private methods
     **************************************************************/

    private boolean silentLogin(LoginRequest loginRequest) {
        // Prepare
        final RequestFuture<LoginResponse> future = RequestFuture.newFuture();
        // Bypasses ZGatewayApi and posts to the login URL at high priority, with the future acting
        // as both the success and the error listener.
        GsonZeeRequest<LoginResponse> volleyRequest = new GsonZeeRequest<LoginResponse>(TAG,
                Request.Priority.HIGH, Request.Method.POST,
                mServiceUrls.getZGatewayLoginUrl(), LoginResponse.class, future, future);
        volleyRequest.setBody(loginRequest);
        // Request
        mVolleyRequestQueue.add(volleyRequest);
        // Sync Result
        try {
            // Blocks the calling thread until Volley delivers a result; a request error comes out
            // as an ExecutionException and, like an interruption, leads to a return of false.
            LoginResponse response = future.get();
            if (response != null) {
                // A non-null reply still counts as success only if onLogin accepts its social
                // link.
                return onLogin(response);
            }
        } catch (InterruptedException interruptedException) {
        } catch (ExecutionException executionException) {
        }
        return false;
    }

    /**
     * Shared by the three connect methods; ConnectorManager is notified before the caller's
     * callback, so the caller sees the new connection already recorded.
     */
    private void connect(final ExternalNetwork externalNetwork, ConnectRequest connectRequest,
    					 final ZGatewayCallback<ConnectResponse> callback, 
    					 final ConnectorManager.UpdateCurrentUserCallback userUpdateCallback) {
        mZgatewayApi.connect(externalNetwork, connectRequest, new ZGatewayCallback<ConnectResponse>() {
            @Override
            public void onResponse(ConnectResponse response) {
            	mConnectorManager.onConnection(externalNetwork, userUpdateCallback);
                if (callback != null) {
                    callback.onResponse(response);
                }
            }

            @Override
            public void onError(ZGatewayError error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * Unlike the LoginResponse overload, this one performs no checks on the links and reports true
     * once the values are stored.
     */
    private boolean onLogin(SignupResponse signupResponse) {
        final String zeeAccessToken = signupResponse.getAccessToken();
		final String beldetroUid = signupResponse.getUserId();
        final boolean beldetroAccount = signupResponse.isBeldetroAccount();
        final String connectorUrl = signupResponse.getLinks().getSocialLink();
        onLogin(connectorUrl, zeeAccessToken, beldetroUid, beldetroAccount);
        return true;
    }
    
	private boolean onLogin(LoginResponse loginResponse) {
		boolean success = false;
		// For example, links present with an empty social link fail this test, so nothing is
		// stored and false is returned.
		if (loginResponse != null && loginResponse.getLinks() != null
				&& !TextUtils.isEmpty(loginResponse.getLinks().getSocialLink())) {
			final String zeeAccessToken = loginResponse.getAccessToken();
			final String beldetroUid = loginResponse.getUserId();
			final boolean beldetroAccount = loginResponse.isBeldetroAccount();
			final String connectorUrl = loginResponse.getLinks().getSocialLink();
			onLogin(connectorUrl, zeeAccessToken, beldetroUid, beldetroAccount);
			success = true;
		}
		return success;
	}

	/**
	 * The legacy-upgrade flag is cleared only for accounts flagged as beldetro accounts; then the
	 * token, uid and account flag are stored and the EPG config is sent.
	 */
	private void onLogin(String connectorUrl, String zeeAccessToken, String beldetroUid, boolean beldetroAccount) {
		if (beldetroAccount) BeldetroApplication.get(LoginChecker.class).setUpgradingLegacyUserToFalse();
		AuthenticationFacade.setAccessToken(zeeAccessToken);
		BeldetroApplication.get(AppPreferences.class).setBeldetroUid(beldetroUid);
		BeldetroApplication.get(AppPreferences.class).setHasBeldetroAccount(beldetroAccount);
		BeldetroApplication.get(Epg.class).sendEpgConfig();
	}

	/**
	 * A new Origin is built on each call, so TVC or macro region changes in preferences reach the
	 * next request.
	 */
	private Origin createOrigin() {
    	Origin origin = new Origin();
    	origin.setDomain("beamly.com");
    	origin.setPlatform("caa");
    	origin.setTvc(BeldetroApplication.get(AppPreferences.class).getTVC());
		origin.setMacroRegion(BeldetroApplication.get(AppPreferences.class).getMacroRegion());
    	return origin;
	}

	/**
	 * Joins three fields with pipe separators, with the username and domain in the last two
	 * places, and returns Utils.md5 of that text.
	 */
	private String getSignature(final String username, final String domain){
		String raw = String.format("%s|%s|%s","",username,domain);
		return Utils.md5(raw);
	}

	/**
	 * Both outcomes of the Facebook logout call onFinished, so logout and deletion always continue
	 * to the caller whether or not Facebook signed out.
	 */
	private void logoutFromExternalNetworks(final OnLogoutCallback callback){
		mFacebookAccountController.logoutFacebook(new FacebookAccountController.OnLogoutCallback() {
			@Override
			public void onSuccess() {
				if(callback != null){
					callback.onFinished();
				}
			}

			@Override
			public void onError() {
				if(callback != null){
					callback.onFinished();
				}
			}
		});
	}
}
