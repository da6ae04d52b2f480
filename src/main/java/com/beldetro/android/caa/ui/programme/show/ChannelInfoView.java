/*
 * Shows a channel's logo image and channel number, plus a "watch on TV" provider box that can
 * replace the number. init inflates the layout into this view and caches its child views.
 * setChannel fills size placeholders in the logo URL and loads the image through ZeeImageLoader.
 * setProviderID runs setProviderView, which decides which of the two rows and which provider
 * images are visible. That decision reads isNow and isRemoteControlAvailable at call time, so
 * setIsNow and setIsRemoteControlAvailable must be called before setProviderID, or the view keeps
 * its old state.
 */
package com.beldetro.android.caa.ui.programme.show;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.remotecontrol.RemoteControlManager;
import com.beldetro.android.caa.remotecontrol.discovery.BrandedDiscoveryService;

import epg.EpgChannel;
import epg.EpgProvider;

import images.ZeeImageLoader;

import com.android.volley.VolleyError;

public class ChannelInfoView extends RelativeLayout {

    enum State {
        REMOTE,
        AUTO_REMOTE,
        BRANDED_REMOTE,
        BRANDED_REMOTE_SETUP,
        BRANDED_REMOTE_AUTO,
        CHANNEL;
    }

    private LinearLayout programmeChannelInfoWatchOnTvLayout;
    private LinearLayout programmeChannelInfoChIdLayout;
    private ImageView programmeImage;
    private TextView programmeChannelID;
    private Resources appResources;
    private boolean isNow = false;
    /**
     * Defaults to the generic provider until setProviderID is called.
     */
    private EpgProvider.ProviderID providerID = EpgProvider.ProviderID.ANY_OTHER;
    private ImageView providerName;
    private ImageView providerDivider;
    private ImageView providerLogo;
    /**
     * Starts false, so the watch-on-TV box stays hidden in the non-branded branches until a caller
     * sets it.
     */
    private boolean isRemoteControlAvailable;

    public ChannelInfoView(Context context) {
        super(context);
        init(context);
    }

    public ChannelInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChannelInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {

        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated children directly to this view; the
        // lookups below depend on that.
        View view = li.inflate(R.layout.programme_channel_info, this);

        programmeChannelInfoWatchOnTvLayout = (LinearLayout) view.findViewById(R.id.programme_channel_info_watch_on_tv_layout);
        programmeChannelInfoChIdLayout = (LinearLayout) view.findViewById(R.id.programme_channel_info_ch_id_layout);
        programmeImage = (ImageView) view.findViewById(R.id.programme_channel_info_channel_image);
        providerLogo = (ImageView) view.findViewById(R.id.programme_channel_xfinity_tv_logo);
        programmeChannelID = (TextView) view.findViewById(R.id.programme_channel_info_channel_id);
        providerName = (ImageView) view.findViewById(R.id.programme_channel_info_provider_name);
        providerDivider = (ImageView) view.findViewById(R.id.programme_channel_info_provider_divider);

        // Used only by setChannel to read the logo pixel sizes.
        appResources = BeldetroApplication.getInstance().getResources();
    }

    public void setChannelIdText(String text){
        // A single space is prepended; for example "101" is displayed as " 101".
        programmeChannelID.setText(" " + text);
    }

    public void setChannel(EpgChannel ch) {

        // The view is made visible even when the channel has no logo.
        this.setVisibility(VISIBLE);

        String url = ch.getLogo();
        if (url != null) {
            // if the url contains {width} there are variables to replace
            if (url.indexOf('{') > -1) {
                int width = appResources.getDimensionPixelSize(R.dimen.programme_info_logo_width);
                int height = appResources.getDimensionPixelSize(R.dimen.programme_info_logo_height);
                url = url.replace("{width}", Integer.toString(width));
                url = url.replace("{height}", Integer.toString(height));
            }
        }

        this.setImageUrl(url);
    }

    public void setImageUrl(String url) {
        ZeeImageLoader.getInstance().get(url, new ZeeImageLoader.ZeeImageListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }

            @Override
            public void onResponse(ZeeImageLoader.ImageContainer zeeImageContainer, boolean isImmediate) {
                // An immediate callback without a bitmap, which is a cache miss before the network
                // load, is skipped so the current image is not blanked. A later non-immediate
                // response is always applied, even if its bitmap is null.
                if (!isImmediate || zeeImageContainer.getBitmap() != null) {
                    programmeImage.setImageBitmap(zeeImageContainer.getBitmap());
                }
            }

            @Override
            public void onCacheMiss() {
            }

        });
    }

    public void setProviderID(EpgProvider.ProviderID providerID) {
        this.providerID = providerID;
        setProviderView();
    }

    public void setIsNow(boolean isNow){
        this.isNow = isNow;
    }

    private void setProviderView() {
        // In this provider branch the logo is always hidden. The provider-name image and the
        // watch-on-TV box appear only when the programme is on now and a remote is available.
        // Otherwise the channel-number row shows and the name and divider keep whatever visibility
        // they had.
        if (providerID == EpgProvider.ProviderID.SKY) {
            providerLogo.setVisibility(GONE);
            if (isNow && isRemoteControlAvailable) {
                providerName.setImageResource(R.drawable.channel_sky_logo);
                providerName.setVisibility(VISIBLE);
                providerDivider.setVisibility(VISIBLE);
                programmeChannelInfoWatchOnTvLayout.setVisibility(VISIBLE);
                programmeChannelInfoChIdLayout.setVisibility(GONE);
            } else {
                programmeChannelInfoWatchOnTvLayout.setVisibility(GONE);
                programmeChannelInfoChIdLayout.setVisibility(VISIBLE);
            }
        } else {

            // When a branded discovery service exists, isRemoteControlAvailable is not consulted:
            // isNow alone decides, and the overlay image comes from the service.
            BrandedDiscoveryService bds = BeldetroApplication.get(RemoteControlManager.class).getBrandedDiscoveryService();
            if (bds != null) {
                if (isNow) {
                    providerName.setImageResource(bds.getProgrammeImageOverlayResourceId());
                    providerName.setVisibility(VISIBLE);
                    providerDivider.setVisibility(VISIBLE);
                    providerLogo.setVisibility(VISIBLE);
                    programmeChannelInfoWatchOnTvLayout.setVisibility(VISIBLE);
                    programmeChannelInfoChIdLayout.setVisibility(GONE);
                } else {
                    programmeChannelInfoWatchOnTvLayout.setVisibility(GONE);
                    programmeChannelInfoChIdLayout.setVisibility(VISIBLE);
                }
            } else {
                // With no branded service, the watch-on-TV box shows without any provider image or
                // divider when the programme is on now and a remote is available.
                if (isNow && isRemoteControlAvailable) {
                    providerDivider.setVisibility(GONE);
                    // The Sky and branded branches make providerName visible again.
                    providerName.setVisibility(GONE);
                    programmeChannelInfoWatchOnTvLayout.setVisibility(VISIBLE);
                    programmeChannelInfoChIdLayout.setVisibility(GONE);
                } else {
                    programmeChannelInfoWatchOnTvLayout.setVisibility(GONE);
                    programmeChannelInfoChIdLayout.setVisibility(VISIBLE);
                }
            }
        }
    }

    public void setProviderBoxSelected(boolean value) {
        // Changes only the box's background drawable; its visibility is still controlled by
        // setProviderView.
        programmeChannelInfoWatchOnTvLayout.setBackgroundResource(value ? R.drawable.channel_view_provider_bg_selected : R.drawable.channel_view_provider_bg_un_selected);
    }

    public void setIsRemoteControlAvailable(boolean isRemoteControlAvailable) {
        // Stored only; it takes effect at the next setProviderID call.
        this.isRemoteControlAvailable = isRemoteControlAvailable;
    }
}
