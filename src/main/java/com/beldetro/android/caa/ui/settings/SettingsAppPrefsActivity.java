/*
 * Displays the app preferences in a single text view, using their toString form.
 */
package com.beldetro.android.caa.ui.settings;

import android.os.Bundle;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;

/**
 * Activity for displaying the contents of mAppPreferences
 */
public class SettingsAppPrefsActivity extends ZeeActivityBase {

    private TextView mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_app_prefs);
        mContent = (TextView) findViewById(R.id.textView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on every resume, so changes made on other screens appear on return.
        mContent.setText(mAppPreferences.toString());
    }
}
