/*
 * About screen that shows the app version and four links: terms of use, open-source licences,
 * privacy and cookies, and community guidelines. Each link opens WebViewActivity zoomed in and
 * without a subtitle. Three of the URLs come from the service URL provider, and the licences page
 * is a bundled asset.
 */
package com.beldetro.android.caa.ui.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.beldetro.android.caa.BuildConfig;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.ui.openbox.WebViewActivity;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;

public class SettingsAboutActivity extends ZeeActivityBase{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar.setTitle(R.string.settings_about);
        setContentView(R.layout.settings_about);
        
        TextView txtVersion = (TextView) findViewById(R.id.settings_about_version);
        // Joins the version name and build code with a dash; for example, version "3.2" with code
        // 45 shows "3.2-45".
        txtVersion.setText(mAppPreferences.getAppVersion() + 
            "-" + BuildConfig.VERSION_CODE);
        
        TextView txtTcs = (TextView) findViewById(R.id.settings_about_tcs);
        txtTcs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is looked up on each click, not when the screen is created.
                new WebViewActivity.IntentBuilder(SettingsAboutActivity.this, mServiceUrls.getCorporateTermsOfUseUrl())
                    .setIsZoomed(true)
                    .setShowSubtitle(false).startActivity(); 
            }
        });
        
        TextView osLicense = (TextView) findViewById(R.id.settings_about_os_license);
        osLicense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page is loaded from the app's own assets folder, so no network request is
                // needed.
                new WebViewActivity.IntentBuilder(SettingsAboutActivity.this, "file:///android_asset/licences.html").setIsZoomed(true).setShowSubtitle(false).startActivity();
            }
        });
        
        TextView txtPrivacy = (TextView) findViewById(R.id.settings_about_privacyandcookies);
        txtPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new WebViewActivity.IntentBuilder(SettingsAboutActivity.this, mServiceUrls.getCorporatePrivacyAndCookiesUrl()).setIsZoomed(true).setShowSubtitle(false).startActivity();
            }
        });
        
        TextView txtCommunityGuidelines = (TextView) findViewById(R.id.settings_about_community_guidelines);
        txtCommunityGuidelines.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new WebViewActivity.IntentBuilder(SettingsAboutActivity.this, mServiceUrls.getAboutCommunityGuidelinesUrl()).setIsZoomed(true).setShowSubtitle(false).startActivity();
            }
        });
    }
}
