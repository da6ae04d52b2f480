/*
 * Privacy settings screen that shows its layout on creation; the general settings privacy row
 * opens it.
 */
package com.beldetro.android.caa.ui.settings;

import android.os.Bundle;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;

public class SettingsPrivacyActivity extends ZeeActivityBase {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_privacy_activity);
	}
}
