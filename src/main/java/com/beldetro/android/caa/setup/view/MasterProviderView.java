/*
 * Row view showing one EPG master provider's name. Each constructor inflates
 * setup_masterprovider_view into this LinearLayout and caches the name TextView, which
 * setMasterProvider fills.
 */
package com.beldetro.android.caa.setup.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldetro.android.caa.R;

import epg.EpgMasterProvider;

public class MasterProviderView extends LinearLayout {
	private TextView txtName;

	public MasterProviderView(Context context) {
		super(context);
		init();
	}

	public MasterProviderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MasterProviderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		View.inflate(getContext(), R.layout.setup_masterprovider_view, this);
		txtName = (TextView) findViewById(R.id.setup_masterprovider_name);
	}

	/**
	 * masterProvider must not be null.
	 */
	public void setMasterProvider(EpgMasterProvider masterProvider) {
		txtName.setText(masterProvider.getName());
	}
}
