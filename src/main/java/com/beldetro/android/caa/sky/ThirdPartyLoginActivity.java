package com.beldetro.android.caa.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;

import tracking.easytracker.beldetro.EasyTracker;

/**
 * The view and callback are handed over in static fields, since a View cannot go in an Intent.
 * start must run before the activity is created.
 */
public class ThirdPartyLoginActivity extends ZeeActivityBase implements ThirdPartyLoginView.LoginCallback {

    private static ThirdPartyLoginView.LoginCallback callback;
    private static ThirdPartyLoginView loginView;

    private boolean success = false;

    public static void start(ThirdPartyLoginView loginView, ThirdPartyLoginView.LoginCallback callback) {
        Context context = loginView.getContext();
        ThirdPartyLoginActivity.loginView = loginView;
        ThirdPartyLoginActivity.callback = callback;
        Intent intent = new Intent(context, ThirdPartyLoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(loginView);
        loginView.setCallback(this);
        BeldetroApplication.get(EasyTracker.class).trackPageView(loginView.getPageViewPath());
    }

    /**
     * The outcome is sent from onPause, once the activity is finishing. Finishing without a prior
     * success counts as a cancel; a pause that leaves the form open sends nothing.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (success) {
            callback.onSuccess();
        } else if (isFinishing()) {
            callback.onCancel();
        }
    }

    @Override
    public void onSuccess() {
        success = true;
        finish();
    }

    @Override
    public void onCancel() {
        success = false;
        finish();
    }

    /**
     * Errors go straight through and the activity stays open so the user can try again.
     */
    @Override
    public void onError(String message) {
        callback.onError(message);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the static references stops them holding the view and its context after the
        // activity is gone. They are kept when the activity is only being recreated, for example
        // after a rotation, and the view leaves this layout so that the new activity can show it.
        if (isFinishing()) {
            loginView = null;
            callback = null;
        } else {
            ((ViewGroup) loginView.getParent()).removeView(loginView);
        }
    }

}
