/*
 * Controls a cable box through a web API: channel and on-demand requests are filled into URL
 * templates supplied at construction, signed by the discovery listener and sent as GET requests.
 * When a request fails with an expired-token body, it asks the listener to refresh the token and
 * retries. If the refresh fails, it posts a sign-in alert on the main thread. Availability follows
 * the current provider, so isControllable can change when the provider changes.
 */
package com.beldetro.android.caa.remotecontrol.devices.xfinity;

import android.content.Context;
import android.os.Handler;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.notifications.Alert;
import com.beldetro.android.caa.notifications.AlertManager;
import com.beldetro.android.caa.remotecontrol.devices.RemoteControllableDevice;
import com.beldetro.android.caa.remotecontrol.discovery.XfinityDiscoveryListener;
import com.beldetro.android.caa.setup.SetupActivityLauncher;
import com.beldetro.android.caa.utils.Logger;

import epg.CurrentProviderManager;
import epg.EpgProvider;

import java.util.concurrent.TimeUnit;

import org.scribe.model.OAuthRequest;
import org.scribe.model.Response;
import org.scribe.model.Verb;

public class XfinityDevice extends RemoteControllableDevice {
    private String channelTuneTemplate;
    private String vodTuneTemplate;

    public XfinityDevice(XfinityDiscoveryListener discoverer, String uniqueIdentifier, String friendlyName, String channelTuneTemplate,
            String vodTuneTemplate) {
        super(discoverer, uniqueIdentifier, friendlyName);
        this.channelTuneTemplate = channelTuneTemplate;
        this.vodTuneTemplate = vodTuneTemplate;
    }

    @Override
    public boolean changeChannelToLCN(String lcn) {
        // Replaces every {channel} placeholder with the LCN verbatim, e.g. a template ending
        // "/tune/{channel}" and LCN "501" gives "/tune/501".
        String geturl = channelTuneTemplate.replace("{channel}", lcn);
        OAuthRequest request = new OAuthRequest(Verb.GET, geturl);
        request.setConnectTimeout(10, TimeUnit.SECONDS);
        request.setReadTimeout(10, TimeUnit.SECONDS);
        ((XfinityDiscoveryListener) super.getDiscoverer()).signRequest(request);
        Logger.d("XfinityDevice", request.getUrl());
        // Blocks until the response arrives or a 10 s timeout passes, so it must run off the main
        // thread.
        Response response = request.send();
        Logger.d("XfinityDevice", response.getBody());
        // An expired token is detected only by that text in a failed response body; any other
        // failure returns false.
        if (!response.isSuccessful() && response.getBody().contains("Expired token")) {
            if (((XfinityDiscoveryListener) getDiscoverer()).refreshToken()) {
                // Retries with the refreshed token through the same path, so a second expiry would
                // refresh again.
                return changeChannelToLCN(lcn);
            } else {
                showReauthenticateAlert();
                //don't show any other errors because we'll know why this failed
                return true;
            }
        } else {
            return response.isSuccessful();
        }
    }

    @Override
    public boolean playVOD(String assetId) {
        // Same flow as changeChannelToLCN, with {id} in the VOD template replaced by the asset id.
        String geturl = vodTuneTemplate.replace("{id}", assetId);
        OAuthRequest request = new OAuthRequest(Verb.GET, geturl);
        request.setConnectTimeout(10, TimeUnit.SECONDS);
        request.setReadTimeout(10, TimeUnit.SECONDS);
        ((XfinityDiscoveryListener) super.getDiscoverer()).signRequest(request);
        Logger.d("XfinityDevice", request.getUrl());
        Response response = request.send();
        Logger.d("XfinityDevice", response.getBody());
        if (!response.isSuccessful() && response.getBody().contains("Expired token")) {
            if (((XfinityDiscoveryListener) getDiscoverer()).refreshToken()) {
                return playVOD(assetId);
            } else {
                showReauthenticateAlert();
                //don't show any other errors because we'll know why this failed
                return true;
            }
        } else {
            return response.isSuccessful();
        }
    }

    private void showReauthenticateAlert() {
        Context context = BeldetroApplication.getInstance();
        // The alert is built on the main looper, so the work is posted there; this method can be
        // called from a network thread.
        Handler mainHandler = new Handler(context.getMainLooper());

        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                final XfinityDiscoveryListener xfinityDiscoverer = (XfinityDiscoveryListener) getDiscoverer();
                new Alert().setIconResId(R.drawable.ic_alert_tv_detected).setTitle(xfinityDiscoverer.getReauthenticateAlertTitleStringResId())
                        .setMessage(xfinityDiscoverer.getReauthenticateAlertMessageStringResId()).setCallToActionVerb(R.string.alert_verb_sign_in)
                        .setClickRunnable(new AlertManager.AlertRunnable() {

                            @Override
                            public void run(Context context) {
                                // Tapping sign in opens remote setup for this discoverer so the
                                // user can authenticate again.
                                SetupActivityLauncher.startRemoteSetup(context, false, false, xfinityDiscoverer, null);
                            }
                        }).show();
            }
        };
        mainHandler.post(myRunnable);
    }

    public static boolean isDiscoverable() {
        return isDiscoverableForProvider(BeldetroApplication.get(CurrentProviderManager.class).getCurrentProvider());
    }

    public static boolean isDiscoverableForProvider(EpgProvider provider) {
        // A null provider is never discoverable; otherwise both the preference flag and the
        // provider's isComcast() must hold.
        return provider != null ? (isSupported() && BeldetroApplication.get(AppPreferences.class).isXfinityRemoteControlSupported() && provider
                .isComcast()) : false;
    }

    @Override
    public boolean isControllable() {
        // Re-evaluated on every call against the current provider.
        return isDiscoverable();
    }

    @Override
    public boolean requiresPairing() {
        return false;
    }

    public static boolean isSupported() {
        return true;
    }

    @Override
    public boolean isVODSupported() {
        return true;
    }

    @Override
    public String getType() {
        return "xfinity";
    }
}
