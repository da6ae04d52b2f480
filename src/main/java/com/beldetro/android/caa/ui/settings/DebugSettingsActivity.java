/*
 * Debug-only preference screen for switching the back-end environment, toggling the legacy-user
 * flag, and linking Twitter or Facebook credentials locally. registerDebugUI opens it from a long
 * press, but only while the app is in debug mode. The preference listeners write changes straight
 * to AppPreferences and LoginChecker. The two social rows run local logins through an
 * AuthenticationFacade bound to this activity, and activity results are forwarded to that facade.
 * Leaving by back or by the home button reapplies the legacy flags and restarts the app through
 * RestartActivity, so the changes take effect on a fresh start.
 */
package com.beldetro.android.caa.ui.settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.squareup.otto.Bus;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.authentication.AuthenticationFacade;
import com.beldetro.android.caa.authentication.callbacks.LoginFbCallback;
import com.beldetro.android.caa.authentication.callbacks.SigninTwitterCallback;
import com.beldetro.android.caa.authentication.model.ZGatewayError;
import com.beldetro.android.caa.config.AppGlobals;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.config.Environment;
import com.beldetro.android.caa.ui.splashscreen.RestartActivity;
import com.beldetro.android.caa.user.CurrentUserManager;
import com.beldetro.android.caa.utils.LoginChecker;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import tracking.easytracker.beldetro.EasyTracker;

public class DebugSettingsActivity extends PreferenceActivity {

    /**
     * These keys must match the preference keys declared in R.xml.debug_preference; findPreference
     * returns null for a key it does not know.
     */
    private static final String KEY_ZEEDEBUG_ENV = "zeedebug_env";
    private static final String KEY_ZEEDEBUG_LEGACY_USER = "zeedebug_upgrading_user";
    
    private static final String KEY_ZEEDEBUG_LEGACY_TWITTER = "zeedebug_legacy_tw";
    private static final String KEY_ZEEDEBUG_LEGACY_FACEBOOK = "zeedebug_legacy_fb";

    private AppPreferences mPrefs;
    private LoginChecker mLoginChecker;
    private CheckBoxPreference legacyPref;
    private AuthenticationFacade.AuthenticationFacadeWithActivity mAuthFacadeWithActivity;
    
    /**
     * A convenience method to register the long click listener that will
     * open this activity when the app is in debug mode.
     */
    public static void registerDebugUI(final Context context, final View view) {
        // Outside debug mode no listener is set, so a long press keeps the view's normal
        // behaviour.
        if (BeldetroApplication.get(AppPreferences.class).isDebugMode()) {
            view.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    context.startActivity(new Intent(context,
                            DebugSettingsActivity.class));
                    // Returning true marks the long press as consumed.
                    return true;
                }
            });
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPrefs = BeldetroApplication.get(AppPreferences.class);
        mLoginChecker = BeldetroApplication.get(LoginChecker.class);
        // The facade is bound to this activity instance, and onActivityResult below forwards
        // results to it.
        mAuthFacadeWithActivity = new AuthenticationFacade.AuthenticationFacadeWithActivity(this, 
                BeldetroApplication.get(VolleyRequestQueue.class), BeldetroApplication.get(CurrentUserManager.class), BeldetroApplication.get(EasyTracker.class),
                BeldetroApplication.get(AppPreferences.class), BeldetroApplication.get(AppGlobals.class), BeldetroApplication.get(Bus.class));

        addPreferencesFromResource(R.xml.debug_preference);

        Environment.Tier[] environments = Environment
                .getAvailableTiers(mPrefs);
        // Entries and entry values are both the tier names, so the stored value is always a name
        // that Environment.Tier.valueOf can turn back into a tier.
        CharSequence[] environmentEntries = new CharSequence[environments.length];

        // create utility array of available environments for use by
        // setEntries()
        for (int i = 0; i < environments.length; i++) {
            environmentEntries[i] = environments[i].name();
        }

        ListPreference envPref = (ListPreference) findPreference(KEY_ZEEDEBUG_ENV);
        envPref.setEntries(environmentEntries);
        envPref.setEntryValues(environmentEntries);
        // Selects the row by the current tier's ordinal. This assumes that position i of the
        // available-tiers array holds the tier whose ordinal is i.
        envPref.setValueIndex(mPrefs.getEnvironment().ordinal());
        envPref.setSummary(envPref.getValue());
        envPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                preference.setSummary(newValue.toString());
                // The new tier is saved before resetManagers runs, so anything that reads the
                // environment during the reset sees the new value.
                mPrefs.setEnvironment(Environment.Tier.valueOf(newValue.toString()));
                BeldetroApplication.getInstance().resetManagers();
                // Returning true lets the ListPreference persist the chosen value.
                return true;
            }

        });

        legacyPref = (CheckBoxPreference) findPreference(KEY_ZEEDEBUG_LEGACY_USER);
        // The checkbox starts from LoginChecker's flag, not from the preference's own stored
        // value.
        legacyPref.setChecked(mLoginChecker.isLegacyBeldetroUser());
        legacyPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                final boolean legacyUser = (Boolean) newValue;
                mLoginChecker.setLegacyBeldetroUser(legacyUser);

                // Turning the flag on also clears the skip flag. Turning it off leaves the skip
                // flag unchanged.
                if (legacyUser) {
                    // set upgrade dialog skip flag
                    BeldetroApplication.get(LoginChecker.class).setLegacyUserSkipSession(false);
                }
                
                return true;
            }
        });
        
        
        final Preference connectTwitterPref = findPreference(KEY_ZEEDEBUG_LEGACY_TWITTER);
        
        // The summary only reports credentials that are already saved. Nothing on this screen
        // switches it back to a disconnected state.
        if(mLoginChecker.hasSavedTwitterCredentials()){
            connectTwitterPref.setSummary("connected");
        }
        
        connectTwitterPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Every callback, success or failure, dismisses the dialog, so each outcome ends
                // the progress spinner.
                final ProgressDialog progress = new ProgressDialog(DebugSettingsActivity.this);
                progress.setMessage("loading");
                progress.show();
                mAuthFacadeWithActivity.loginWithTwitterLocally(new SigninTwitterCallback() {

                    @Override
                    public void onFailedWithNoInternetConnection() {
                        showConnectError();
                        progress.dismiss();
                    }

                    @Override
                    public void onSocialAuthFailed() {
                        showConnectError();
                        progress.dismiss();
                    }

                    @Override
                    public void onLoginFailedWithNoBeldetroAccount() {
                        showConnectError();
                        progress.dismiss();
                        
                    }

                    @Override
                    public void onLoginFailed() {
                        showConnectError();
                        progress.dismiss();
                    }

                    @Override
                    public void onLoginSuccess(boolean beldetroAccount) {
                        progress.dismiss();
                        // On success only the summary changes; the flag telling whether a Beldetro
                        // account exists is ignored.
                        connectTwitterPref.setSummary("connected");
                    }

                });
                
                // Returning false reports the click as unhandled, which leaves any default action
                // of the preference in place.
                return false;
            }
        });
        
        
        final Preference connectFacebookPref = findPreference(KEY_ZEEDEBUG_LEGACY_FACEBOOK);

        // Same pattern as the Twitter row: saved credentials mark the row connected up front.
        if (mLoginChecker.hasSavedFacebookCredentials()) {
            connectFacebookPref.setSummary("connected");
        }

        connectFacebookPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {

                final ProgressDialog progress = new ProgressDialog(DebugSettingsActivity.this);
                progress.setMessage("loading");
                progress.show();

                // The Facebook callbacks mirror the Twitter ones. Each kind of failure shows the
                // same toast, and only success marks the row connected.
                mAuthFacadeWithActivity.loginWithFacebookLocally(new LoginFbCallback() {

                    @Override
                    public void onUpdateCurrentUserFailed() {
                        showConnectError();
                        progress.dismiss();
                    }

                    @Override
                    public void onSocialAuthFailed() {
                        showConnectError();
                        progress.dismiss();
                    }

                    @Override
                    public void onLoginSuccess(boolean beldetroAccount) {
                        progress.dismiss();
                        connectFacebookPref.setSummary("connected");
                    }

                    @Override
                    public void onLoginFailed(ZGatewayError error) {
                        showConnectError();
                        progress.dismiss();
                    }

                    @Override
                    public void onFailedWithNoInternetConnection() {
                        showConnectError();
                        progress.dismiss();
                    }

                });

                return false;
            }
        });
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Reports resume to the application instance; onPause makes the matching report.
        BeldetroApplication.getInstance().onActivityResumed(this);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding lets the facade handle the results of activities started during its local
        // logins.
        mAuthFacadeWithActivity.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        BeldetroApplication.getInstance().onActivityPaused(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // back button
        case android.R.id.home:
            // The home button applies the settings and restarts the app instead of only navigating
            // up.
            applySettings();
            return true;
        default:

        }
        return super.onOptionsItemSelected(item);
    }

    protected void applySettings() {
        // save new settings
        mLoginChecker.setLegacyBeldetroUser(legacyPref.isChecked());
        mLoginChecker.setLegacyUserSkipSession(false);
        
        // restart the app
        finish();
        // FLAG_ACTIVITY_NEW_TASK starts the restart screen in a new task rather than on top of
        // this finishing activity.
        Intent intent = new Intent(DebugSettingsActivity.this, RestartActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        applySettings();
        // applySettings has already called finish, so super.onBackPressed runs on an activity that
        // is finishing.
        super.onBackPressed();
    }
    
    private void showConnectError(){
        // The same toast is shown for every kind of connection failure.
        Toast.makeText(DebugSettingsActivity.this, "Failure to connect", Toast.LENGTH_SHORT).show();
    }
}
