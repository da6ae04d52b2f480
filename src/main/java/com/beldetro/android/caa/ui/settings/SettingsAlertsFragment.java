/*
 * Shows the alert settings screen: a list whose adapter needs two downloads before the spinner
 * hides and the list refreshes. One download is the notification layout, the other is the
 * signed-in user's settings values. Except in Amazon partner builds, a header lets the user pick
 * general and reminder sounds through the system ringtone picker, and the picks are stored in app
 * preferences. The layout is fetched on resume until it has loaded. The values are fetched when a
 * connected user status event arrives on the bus, which is registered only between onResume and
 * onPause. A download error shows a toast and finishes the activity.
 */
package com.beldetro.android.caa.ui.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.beldetro.android.caa.BuildConfig;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.config.Partner;
import com.beldetro.android.caa.notifications.models.NotificationsLayout;
import com.beldetro.android.caa.setup.SetupActivityLauncher;
import com.beldetro.android.caa.ui.settings.adapters.SettingsAlertsAdapter;
import com.beldetro.android.caa.ui.shared.ViewUtils;
import com.beldetro.android.caa.ui.shared.ZeeFragmentBase;
import com.beldetro.android.caa.user.CurrentUserManager;
import com.beldetro.android.caa.user.UserStatusChangedEvent;
import com.beldetro.android.caa.user.connector.user.UserSettings;
import com.beldetro.android.caa.utils.comms.GsonZeeRequest;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class SettingsAlertsFragment extends ZeeFragmentBase {
    private static final String TAG = SettingsAlertsFragment.class.getSimpleName();
    /**
     * Request codes passed to the ringtone picker and matched again in onActivityResult to tell
     * which sound category was picked.
     */
    private static final int REQUEST_CODE_GENERAL = 1;
    private static final int REQUEST_CODE_REMINDERS = 2;
    /**
     * Inflated once and kept across view recreations, so the adapter, header and listeners are
     * built only on the first call.
     */
    private View mFragmentView;
    private View mLoadingView;
    private SettingsAlertsAdapter mAdapter;
    private View mNeedToLoginView;
    /**
     * Both flags must be true before onDownloadCompleted hides the spinner; the layout flag is
     * never reset, so the layout is fetched at most once successfully per instance.
     */
    private boolean mIsLayoutLoaded;
    private boolean mIsValuesLoaded;
    /**
     * Assigned only when the sound header is added, so both stay null in Amazon builds;
     * onActivityResult writes to them through ViewUtils.setTextIfPresent.
     */
    private TextView mSoundGeneralText;
    private TextView mSoundRemindersText;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On later calls the else branch returns the same view after detaching it from its old
        // container.
        if (mFragmentView == null) {
            mFragmentView = inflater.inflate(R.layout.settings_alerts, null);

            ListView list = (ListView) mFragmentView.findViewById(R.id.settings_alert_listview);

            mLoadingView = mFragmentView.findViewById(R.id.loading_spinner);
            mNeedToLoginView = mFragmentView.findViewById(R.id.settings_alert_needlogin);
            mAdapter = new SettingsAlertsAdapter(getActivity(), mVolleyRequestQueue);

            // Amazon partner builds get no sound header, which leaves both sound text views null.
            if (BuildConfig.PARTNER != Partner.AMAZON) {
                View header = LayoutInflater.from(mActivity).inflate(R.layout.settings_alerts_push_notification_sounds, null);
                View generalLL = header.findViewById(R.id.settings_alert_push_notification_sounds_general);
View remindersLL = header.findViewById(R.id.settings_alert_push_notification_sounds_reminders);
list.addHeaderView(header);

// Event listeners for Push Notification Sounds LinearLayouts
                generalLL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startRingtonePicker(REQUEST_CODE_GENERAL);
                    }
                });
                remindersLL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startRingtonePicker(REQUEST_CODE_REMINDERS);
                    }
                });
                mSoundGeneralText = (TextView) header.findViewById(R.id.settings_alert_push_notification_sounds_general_value);
                String soundGeneral = mAppPreferences.getSoundsGeneral();
                // A stored value equal to the default shows the app's default label; otherwise the
                // title comes from the ringtone at that URI, and if none resolves the text keeps
                // its layout value.
                if (isDefaultGeneralSound(soundGeneral)) {
                    mSoundGeneralText.setText(R.string.settings_alerts_push_notifications_beldetro_default);
                } else {
                    Ringtone ringtoneGeneral = RingtoneManager.getRingtone(mActivity, Uri.parse(soundGeneral));
                    if (ringtoneGeneral != null) {
                        mSoundGeneralText.setText(ringtoneGeneral.getTitle(mActivity));
                    }
                }
                mSoundRemindersText = (TextView) header.findViewById(R.id.settings_alert_push_notification_sounds_reminders_value);
                String soundReminder = mAppPreferences.getSoundsReminder();
                if (isDefaultReminderSound(soundReminder)) {
                    mSoundRemindersText.setText(R.string.settings_alerts_push_notifications_beldetro_default);
                } else {
                    Ringtone ringtoneReminders = RingtoneManager.getRingtone(mActivity, Uri.parse(soundReminder));
                    if (ringtoneReminders != null) {
                        mSoundRemindersText.setText(ringtoneReminders.getTitle(mActivity));
                    }
                }
            }
            // The header is added before the adapter is set, which ListView requires on older
            // platform versions.
            list.setAdapter(mAdapter);
            mNeedToLoginView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SetupActivityLauncher.startInAppSignup(mActivity, SetupActivityLauncher.RequiredSocialNetwork.ANY, null);
                }
            });
        } else {
            // A reused view can still be attached to the previous container; removing it lets the
            // caller attach it again without an already-has-parent error.
            if (mFragmentView.getParent() != null) {
                ((ViewManager) mFragmentView.getParent()).removeView(mFragmentView);
            }
        }
        return mFragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The spinner shows on every resume and is hidden only by onDownloadCompleted or by a
        // not-connected status event.
        mLoadingView.setVisibility(View.VISIBLE);
        mNeedToLoginView.setVisibility(View.GONE);
        if (!mIsLayoutLoaded) loadLayoutAsync();
        // Registration lets user status events reach this fragment, and a connected status is what
        // starts the values download.
        mBus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mBus.unregister(this);
    }

    @Subscribe
    public void onUserStatusChangedEvent(UserStatusChangedEvent userStatusChangedEvent) {
        CurrentUserManager.UserStatus status = userStatusChangedEvent.getUserStatus();
        // Statuses other than these two leave the views unchanged.
        if (status == CurrentUserManager.UserStatus.CONNECTED) {
            loadUserSettings();
        } else if (status == CurrentUserManager.UserStatus.NOT_CONNECTED) {
            mLoadingView.setVisibility(View.GONE);
            mNeedToLoginView.setVisibility(View.VISIBLE);
        }
    }

/**
 * The sound argument must be non-null, since equals is called on it; the comparison is against the
 * stored default URI string.
 */
private boolean isDefaultGeneralSound(final String sound) {
 return sound.equals(mAppPreferences.getSoundsGeneralDefault());
 }

 private boolean isDefaultReminderSound(final String sound) {
 return sound.equals(mAppPreferences.getSoundsReminderDefault());
 }

 /**
  * Only the two known request codes set the default URI, current URI and title used below; the
  * request code carries the category back to onActivityResult.
  */
 private void startRingtonePicker(final int requestCode) {
 String defaultUriStr = null;
 String existingUriStr = null;
 int titleResId = 0;
switch (requestCode) {
 case REQUEST_CODE_GENERAL:
 defaultUriStr = mAppPreferences.getSoundsGeneralDefault();
 existingUriStr = mAppPreferences.getSoundsGeneral();
 titleResId = R.string.settings_alerts_select_general_sound;
 break;
 case REQUEST_CODE_REMINDERS:
 defaultUriStr = mAppPreferences.getSoundsReminderDefault();
 existingUriStr = mAppPreferences.getSoundsReminder();
 titleResId = R.string.settings_alerts_select_reminders_sound;
 break;
 }
final Uri defaultUri = Uri.parse(defaultUriStr);
 final Uri existingUri = Uri.parse(existingUriStr);
 final String title = getString(titleResId);

final int type = RingtoneManager.TYPE_NOTIFICATION;
 final Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
 intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, title);
 intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, defaultUri);
 intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, existingUri);
 // The picker offers a default entry, hides the silent option and lists only notification sounds.
 intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
 intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
 intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, type);
 startActivityForResult(intent, requestCode);
 }

 @Override
 public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
 super.onActivityResult(requestCode, resultCode, data);

// Nothing changes when the pick is cancelled, returns no URI, or the URI resolves to no ringtone.
if (resultCode == Activity.RESULT_OK) {
 final Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
 if (uri != null) {
 final Ringtone ringtone = RingtoneManager.getRingtone(mActivity, uri);
 if (ringtone != null) {
 final String uriString = uri.toString();
 final String ringtoneTitle = ringtone.getTitle(mActivity);
switch (requestCode) {
 case REQUEST_CODE_GENERAL:
 // Picking the default entry clears the stored preference rather than saving its URI, and the
 // label shows the app default text.
 if (isDefaultGeneralSound(uriString)) {
 ViewUtils.setTextIfPresent(mSoundGeneralText, R.string.settings_alerts_push_notifications_beldetro_default);
 mAppPreferences.clearSoundsGeneral();
 } else {
 ViewUtils.setTextIfPresent(mSoundGeneralText, ringtoneTitle);
 mAppPreferences.setSoundsGeneral(uriString);
 }
 break;
 case REQUEST_CODE_REMINDERS:
 if (isDefaultReminderSound(uriString)) {
 ViewUtils.setTextIfPresent(mSoundRemindersText, R.string.settings_alerts_push_notifications_beldetro_default);
 mAppPreferences.clearSoundsReminder();
 } else {
 ViewUtils.setTextIfPresent(mSoundRemindersText, ringtoneTitle);
 mAppPreferences.setSoundsReminder(uriString);
 }
 break;
 }
 }
 }
 }
 }

    /**
     * Both download callbacks call this, and whichever finishes second hides the spinner and
     * refreshes the list; for example, values arriving first leave the spinner up until the layout
     * arrives.
     */
    private void onDownloadCompleted() {
        if (mIsLayoutLoaded && mIsValuesLoaded) {
            mLoadingView.setVisibility(View.GONE);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void loadLayoutAsync() {
        String url = mServiceUrls.getConnectorAlertAndNotificationSettingsUrl();
        // The TAG on the request lets onStop cancel it.
        mVolleyRequestQueue.add(new GsonZeeRequest<NotificationsLayout>(TAG, Request.Priority.IMMEDIATE, Request.Method.GET, url, NotificationsLayout.class, new Response.Listener<NotificationsLayout>() {
            @Override
            public void onResponse(NotificationsLayout response) {
                // The adapter receives the flattened layout list; the spinner stays until the
                // values have loaded too.
                mAdapter.setLayout(response.getFlatList());
                mIsLayoutLoaded = true;
                onDownloadCompleted();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof NoConnectionError) {
                    mToastManager.showNoInternetConnectionError();
                } else {
                    mToastManager.showGenericServerError();
                }
                getActivity().finish();
            }
        }));
    }

    @Override
    public void onStop() {
        // Cancels every request tagged with TAG, so neither download calls back after the fragment
        // stops. A layout fetch cancelled here leaves mIsLayoutLoaded false, so onResume starts it
        // again.
        mVolleyRequestQueue.cancelAll(TAG);
        super.onStop();
    }

    private void loadUserSettings() {
        // Reset so the spinner stays up until these fresh values arrive, even when the layout has
        // already loaded.
        mIsValuesLoaded = false;
        String url = mServiceUrls.getConnectorMeSettingsUrl();
        mVolleyRequestQueue.add(new GsonZeeRequest<UserSettings>(TAG, Request.Priority.IMMEDIATE, Request.Method.GET, url, com.beldetro.android.caa.user.connector.user.UserSettings.class, new Response.Listener<UserSettings>() {
            @Override
            public void onResponse(UserSettings response) {
                mAdapter.setSettings(response);
                mIsValuesLoaded = true;
                onDownloadCompleted();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof NoConnectionError) {
                    mToastManager.showNoInternetConnectionError();
                } else {
                    mToastManager.showGenericServerError();
                }
                getActivity().finish();
            }
        }));
    }
}
