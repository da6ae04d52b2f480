/*
 * Base for the push registration strategies: it holds the shared ZPushManager,
 * PushAttributesManager and AppPreferences, and each subclass decides in onUserLogin what to
 * register for the given zuid.
 */
package com.beldetro.android.caa.notifications.push;

import com.beldetro.android.caa.config.AppPreferences;

abstract class PushManager {

    final ZPushManager mZPushManager;
    final PushAttributesManager mPushAttributesManager;
    final AppPreferences mAppPreferences;

    PushManager(ZPushManager pushManager, PushAttributesManager pushAttributesManager, AppPreferences appPreferences) {
        mZPushManager = pushManager;
        mPushAttributesManager = pushAttributesManager;
        mAppPreferences = appPreferences;
    }

    abstract void onUserLogin(String zuid);
}
