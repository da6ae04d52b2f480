/*
 * Shows one channel row in the channel settings list: its logo, name, channel number, an HD badge,
 * and a checkbox that is checked when the channel is not hidden. Toggling the checkbox writes the
 * hidden flag straight onto the bound EpgChannel and tells the hosting SettingsChannelsActivity,
 * which stores the change.
 */
package com.beldetro.android.caa.ui.settings.channels;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldetro.android.caa.R;

import epg.EpgChannel;

import images.ZeeNetworkImageView;

public class SettingsChannelView extends RelativeLayout implements CompoundButton.OnCheckedChangeListener {

	/**
	 * Static, so every row shares one value. It is read from resources by the first row that runs
	 * init, with -1 meaning not yet loaded.
	 */
	private static int logoWidth = -1;
    private EpgChannel channel;
	private CheckBox chkEnabled;
    private ZeeNetworkImageView imgLogo;
    private TextView txtTitle;
    private TextView txtHD;
    private TextView txtChannelNumber;

    public SettingsChannelView(Context context) {
        super(context);
        init();
    }

    /**
     * Neither this constructor nor the next one calls init, so no child views are inflated or
     * looked up here.
     */
    public SettingsChannelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingsChannelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @SuppressWarnings("deprecation")
	private void init(){
		
    	if (logoWidth == -1)
    		logoWidth = getResources().getDimensionPixelSize(R.dimen.epg_channel_logo_w_small);
    	
        View.inflate(getContext(), R.layout.settings_channel, this);
        
        chkEnabled = (CheckBox) findViewById(R.id.settings_channel_chk);

        imgLogo = (ZeeNetworkImageView) findViewById(R.id.settings_channel_logo);

        txtTitle = (TextView) findViewById(R.id.settings_channel_title);
        txtHD = (TextView) findViewById(R.id.settings_channel_hd);
        txtChannelNumber = (TextView) findViewById(R.id.settings_channel_number);
    }

    public void setChannel(EpgChannel channel){
    	
        this.channel = channel;
        
        // The listener is detached while the checked state is set from the channel. Otherwise
        // binding a recycled row would fire onCheckedChanged and rewrite the channel's hidden flag
        // and saved order as if the user had tapped it.
        chkEnabled.setOnCheckedChangeListener(null);
        chkEnabled.setChecked(!channel.isHidden());
        chkEnabled.setOnCheckedChangeListener(this);

        imgLogo.setImageUrl(channel.getLogo());

        txtTitle.setText(channel.getName());
        
        // A null LCN clears the number text, so a recycled row does not keep the previous
        // channel's number.
        if (channel.getLCN() != null)
        	txtChannelNumber.setText(channel.getLCN());
        else
        	txtChannelNumber.setText("");
        
        // GONE rather than INVISIBLE, so the HD badge takes up no space on channels that are not
        // HD.
        txtHD.setVisibility(channel.isHD() ? View.VISIBLE : View.GONE);
    }
    
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		// The context must be a SettingsChannelsActivity, or this cast throws.
		SettingsChannelsActivity activity = (SettingsChannelsActivity) getContext();
		
		// Checked means visible, so the hidden flag is the inverse of isChecked.
		channel.setIsHidden(!isChecked);
		
		activity.onChannelVisibilityChanged();
	}
}
