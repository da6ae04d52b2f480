/*
 * Resets the menu-seen counter, opens the URI router's home intent as the root of a new task and
 * finishes itself, so the app restarts with home as its only screen.
 */
package com.beldetro.android.caa.ui.splashscreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.utils.BeldetroURIRouter;

/**
 * Restarts the app at the home screen in a fresh task.
 */
public class RestartActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BeldetroApplication.get( AppPreferences.class ).resetUserHasSeenMenuCount();
        BeldetroURIRouter beldetroURIRouter = BeldetroApplication.get(BeldetroURIRouter.class);
        Intent intent = beldetroURIRouter.getHomeIntent(this);
        // CLEAR_TASK only takes effect together with NEW_TASK; the pair removes every activity
        // already in the target task before home starts.
        intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
        startActivity(intent);
        finish();
    }

}
