// Stand-in for the UserVoice SDK (not served): only the members the app calls. Its own contact
// form can't be had, so launchContactUs opens the configured support site's contact page in the
// browser, with the custom fields as query parameters.
package com.uservoice.uservoicesdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Map;

public final class UserVoice {

    private static Config sConfig;

    private UserVoice() {
    }

    public static void init(Config config, Context context) {
        sConfig = config;
    }

    public static void launchContactUs(Context context) {
        if (sConfig == null) {
            throw new IllegalStateException("UserVoice.init must be called first");
        }
        Uri.Builder uri = new Uri.Builder().scheme("https").authority(sConfig.getSite()).path("contact");
        if (sConfig.getForumId() != 0) {
            uri.appendQueryParameter("forum", String.valueOf(sConfig.getForumId()));
        }
        for (Map.Entry<String, String> field : sConfig.getCustomFields().entrySet()) {
            uri.appendQueryParameter(field.getKey(), field.getValue());
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri.build());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
