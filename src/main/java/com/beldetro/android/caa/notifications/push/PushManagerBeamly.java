/*
 * On login, makes sure a GCM registration id exists and passes it to
 * ZPushManager.registerBeamlyAsync. A usable stored id from getRegistrationId goes straight
 * through. An empty one starts a background GCM registration, whose result is saved to
 * AppPreferences before it is passed on. The zuid argument is not used.
 */
package com.beldetro.android.caa.notifications.push;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.utils.Logger;

import java.io.IOException;

/**
 * Registers device to Beamly push service
 */
class PushManagerBeamly extends PushManager
{
    private static final String TAG = PushManagerBeamly.class.getSimpleName();

    private final Context mContext;

    PushManagerBeamly(ZPushManager pushManager, PushAttributesManager pushAttributesManager, AppPreferences appPreferences, Context context) {
        super(pushManager, pushAttributesManager, appPreferences);
        mContext = context;
    }

    @Override
    public void onUserLogin(String zuid)
    {
        registerAsync();
    }

    private void registerAsync() {
        // Empty means nothing is stored or the app was upgraded, as decided by getRegistrationId.
        String gcmRegistrationId = mPushAttributesManager.getRegistrationId();
        if (!TextUtils.isEmpty(gcmRegistrationId))
        {
            mZPushManager.registerBeamlyAsync(gcmRegistrationId);
        }
        else
        {
            registerGcmAsync();
        }
    }

    private void registerGcmAsync() {
        // gcm.register blocks on the network, so it runs in doInBackground, and the result is
        // handled in onPostExecute on the main thread.
        new AsyncTask<Void, Void, String>()
        {
            @Override
            protected String doInBackground(Void... params)
            {
                String regId = null;
                try
                {
                    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(mContext);
                    regId = gcm.register(BeldetroApplication.getGcmSender());
                }
                catch (IOException ex)
                {
                    // A failure leaves regId null, which onPostExecute treats as nothing to do;
                    // there is no retry here.
                    Logger.e(TAG, "GCM registration failed: " + ex.getMessage());
                }
                return regId;
            }

            @Override
            protected void onPostExecute(String gcmRegistrationId)
            {
                super.onPostExecute(gcmRegistrationId);
                if (TextUtils.isEmpty(gcmRegistrationId))
                {
                    return;
                }
                // Saved before registering so a later login can reuse it without another GCM call,
                // unless an upgrade clears it.
                mAppPreferences.setGcmRegistrationId(gcmRegistrationId);
                mZPushManager.registerBeamlyAsync(gcmRegistrationId);
            }
        }.execute();
    }

}
