/*
 * Decides whether to show the what's-new page for the running app version, and opens it.
 * shouldShowWhatsNew compares the current version with the one last saved in shared preferences.
 * launchWhatsNewActivity starts the page and then saves the current version through
 * setVersionAsShown, so the check returns false afterwards until the version number changes.
 */
package misc;

import android.content.Context;

import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.config.configservice.ConfigServiceManager;
import com.beldetro.android.caa.openbox.Openbox;
import com.beldetro.android.caa.ui.openbox.WebViewActivity;
import com.beldetro.android.caa.ui.openbox.WebViewModalActivity;
import com.beldetro.android.caa.utils.SharedPreferencesWrapper;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class WhatsNewChecker {
    public static final int WHATS_NEW_ACTIVITY_LAUNCH_WAIT_TIME = 1500;

    private final ConfigServiceManager mConfigServiceManager;
    private final SharedPreferencesWrapper mSharedPreferencesWrapper;
    private final AppPreferences mAppPreferences;
    private final ServiceUrls mServiceUrls;

    @Inject
    public WhatsNewChecker(ConfigServiceManager configServiceManager,
                           SharedPreferencesWrapper sharedPreferencesWrapper,
                           AppPreferences appPreferences,
                           ServiceUrls serviceUrls) {
        mConfigServiceManager = configServiceManager;
        mSharedPreferencesWrapper = sharedPreferencesWrapper;
        mAppPreferences = appPreferences;
        mServiceUrls = serviceUrls;
    }

    /**
     * True only when three things hold: the remote config is loaded, it reports what's new as
     * available for this version string, and that string differs from the one stored under the
     * shown key. When nothing has been stored yet, the comparison uses the empty default.
     */
    public boolean shouldShowWhatsNew() {
        return (mConfigServiceManager.getConfigCaa()!=null)
                && mConfigServiceManager.getConfigCaa().isWhatsNewAvailable(mAppPreferences.getAppVersionNumber().toString())
                && !mSharedPreferencesWrapper.getString(SharedPreferencesWrapper.SharedPreferencesKey.WHATS_NEW_SHOWN_KEY, "")
                    .equals(mAppPreferences.getAppVersionNumber().toString());
    }

    public void launchWhatsNewActivity(Context context) {
        new WebViewActivity.IntentBuilder(context, mServiceUrls.getCorporateWhatsNewUrl())
                .setClass(WebViewModalActivity.class)
                .setIsZoomed(true)
                .setShowSubtitle(false)
                .setOpenboxType(Openbox.OpenboxType.PRIVILEGED)
                .setFullScreen(true)
                .startActivity();
        // The version is recorded as soon as the activity is started, not when it closes, so the
        // page is offered once per version even if the user leaves it early.
        setVersionAsShown();
    }

    public void setVersionAsShown() {
        mSharedPreferencesWrapper.saveString(SharedPreferencesWrapper.SharedPreferencesKey.WHATS_NEW_SHOWN_KEY, mAppPreferences.getAppVersionNumber().toString(), false);
    }
}
