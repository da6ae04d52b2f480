/*
 * Gathers the values that describe this user, device and app for push targeting, reading each one
 * fresh when its getter is called. User values come from AppPreferences, CurrentUserManager and
 * CurrentProviderManager. Device values come from Build, Settings.Secure and the default Locale
 * and TimeZone, and app values from the PackageManager entry for this package. Most strings are
 * lowercased with the default locale. getRegistrationId also decides whether a stored GCM
 * registration id may be reused.
 */
package com.beldetro.android.caa.notifications.push;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.beldetro.android.caa.AppModule;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.reminders.update.UpdateChecker;
import com.beldetro.android.caa.user.CurrentUserManager;
import com.beldetro.android.caa.utils.Logger;

import epg.CurrentProviderManager;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Push attributes for custom notifications
 */
@Singleton
public class PushAttributesManager {
    private static final String TAG = PushAttributesManager.class.getSimpleName();

    private final Context mContext;
    private final AppPreferences mAppPreferences;
    private final CurrentUserManager mCurrentUserManager;
    private final CurrentProviderManager mCurrentProviderManager;

    @Inject
    public PushAttributesManager(
            @AppModule.ForApplication Context context,
            AppPreferences preferences,
            CurrentUserManager currentUserManager,
            CurrentProviderManager currentProviderManager) {
        mContext = context;
        mAppPreferences = preferences;
        mCurrentUserManager = currentUserManager;
        mCurrentProviderManager = currentProviderManager;
    }


    public String getUserId()
    {
        return mAppPreferences.getZuid();
    }

    public String getUserAuthenticated()
    {
        // Returns "yes" or "no" text rather than a boolean, ready to drop into a tag value.
        return mCurrentUserManager.isLoggedIn() ? "yes" : "no";
    }

    public String getUserLastActive()
    {
        // Today's date as yyyyMMdd digits in the default time zone, computed at the moment of the
        // call.
        return new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(System.currentTimeMillis());
    }

    public long getUserProviderId()
    {
        return mCurrentProviderManager.getCurrentProviderId();
    }

    public String getDeviceId()
    {
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getDeviceModel()
    {
        return Build.MODEL.toLowerCase(Locale.getDefault());
    }

    public String getDeviceTimezone()
    {
        return TimeZone.getDefault().getID().toLowerCase(Locale.getDefault());
    }

    public String getDeviceVersion()
    {
        return Build.VERSION.RELEASE;
    }

    public String getDeviceManufacturer() {
        return Build.MANUFACTURER.toLowerCase(Locale.getDefault());
    }

    public String getDeviceLanguage()
    {
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        if (!TextUtils.isEmpty(language) && !TextUtils.isEmpty(country))
        {
            // Example: language "en" and country "GB" give "en-gb"; if either part is empty the
            // method returns null, so a language-only locale gives null.
            return String.format("%s-%s", language, country).toLowerCase(Locale.getDefault());
        }

        return null;
    }

    public String getAppBuildStr()
    {
        int appBuild = getAppBuild();
        // Maps the -1 failure value from getAppBuild to null.
        return appBuild != -1 ? Integer.toString(appBuild) : null;
    }

    public int getAppBuild()
    {
        // Stays -1 when the package lookup throws, and callers treat that as no build.
        int appBuild = -1;
        try
        {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            appBuild = packageInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Logger.e(TAG, e.getMessage());
        }

        return appBuild;
    }

    public String getAppVersion()
    {
        String appVersion = null;
        try
        {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            appVersion = packageInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Logger.e(TAG, e.getMessage());
        }

        return appVersion;
    }

    /**
     * Never returns null: it returns "" when nothing is stored or when UpdateChecker reports an
     * app upgrade, so an id saved by an earlier version is not reused and the caller registers
     * again.
     */
    public String getRegistrationId() {
        String id = mAppPreferences.getGcmRegistrationId();
        if (id == null) {
            Logger.i(TAG, "GCM registration id not found");
            id = "";
        } else if (BeldetroApplication.get(UpdateChecker.class).isAppUpgrade()) {
            Logger.i(TAG, "App version changed.");
            id = "";
        }

        return id;
    }
}
