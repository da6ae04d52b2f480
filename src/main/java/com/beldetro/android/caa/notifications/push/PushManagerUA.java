/*
 * On login, builds a set of "Name:value" tags from PushAttributesManager and hands them, with the
 * zuid as alias, to the Urban Airship PushManager. A string attribute is added only when it is
 * non-null, the app build only when it is not negative, and the provider id only when it is
 * positive. Any exception from the Urban Airship call is swallowed, so login goes on without an
 * alias or tags.
 */
package com.beldetro.android.caa.notifications.push;

import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.utils.Logger;
import com.beldetro.android.caa.utils.collections.Sets;

import java.util.Locale;
import java.util.Set;

/**
 * Registers device to UrbanAirship service
 */
class PushManagerUA extends PushManager
{
    private static final String TAG = PushManagerUA.class.getSimpleName();

    PushManagerUA(ZPushManager pushManager, PushAttributesManager pushAttributesManager, AppPreferences appPreferences) {
        super(pushManager, pushAttributesManager, appPreferences);
    }

    @Override
    void onUserLogin(String zuid) {
        setAliasAndTags(zuid);
    }

    private void setAliasAndTags(String zuid)
    {
        // A hash set, so tag order isn't kept and identical tags collapse into one.
        final Set<String> TAGS = Sets.newHashSet();

        String manufacturer = mPushAttributesManager.getDeviceManufacturer();
        if (manufacturer != null)
        {
            TAGS.add(String.format("DeviceManufacturer:%s", manufacturer));
        }

        String deviceModel = mPushAttributesManager.getDeviceModel();
        if (deviceModel != null)
        {
            TAGS.add(String.format("DeviceModel:%s", deviceModel));
        }

        String deviceVersion = mPushAttributesManager.getDeviceVersion();
        if (deviceVersion != null)
        {
            TAGS.add(String.format("DeviceVersion:%s", deviceVersion));
        }

        String appVersion = mPushAttributesManager.getAppVersion();
        if (appVersion != null)
        {
            TAGS.add(String.format("AppVersion:%s", appVersion));
        }

        int appBuild = mPushAttributesManager.getAppBuild();
        if (appBuild >= 0)
        {
            // Locale.US keeps the digits ASCII; e.g. build 42 gives "AppBuild:a42", while the -1
            // failure value is skipped.
            TAGS.add(String.format(Locale.US, "AppBuild:a%d", appBuild));
        }

        String authenticated = mPushAttributesManager.getUserAuthenticated();
        if (authenticated != null)
        {
            TAGS.add(String.format("UserAuthenticated:%s", authenticated));
        }

        String lastActive = mPushAttributesManager.getUserLastActive();
        if (lastActive != null)
        {
            TAGS.add(String.format("UserLastActive:%s", lastActive));
        }

        String deviceLanguage = mPushAttributesManager.getDeviceLanguage();
        if (deviceLanguage != null)
        {
            TAGS.add(String.format("DeviceLanguage:%s", deviceLanguage));
        }

        String deviceTimezone = mPushAttributesManager.getDeviceTimezone();
        if (deviceTimezone != null)
        {
            TAGS.add(String.format("DeviceTimezone:%s", deviceTimezone));
        }

        long providerId = mPushAttributesManager.getUserProviderId();
        // Provider ids of zero or below are left out.
        if (providerId > 0)
        {
            TAGS.add(String.format(Locale.US, "UserProviderId:%d", providerId));
        }

        try
        {
            // The fully qualified name is needed because this package's own PushManager class
            // shadows the library's.
            com.urbanairship.push.PushManager.shared().setAliasAndTags(zuid, TAGS);
            // Logged only if the call above didn't throw.
            Logger.i(TAG, "APID Alias: " + zuid);
        }
        catch (Exception ignore) {}
    }
}
