/*
 * Discovers set-top devices linked to a user's online account through an OAuth 2 protected web API
 * rather than the local network. login opens a setup activity, and verifyToken exchanges the
 * returned verifier for an access token kept in app preferences; isConfigured just checks that the
 * token exists. start and refresh run loadDevices, which fetches the device list on a background
 * executor, refreshes the token once on an unsuccessful response, and parses the JSON with Gson
 * into the nested classes. The token and the loading flag choose the empty-list message, and
 * logout clears cookies, token, cached service and devices.
 */
package com.beldetro.android.caa.remotecontrol.discovery;

import android.content.Context;
import android.text.Html;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppGlobals;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.remotecontrol.RemoteControlManager;
import com.beldetro.android.caa.remotecontrol.devices.RemoteControllableDevice;
import com.beldetro.android.caa.remotecontrol.devices.xfinity.RefreshableToken;
import com.beldetro.android.caa.remotecontrol.devices.xfinity.XfinityApi;
import com.beldetro.android.caa.remotecontrol.devices.xfinity.XfinityDevice;
import com.beldetro.android.caa.remotecontrol.devices.xfinity.XfinityOAuth20ServieImpl;
import com.beldetro.android.caa.remotecontrol.devices.xfinity.XfinitySetupView;
import com.beldetro.android.caa.setup.SetupActivityLauncher;
import com.beldetro.android.caa.ui.settings.remotecontrol.RemoteDiscoverySetupView;
import com.beldetro.android.caa.utils.Logger;

import epg.CurrentProviderManager;
import epg.EpgProvider;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import misc.AsyncTask;

import org.scribe.builder.ServiceBuilder;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Response;
import org.scribe.model.Token;
import org.scribe.model.Verb;
import org.scribe.model.Verifier;

public class XfinityDiscoveryListener extends AuthenticatedDiscoveryService implements BrandedDiscoveryService {

    /**
     * Named null, passed as the request-token argument, which this OAuth 2 flow has no value for.
     */
    private static final Token EMPTY_TOKEN = null;
    private static XfinityDiscoveryListener sharedInstance;

    /**
     * Built lazily by getService and dropped on logout, so the next use rebuilds it.
     */
    private XfinityOAuth20ServieImpl service = null;

    /**
     * True while a fetch is running or has just been requested after login;
     * getNoDevicesStringResourceID reads it to show a loading message.
     */
    private boolean loading = false;

    public XfinityDiscoveryListener(CurrentProviderManager currentProviderManager) {
        super(currentProviderManager);
    }

    /**
     * Creates the shared instance on the first call; later calls ignore their argument.
     */
    public static XfinityDiscoveryListener getInstance(CurrentProviderManager currentProviderManager) {
        if(sharedInstance == null) {
            sharedInstance = new XfinityDiscoveryListener(currentProviderManager);
        }

        return sharedInstance;
    }

    @Override
    public void start(RemoteControlManager manager, InetAddress bind) throws Exception {
        super.start(manager, bind);

        // When the current provider does not use this service, the base start still runs, but the
        // service is not marked started and nothing is fetched.
        if(isEnabledForCurrentProvider()) {
            super.setStarted();
            loadDevices();
        }
    }

    @Override
    public void refresh() throws Exception {
        // Re-checks the current provider on every refresh, so switching provider stops further
        // fetches.
        if(isEnabledForProvider(BeldetroApplication.get(CurrentProviderManager.class).getCurrentProvider())) {
            loadDevices();
        }
    }

    @Override
    public void stop(boolean force) throws Exception {
        // Clears the flag so the empty-list message stops reporting loading after a stop.
        loading = false;
        super.stop(force);
    }

    @Override
    public boolean isEnabledForProvider(EpgProvider provider) {
        return XfinityDevice.isDiscoverableForProvider(provider);
    }

    @Override
    public boolean hasSetupView() {
        return true;
    }

    @Override
    public RemoteDiscoverySetupView getSetupView(Context context) {
        return new XfinitySetupView(this, context);
    }

    private void loadDevices() {
        // only query for devices if we have an access token
        if(BeldetroApplication.get(AppPreferences.class).getXfinityAccessToken(BeldetroApplication.get(AppGlobals.class).getXfinitySecret()) == null) {
            // Without a stored token, no request or background task is created and loading keeps
            // its current value.
            return;
        }

        new AsyncTask<Void, Void, Void>(AsyncTask.NETWORK_EXECUTOR_HI) {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    loading = true;

                    OAuthRequest request = new OAuthRequest(Verb.GET, "https://secure.api.comcast.net/partners/devices");
                    signRequest(request);

                    Response response = request.send();

                    Logger.d("XfinityDiscoveryListener", response.getBody());

                    // An unsuccessful response is treated as an expired token. refreshToken runs
                    // once, and another load is scheduled as a separate task only if a new token
                    // was stored; either way this task ends here.
                    if(!response.isSuccessful()) {
                        if(refreshToken()) {
                            loadDevices();
                        }

                        loading = false;
                        return null;
                    }

                    Gson gson = new GsonBuilder().create();
                    // Gson fills the private nested classes by field name, using the
                    // SerializedName keys for the underscore-prefixed fields. A body without
                    // "_embedded" leaves embedded null and adds nothing.
                    XfinityRtuneDevicesResponse devices = gson.fromJson(response.getBody(), XfinityRtuneDevicesResponse.class);

                    if(devices.embedded != null) {
                        addDevices(devices.embedded.devices);
                    }

                    loading = false;
                } catch(Exception ex) {
                    // Network errors or malformed JSON are printed, and loading is cleared so the
                    // UI leaves the loading message.
                    ex.printStackTrace();
                    loading = false;
                }
                return null;
            }

        }.execute();
    }

    /**
     * Stores the result even when it is null, so a failed refresh removes the token: isConfigured
     * then turns false and later loads return early. Returns whether a new token was stored.
     */
    public boolean refreshToken() {
        RefreshableToken token = null;

        try {
            token = getService().refreshToken(BeldetroApplication.get(AppPreferences.class).getXfinityAccessToken(BeldetroApplication.get(AppGlobals.class).getXfinitySecret()));
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        BeldetroApplication.get(AppPreferences.class).setXfinityAccessToken(token);

        return token != null;
    }

    private void addDevices(List<XfinityResponseDevice> devices) {
        for(XfinityResponseDevice device : devices) {
            addDevice(device);
        }
    }

    private void addDevice(XfinityResponseDevice device) {
        // Skips ids already discovered, so repeated loads do not add duplicates.
        if(super.hasDiscoveredDeviceWithId(device.id)) {
            return;
        }

        // Re-checked for each device, because logout or a failed refresh can clear the token while
        // a background load is still running.
        if(!isConfigured()) {
            return;
        }

        XfinityRtuneDevicesResponseLink link = device.links.get("rtune");
        XfinityRtuneDevicesResponseLink vodLink = device.links.get("vodtune");

        // Devices without an "rtune" link are skipped. "vodtune" is optional and is passed as null
        // when absent.
        if(link != null) {
            XfinityDevice d = new XfinityDevice(this, device.id, device.name, link.href, vodLink != null ? vodLink.href : null);
            super.addDevice(d);
        }
    }

    /**
     * Builds the OAuth service on first use from the app's client id, secret and callback URL,
     * then returns the cached one.
     */
    public XfinityOAuth20ServieImpl getService() {
        if(service == null) {
            AppGlobals appGlobals = BeldetroApplication.get(AppGlobals.class);
            service = (XfinityOAuth20ServieImpl) new ServiceBuilder()
                    .provider(XfinityApi.class)
                    .apiKey(appGlobals.getXfinityClientId())
                    .apiSecret(appGlobals.getXfinitySecret())
                    .callback(appGlobals.getXfinityCallbackUrl())
                    .build();
        }
        return service;
    }

    /**
     * Reads the stored token at signing time, so a load scheduled after refreshToken uses the new
     * token.
     */
    public void signRequest(OAuthRequest request) {
        XfinityOAuth20ServieImpl service = getService();
        RefreshableToken accessToken = BeldetroApplication.get(AppPreferences.class).getXfinityAccessToken(BeldetroApplication.get(AppGlobals.class).getXfinitySecret());
        service.signRequest(accessToken, request);
    }

    @Override
    public boolean isConfigured() {
        return BeldetroApplication.get(AppPreferences.class).getXfinityAccessToken(BeldetroApplication.get(AppGlobals.class).getXfinitySecret()) != null;
    }

    @Override
    public boolean requiresWifi() {
        return false;
    }

    /**
     * Returns the sign-in URL for the OAuth 2 authorization step.
     */
    public String getRequestTokenUrl() {
        XfinityOAuth20ServieImpl service = getService();
        return service.getAuthorizationUrl(EMPTY_TOKEN);
    }

    /**
     * Exchanges the verifier code from sign-in for an access token and stores it. Returns false
     * and stores nothing if the exchange throws.
     */
    public boolean verifyToken(String v) {
        boolean result = false;
        try {
            XfinityOAuth20ServieImpl service = getService();

            Verifier verifier = new Verifier(v);
            RefreshableToken accessToken = service.getAccessToken(EMPTY_TOKEN, verifier);
            BeldetroApplication.get(AppPreferences.class).setXfinityAccessToken(accessToken);

            result = true;
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    @Override
    public String getName() {
        return "XFINITY";
    }

    @Override
    public int getNoDevicesStringResourceID() {
        // A missing token takes priority over loading, so the not-connected message shows even
        // while a load is still running.
        if(!isConfigured()) {
            return R.string.settings_remotecontrol_notfound_xfinity_notconnected;
        } else if(loading) {
            return R.string.settings_remotecontrol_notfound_xfinity_loading;
        } else {
            return R.string.settings_remotecontrol_notfound_xfinity_connected;
        }
    }

    @Override
    public void login(Context context, final AuthenticatedDiscoveryService.AuthenticationLoginCallback callback) {
        SetupActivityLauncher.startRemoteSetup(context, false, false, this, new AuthenticatedDiscoveryService.AuthenticationLoginCallback() {
            @Override
            public void onLoginSuccess() {
                // Set before the load is scheduled, so the empty list shows the loading message at
                // once, before the background task begins.
                loading = true;
                loadDevices();

                if(callback != null) {
                    callback.onLoginSuccess();
                }
            }

            @Override
            public void onLoginFailure() {
                if(callback != null) {
                    callback.onLoginFailure();
                }
            }
        });
    }

    @Override
    public void logout(Context context, AuthenticatedDiscoveryService.AuthenticationLogoutCallback callback) {
        // createInstance must run before the cookie manager is used on older platform versions.
        // removeAllCookie then clears every WebView cookie in the app, so the next sign-in starts
        // without the old session.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();

        loading = false;
        service = null;

        BeldetroApplication.get(AppPreferences.class).setXfinityAccessToken(null);

        ArrayList<RemoteControllableDevice> devices = new ArrayList<RemoteControllableDevice>();
        // Removes devices from a copy of the list so the removals cannot disturb the loop. The
        // callback must not be null, as it is called without a check.
        devices.addAll(getDevices());

        for(RemoteControllableDevice device: devices) {
            super.removeDevice(device);
        }

        callback.onLogoutSuccess();
    }

    @Override
    public int getProgrammeImageOverlayResourceId() {
        return R.drawable.xfinity_pip_overlay;
    }

    @Override
    public int getToastImageResourceId() {
        return R.drawable.xfinity_popup;
    }

    @Override
    public int getReminderPopupImageResourceId() {
        return R.drawable.xfinity_didyouknow;
    }

    @Override
    public CharSequence getReminderPopupMessage() {
        String msg = BeldetroApplication.getInstance().getString(R.string.xfinity_didyouknow);
        // The string resource holds HTML markup, which is rendered here into styled text.
        return Html.fromHtml(msg);
    }

    @Override
    public int getReminderMessageResId() {
        return R.string.xfinity_reminder;
    }

    @Override
    public int getLoginButtonResourceId() {
        return R.drawable.xfinity_signin_button;
    }

    @Override
    public int getLoginSubtitleStringId() {
        return R.string.xfinity_login_subtitle;
    }

    @Override
    public int getReminderPopupSignInStringId() {
        return R.string.xfinity_signin;
    }

    @Override
    public int getReauthenticateAlertTitleStringResId() {
        return R.string.xfinity_reauthenticate_alert_title;
    }

    @Override
    public int getReauthenticateAlertMessageStringResId() {
        return R.string.xfinity_reauthenticate_alert_subtitle;
    }

    @Override
    public String getType() {
        return "xfinity";
    }

    /**
     * Mirrors the response: an "_embedded" object holding a "devices" array, where each device has
     * "id", "name" and a "_links" map from link name to href and templated flag.
     */
    private class XfinityRtuneDevicesResponse {
        @SerializedName("_embedded")
        XfinityRtuneDevicesResponseEmbedded embedded;
    }

    private class XfinityRtuneDevicesResponseEmbedded {
        List<XfinityResponseDevice> devices;
    }

    private class XfinityResponseDevice {
        String id;
        @SerializedName("_links")
        HashMap<String, XfinityRtuneDevicesResponseLink> links;
        String name;

    }

    private class XfinityRtuneDevicesResponseLink {
        String href;
        boolean templated;
    }
}
