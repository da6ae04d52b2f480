package com.beldetro.android.caa.ui.openbox;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.openbox.Openbox;
import com.beldetro.android.caa.remotecontrol.RemoteControlManager;
import com.beldetro.android.caa.showtime.ShowtimeManager;

import epg.CurrentProviderManager;
import epg.EpgProvider;

import http.UrlBuilder;

import misc.Utils;

/**
 * A {@link WebView} which is specifically for displaying landing pages in an OpenBox, i.e. adding
 * additional query params etc.
 */
public class ManagedWebView extends ZeeWebView {

    /**
     * Each flag is a bit of the number sent as the supports parameter; SUPPORTS_LAUNCH_LOGIN sets
     * two bits, 0x80000 and 0x20.
     */
    protected static final int SUPPORTS_LAUNCH_OVERLAY = 0x0004;
    protected static final int SUPPORTS_LAUNCH_OLD_LIGHTBOX = 0x0008;
    protected static final int SUPPORTS_BOOK_TO_WATCH = 0x0080;
    protected static final int SUPPORTS_LAUNCH_TWEET = 0x0040;
    protected static final int SUPPORTS_LAUNCH_COMMENT = 0x0800;
    protected static final int SUPPORTS_LAUNCH_SPECIAL_TWEET = 0x0400;
    protected static final int SUPPORTS_EXTERNAL_LAUNCH = 0x0200;
    protected static final int SUPPORTS_LAUNCH_POST = 0x2000000;
    protected static final int SUPPORTS_LAUNCH_ROOM = 0x200000;
    protected static final int SUPPORTS_LAUNCH_LOGIN = 0x80020;
    protected static final int SUPPORTS_FOCUS = 0x100000;
    protected static final int SUPPORTS_SHOW_HIDE = 0x4000;
    protected static final int SUPPORTS_LAUNCH_LIGHTBOX = 0x10000;
    protected static final int SUPPORTS_LAUNCH_LIGHTBOX_ORIENTED = 0x1000000;
    protected static final int SUPPORTS_SHARE = 0x8000;
    /**
     * This is the int sign bit, so any mask with it is negative in decimal; alone it prints as
     * -2147483648.
     */
    protected static final int SUPPORTS_REMOTE_PLAY = 0x80000000;
    protected static final int SUPPORTS_REMOTE_TUNE = 0x10000000;

    /**
     * The two remote flags are left out here and added per provider in getSupportsBitMask.
     */
    private static final int SUPPORTS_BITMASK =
                        SUPPORTS_LAUNCH_OVERLAY
                        | SUPPORTS_LAUNCH_OLD_LIGHTBOX
                        | SUPPORTS_LAUNCH_TWEET
                        | SUPPORTS_LAUNCH_SPECIAL_TWEET
                        | SUPPORTS_LAUNCH_COMMENT
                        | SUPPORTS_BOOK_TO_WATCH
                        | SUPPORTS_EXTERNAL_LAUNCH
                        | SUPPORTS_LAUNCH_LOGIN
                        | SUPPORTS_FOCUS
                        | SUPPORTS_LAUNCH_ROOM
                        | SUPPORTS_LAUNCH_LIGHTBOX
                        | SUPPORTS_LAUNCH_LIGHTBOX_ORIENTED
                        | SUPPORTS_LAUNCH_POST
                        | SUPPORTS_SHOW_HIDE
                        | SUPPORTS_SHARE;

    /**
     * Construct a new {@link ManagedWebView}.
     * @param context The {@link Context} the {@link ManagedWebView} is created from.
     */
    public ManagedWebView(Context context) {
        super(context);
    }

    /**
     * Construct a new {@link ManagedWebView}.
     * @param context The {@link Context} the {@link ManagedWebView} is created from.
     * @param attrs Obtains the attributes for the View, e.g. width, height etc.
     */
    public ManagedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Construct a new {@link ManagedWebView}.
     * @param context The {@link Context} the {@link ManagedWebView} is created from.
     * @param attrs Obtains the attributes for the View, e.g. width, height etc.
     * @param defStyle The default style to apply for this view. If 0, no style will be applied
     *      (beyond what is included in the theme). This may either be an attribute resource,
     *      whose value will be retrieved from the current theme, or an explicit style resource.
     */
    public ManagedWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /* (non-Javadoc)
     * @see com.beldetro.android.caa.ui.openbox.ZeeWebView#getOpenboxType()
     */
    @Override
    public Openbox.OpenboxType getOpenboxType() {
        return Openbox.OpenboxType.MANAGED;
    }

    /* (non-Javadoc)
     * @see com.beldetro.android.caa.ui.openbox.ZeeWebView#getSupportsBitMask()
     */
    @Override
    protected int getSupportsBitMask() {

        int supportsBitMask = SUPPORTS_BITMASK;

        final EpgProvider provider =
                BeldetroApplication.get(CurrentProviderManager.class).getCurrentProvider();

        // This provider gets both remote flags whether or not a remote is available; any other
        // provider gets tune only when a remote control is available, and never play.
        if (provider != null && provider.isComcast()) {
            supportsBitMask = supportsBitMask | SUPPORTS_REMOTE_PLAY | SUPPORTS_REMOTE_TUNE;
        } else {
            final RemoteControlManager remoteControlManager =
                            BeldetroApplication.get(RemoteControlManager.class);
            if (remoteControlManager.isRemoteControlAvailable()) {
                supportsBitMask = supportsBitMask | SUPPORTS_REMOTE_TUNE;
            }
        }

        return supportsBitMask;
    }

    @Override
    protected String getUrlEnrichmentParams() {

        // Builds a query string with no leading '?'; with no parameters from super, it starts at
        // platform=android.
        final StringBuilder builder = new StringBuilder();

        final String superEnrichmentParams = super.getUrlEnrichmentParams();
        if (superEnrichmentParams != null) {
            builder.append(superEnrichmentParams);
            builder.append('&');
        }

        final AppPreferences appPreferences = BeldetroApplication.get(AppPreferences.class);
        builder.append("platform=android");
        builder.append("&version=");
        builder.append(appPreferences.getAppVersionNumber());
        builder.append("&full-version=");
        builder.append(appPreferences.getAppVersionVariable());

        final EpgProvider currentEpgProvider =
                            BeldetroApplication.get(CurrentProviderManager.class).getCurrentProvider();
        if (currentEpgProvider != null) {
            builder.append("&provider=");
            // Only the provider name and domain are URL-encoded; the other values are appended as
            // they are.
            builder.append(Utils.urlEncode(currentEpgProvider.getName()));

        }

        final String macroRegion = appPreferences.getMacroRegion();
        if (macroRegion != null) {
            builder.append("&macro-region=");
            builder.append(macroRegion);
        }

        final String zipcode =
                BeldetroApplication.get(CurrentProviderManager.class).getCurrentZipcode();
        if (zipcode != null) {
            builder.append("&zipcode=");
            builder.append(zipcode);
        }

        builder.append("&domain=");
        builder.append(Utils.urlEncode("com.beldetro"));

        builder.append("&provider-id=");
        // Provider id and region id are always appended, unlike provider, which needs a current
        // provider.
        builder.append(
                BeldetroApplication.get(CurrentProviderManager.class).getCurrentProviderId());

        builder.append("&tvc=");
        builder.append(appPreferences.getTVC());

        // Add in the region id
        builder.append("&region-id=");
        builder.append(
                BeldetroApplication.get(CurrentProviderManager.class).getCurrentRegionId());

        // Add if we have a connected TV
        builder.append("&has-connected-tv=");
        final RemoteControlManager remoteCtrlManager =
                                BeldetroApplication.get(RemoteControlManager.class);
        // "yes" as soon as at least one device is known.
        builder.append((remoteCtrlManager.getNumDevices() > 0) ? "yes" : "no");

        // Add the supported actions
        builder.append("&supports=");
        // Recomputed on each call, so the flags follow the current provider and remote state,
        // written in decimal.
        builder.append(getSupportsBitMask());

        // Send powered by header
        builder.append("&x-powered-by=");
        builder.append(appPreferences.getHeaderPoweredBy());

        // Add in native device resolution
        final DisplayMetrics metrics =
                BeldetroApplication.getInstance().getResources().getDisplayMetrics();

        // Pixel size from the application's display metrics, which follow the current orientation.
        builder.append("&device-width=");
        builder.append(metrics.widthPixels);
        builder.append("&device-height=");
        builder.append(metrics.heightPixels);

        return builder.toString();
    }

    @Override
    protected UrlBuilder appendUrlEnrichmentParamsForProgramme(final UrlBuilder builder) {

        // If there is a programme add in its data.
        return (mProgramme != null)
                ? super.appendUrlEnrichmentParamsForProgramme(builder)
                .appendParameter("channel", Utils.urlEncode(mProgramme.getChannelName()))
                .appendParameter("service-id", mProgramme.getChannelServiceId())
                .appendParameter("broadcast-event-id", mProgramme.getBroadcastEventId())
                .appendParameter("episode-id", Integer.toString(mProgramme.getEpisodeId()))
                .appendParameter("series", mProgramme.getSeriesNumber())
                .appendParameter("episode", mProgramme.getEpisodeNumber())
                .appendParameter("brand", Utils.urlEncode(mProgramme.getTitle()))
                : builder;
    }

    /* (non-Javadoc)
     * @see com.beldetro.android.caa.ui.openbox.ZeeWebView#tellOpenboxNowVisible(boolean)
     */
    @Override
    public void tellOpenboxNowVisible(boolean isVisible) {
        // For true this posts the string clientMessageJSON {"show-hide-event": {"visible":true}}
        // to the page.
        loadUrl("javascript:void(postMessage('clientMessageJSON {\"show-hide-event\": "
                + "{\"visible\":" + isVisible + "}}', '*'));");
    }

    /* (non-Javadoc)
     * @see com.beldetro.android.caa.ui.openbox.ZeeWebView#
     *  setOpenboxCallBack(com.beldetro.android.caa.showtime.ShowtimeManager.OpenboxCallback)
     */
    @Override
    public void setOpenboxCallBack(ShowtimeManager.OpenboxCallback callback) {
        ((ManagedWebViewClient) mWebViewClient).setOpenboxCallback(callback);
    }

    /* (non-Javadoc)
     * @see com.beldetro.android.caa.ui.openbox.ZeeWebView#createWebViewClient()
     */
    @Override
    protected ZeeWebViewClient createWebViewClient() {
        // setOpenboxCallBack casts mWebViewClient to ManagedWebViewClient, which holds only
        // because this factory creates it.
        return new ManagedWebViewClient(this);
    }
}
