/*
 * Row view for one EPG provider. Each constructor inflates setup_provider_view into this
 * LinearLayout and caches the name, location and channel-count TextViews. setProvider fills them
 * and hides the optional lines, so a recycled row does not keep stale values.
 */
package com.beldetro.android.caa.setup.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldetro.android.caa.R;

import epg.EpgProvider;

public class ProviderView extends LinearLayout {
	private TextView txtName;
	private TextView txtLocation;
	private TextView txtChannelCount;

	public ProviderView(Context context) {
		super(context);
		init();
	}

	public ProviderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ProviderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		View.inflate(getContext(), R.layout.setup_provider_view, this);
		txtName = (TextView) findViewById(R.id.setup_provider_name);
		txtLocation = (TextView) findViewById(R.id.setup_provider_location);
		txtChannelCount = (TextView) findViewById(R.id.setup_provider_channel_count);
	}

	public void setProvider(EpgProvider provider) {
		txtName.setText(provider.getName());

		// A null location hides the line entirely instead of showing empty text.
		if (provider.getLocation() != null) {
			txtLocation.setVisibility(View.VISIBLE);
			txtLocation.setText(provider.getLocation());
		} else {
			txtLocation.setVisibility(View.GONE);
		}

		// The line needs both values. A device with 0 channels hides it; a device with 12 channels
		// shows it, with the format string getting the device first and the count second.
		if (provider.getDevice() != null && provider.getChannelCount() > 0) {
			String count = String.format(getResources().getString(R.string.setup_select_provider_channel_count_and_device),
					provider.getDevice(), provider.getChannelCount());
			txtChannelCount.setText(count);
			txtChannelCount.setVisibility(View.VISIBLE);
		} else {
			txtChannelCount.setVisibility(View.GONE);
		}
	}
}
