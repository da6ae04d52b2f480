/*
 * Opens the UserVoice contact form with support context attached. It builds a Config for the
 * support site and adds a forum id when one is set. It then fills custom fields with the user
 * agent, a line of guide and provider details, and a user id. It calls UserVoice.init with that
 * config before launchContactUs.
 */
package com.beldetro.android.caa.ui.settings;

import android.content.Context;

import com.uservoice.uservoicesdk.Config;
import com.uservoice.uservoicesdk.UserVoice;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppGlobals;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.user.CurrentUserManager;
import com.beldetro.android.caa.user.connector.user.CurrentUser;

import epg.CurrentProviderManager;

import java.util.HashMap;
import java.util.Map;

public class UserVoiceLauncher {

    public static void launchContactUs(Context context) {
        AppPreferences appPreferences = BeldetroApplication.get(AppPreferences.class);
        CurrentUserManager currentUserManager = BeldetroApplication.get(CurrentUserManager.class);
        
        Config config = new Config("support.example");
        int forumId = BeldetroApplication.get(AppGlobals.class).getUserVoiceForumId();
        // A forum id of 0 is treated as unset, so the Config keeps its default forum.
        if (forumId != 0) {
            config.setForumId(forumId);
        }
        Map<String, String> customFields = new HashMap<String, String>();
        customFields.put("AppDetails", appPreferences.getUserAgent());
        StringBuilder epgDetails = new StringBuilder();
        // The parts are joined as "TVC, time zone, zip, region:provider, provider name", for
        // example "A, B, 12345, 7:42, Name". Only region and provider id are joined by a colon.
        // getCurrentProvider() must be non-null here.
        epgDetails.append(BeldetroApplication.get(AppPreferences.class).getTVC()).append(", ").
        append(BeldetroApplication.get(AppPreferences.class).getTimeZoneCode()).append(", ").
        append(BeldetroApplication.get(CurrentProviderManager.class).getCurrentZipcode()).append(", ").
        append(BeldetroApplication.get(CurrentProviderManager.class).getCurrentRegionId()).append(":").
        append(BeldetroApplication.get(CurrentProviderManager.class).getCurrentProviderId()).append(", ").
        append(BeldetroApplication.get(CurrentProviderManager.class).getCurrentProvider().getName());
        customFields.put("EPG", epgDetails.toString());
        CurrentUser currentUser = currentUserManager.getCurrentUser();
        // When no user is signed in, the anonymous uid stands in so the ticket can still be
        // traced.
        String zuser = currentUser != null ? currentUser.getUserId() : appPreferences.getAnonUid();
        customFields.put("ZUser", zuser);
        config.setCustomFields(customFields);
        // init must come before launchContactUs so the form opens with this config and these
        // fields.
        UserVoice.init(config, context);
        
        UserVoice.launchContactUs(context);
    }
}
