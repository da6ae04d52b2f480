/*
 * Builds the About page of the settings screen as a fragment whose view is inflated once and then
 * reused. On the first onCreateView it inflates the layout, writes the version label and wires
 * four text links. Each link opens a zoomed web view page without subtitle: three use addresses
 * from the service URL provider and one uses a bundled asset. The What's New row is shown and
 * wired only when the loaded config reports a note for the installed version.
 */
package com.beldetro.android.caa.ui.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.TextView;

import com.beldetro.android.caa.BuildConfig;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.configservice.ConfigServiceManager;
import com.beldetro.android.caa.ui.openbox.WebViewActivity;
import com.beldetro.android.caa.ui.shared.ZeeFragmentBase;

import misc.WhatsNewChecker;

public class SettingsAboutFragment extends ZeeFragmentBase {

    /**
     * Cached root view, kept across onCreateView calls so the page is built and wired only once
     * per fragment instance.
     */
    private View mFragmentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On a repeat call the cached view may still sit in its old container, so it is removed
        // first, because Android refuses to add a view that already has a parent.
        if (mFragmentView != null) {
            if (mFragmentView.getParent() != null) {
                ((ViewManager) mFragmentView.getParent()).removeView(mFragmentView);
            }
        } else {
            // Inflated with no parent; the caller attaches the returned view to its container.
            mFragmentView = inflater.inflate(R.layout.settings_about, null);

            TextView txtVersion = (TextView) mFragmentView.findViewById(R.id.settings_about_version);
            // Joins the version name from preferences with the build's version code, for example
            // "3.1" and 120 give "3.1-120".
            txtVersion.setText(mAppPreferences.getAppVersion() + "-" + BuildConfig.VERSION_CODE);

            TextView txtTcs = (TextView) mFragmentView.findViewById(R.id.settings_about_tcs);
            txtTcs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new WebViewActivity.IntentBuilder(mActivity, mServiceUrls.getCorporateTermsOfUseUrl())
                        .setIsZoomed(true)
                        .setShowSubtitle(false)
                        .startActivity();
                }
            });
            TextView osLicense = (TextView) mFragmentView.findViewById(R.id.settings_about_os_license);
            osLicense.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Loads the licence page from the app's bundled assets rather than from a
                    // remote address.
                    new WebViewActivity.IntentBuilder(mActivity, "file:///android_asset/licences.html")
                        .setIsZoomed(true)
                        .setShowSubtitle(false)
                        .startActivity();
                }
            });
            TextView txtPrivacy = (TextView) mFragmentView.findViewById(R.id.settings_about_privacyandcookies);
            txtPrivacy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new WebViewActivity.IntentBuilder(mActivity, mServiceUrls.getCorporatePrivacyAndCookiesUrl())
                        .setIsZoomed(true)
                        .setShowSubtitle(false)
                        .startActivity();
                }
            });

            TextView txtCommunityGuidelines = (TextView) mFragmentView.findViewById(R.id.settings_about_community_guidelines);
            txtCommunityGuidelines.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new WebViewActivity.IntentBuilder(mActivity, mServiceUrls.getAboutCommunityGuidelinesUrl())
                        .setIsZoomed(true)
                        .setShowSubtitle(false)
                        .startActivity();
                }
            });

            TextView txtWhatsNew = (TextView) mFragmentView.findViewById(R.id.settings_whats_new);
            // The row is optional in the layout; when it is present, its separator is assumed to
            // exist too, and both are shown or hidden together.
            if (txtWhatsNew != null) {
                View txtWhatsNewSeperator = mFragmentView.findViewById(R.id.settings_whats_new_seperator);
                ConfigServiceManager configServiceManager = BeldetroApplication.get(ConfigServiceManager.class);
                // Stays hidden until a config has been loaded, since getConfigCaa() is checked for
                // null before asking whether a note exists for the current version number.
                boolean showWhatsNew = configServiceManager.getConfigCaa() != null
                        && configServiceManager.getConfigCaa().isWhatsNewAvailable(mAppPreferences.getAppVersionNumber().toString());
                if (showWhatsNew) {
                    txtWhatsNew.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BeldetroApplication.get(WhatsNewChecker.class).launchWhatsNewActivity(mActivity);
                        }
                    });
                    txtWhatsNew.setVisibility(View.VISIBLE);
                    txtWhatsNewSeperator.setVisibility(View.VISIBLE);
                } else {
                    txtWhatsNew.setVisibility(View.GONE);
                    txtWhatsNewSeperator.setVisibility(View.GONE);
                }
            }

        }

        return mFragmentView;
    }
}
