/*
 * Decides where the app opens. On a repeat launch it routes at once; on the first launch it binds
 * the config service and waits for the DataListener callback to report the config loaded. Routing
 * maps an incoming deep-link URI to an intent through the URI router, falls back to the home
 * intent, and starts a signup flow instead when the login checker asks for one. Every routing pass
 * ends in finish, so the splash screen does not stay in the back stack.
 */
package com.beldetro.android.caa.ui.splashscreen;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.configservice.ConfigServiceManager;
import com.beldetro.android.caa.setup.SetupActivityLauncher;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;
import com.beldetro.android.caa.utils.Logger;
import com.beldetro.android.caa.utils.LoginChecker;
import com.beldetro.android.caa.utils.BeldetroURIRouter;

import data.DataSource;

import misc.WhatsNewChecker;

public class SplashScreenActivity extends ZeeActivityBase implements DataSource.DataListener
{
	/**
	 * With zero delay the bind still runs as a posted message after onStart returns, not inline.
	 */
	private static final int DELAY = 0;
    private Handler handler = new Handler();
    private ConfigServiceManager configServiceManager;
    private BeldetroURIRouter beldetroURIRouter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the flag is already in place while the base class's
		// onCreate runs.
		setIsProtectedByLogin(false);
        super.onCreate(savedInstanceState);
        beldetroURIRouter = BeldetroApplication.get(BeldetroURIRouter.class);
        configServiceManager = BeldetroApplication.get(ConfigServiceManager.class);
	}

    @Override
    protected void onStart() {
        super.onStart();
        if (!mAppPreferences.isFirstLaunch()) {
            launchAppropriateActivity();
        } else {
            handler.postDelayed( new Runnable() {

                @Override
                public void run() {
                    configServiceManager.bind(SplashScreenActivity.this);
                }
            }, DELAY );
        }
    }

    @Override
    public boolean onDataChanged() {
        if (configServiceManager.isLoaded()) {
            launchAppropriateActivity();
            return false;
        }
        return true;
    }

    private void launchAppropriateActivity() {
        Intent intent = null;
        // handle deeplink
        Uri dataUri = getIntent().getData();
        String dataUriString = null;
        if (dataUri != null) {
            Logger.d(SplashScreenActivity.class.getSimpleName(), String.format("Launched with beldetro URI: beldetro://%s%s", dataUri.getHost(), dataUri.getPath()));
            dataUriString = dataUri.toString();
        }
        // A URI whose string form is empty counts as not handled, so it goes straight to the home
        // intent.
        boolean handledURI = !TextUtils.isEmpty(dataUriString);
        if (handledURI) {
            intent = beldetroURIRouter.getIntentForAction(this, dataUriString, false, BeldetroURIRouter.DefaultIntentType.HOME);
        }
        // Reached when no URI came in or the router returned null for it. The extra keeps the
        // incoming URI in the second case and a fixed home URI in the first.
        if (intent == null) {
            intent = beldetroURIRouter.getHomeIntent(this);
            intent.putExtra("launchUri", handledURI?dataUriString:"beamly://home");
        }
        WhatsNewChecker whatsNewChecker = BeldetroApplication.get( WhatsNewChecker.class );
        if (!mAppPreferences.isSetupCompleted()) {
            // first time user uses app - so just update the last seen version
            whatsNewChecker.setVersionAsShown();
        }
        // NEW_TASK is needed because this activity finishes right after starting the target.
        intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        // When signup is started the routed intent is dropped, and the URI string is handed to the
        // signup flow instead.
        if (!launchSetupIfNecessary(dataUriString)) {
            startActivity( intent );
        }
        finish();
    }

    /**
     * Returns true only when a signup screen was started, which happens whenever the needed signup
     * type is not NONE.
     */
    private boolean launchSetupIfNecessary( String dataUriString ) {
        boolean launched = false;
        LoginChecker.SignupType signupType = mLoginChecker.getSignupTypeNeeded();
        if( signupType != LoginChecker.SignupType.NONE ) {
            SetupActivityLauncher.startSignup( signupType, this, dataUriString );
            // Zero animation resources switch from splash to signup with no transition animation.
            overridePendingTransition( 0, 0 );
            launched = true;
        }
        return launched;
    }
}
