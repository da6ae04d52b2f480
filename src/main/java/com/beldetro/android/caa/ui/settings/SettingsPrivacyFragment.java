/*
 * Shows three list preferences backed by the SharedPreferencesWrapper store and sends each change
 * to UserPrivacyManager. onCreate points the preference manager at that store before inflating the
 * XML, shows each list's current entry as its summary and registers itself as the change listener.
 * onPreferenceChange parses the new value into a level, picks the manager setter by preference key
 * and refreshes the summary.
 */
package com.beldetro.android.caa.ui.settings;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.user.connector.user.UserPrivacy;
import com.beldetro.android.caa.user.connector.user.UserPrivacyManager;
import com.beldetro.android.caa.utils.SharedPreferencesWrapper;

/**
 * The privacy choices of SettingsPrivacyActivity: who sees what the user watches, who sees the
 * profile and who may invite to TV rooms. The values are the ones SharedPreferencesWrapper keeps
 * from the current user's settings; a choice the user makes is sent through UserPrivacyManager.
 */
public class SettingsPrivacyFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before addPreferencesFromResource, so the inflated preferences read and
        // write this store and not the default one.
        getPreferenceManager().setSharedPreferencesName(SharedPreferencesWrapper.STORE_NAME);
        addPreferencesFromResource(R.xml.preferences_privacy);
        for (int key : new int[] { R.string.preferences_privacy_key_viewing, R.string.preferences_privacy_key_profile,
                R.string.preferences_privacy_key_rooms }) {
            // The cast requires each of these keys to be a ListPreference in preferences_privacy.
            // getEntry is the label of the stored value.
            ListPreference preference = (ListPreference) findPreference(getString(key));
            preference.setSummary(preference.getEntry());
            preference.setOnPreferenceChangeListener(this);
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        UserPrivacy.Level level = UserPrivacy.Level.parse(newValue.toString());
        if (level == null) {
            // Returning false rejects the change, so a value that does not parse is neither stored
            // nor sent.
            return false;
        }
        UserPrivacyManager userPrivacyManager = BeldetroApplication.get(UserPrivacyManager.class);
        String key = preference.getKey();
        if (key.equals(getString(R.string.preferences_privacy_key_viewing))) {
            userPrivacyManager.setShareViewingWith(level);
        } else if (key.equals(getString(R.string.preferences_privacy_key_profile))) {
            userPrivacyManager.setProfileVisibility(level);
        } else {
            userPrivacyManager.setAllowTvRoomInvitesFrom(level);
        }
        ListPreference list = (ListPreference) preference;
        // The summary is set by hand because the new value is stored only after this returns true.
        // The entry is found by newValue's index, so it is the label the user just picked.
        preference.setSummary(list.getEntries()[list.findIndexOfValue(newValue.toString())]);
        return true;
    }
}
