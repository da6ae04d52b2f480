/*
 * Keeps the family mode switch and the single TwitterProfanityMatcher it drives. The on/off state
 * is read from AppPreferences at construction and written back on each change. While family mode
 * is on, the profanity list is fetched through SharedPrefsJsonFetcher and loaded into the matcher.
 * Registered ProfanityMatcherListener objects hear about enable and disable changes, and about the
 * matcher once its list arrives. mFetcher doubles as an in-flight marker, so a second fetch does
 * not start while one is pending.
 */
package com.beldetro.android.caa.externalnetworks.twitter.familymode;

import android.content.Context;

import com.beldetro.android.caa.AppModule;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.utils.comms.JsonRequest;
import com.beldetro.android.caa.utils.comms.SharedPrefsJsonFetcher;

import java.util.ArrayList;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class FamilyModeManager {

    /**
     * The enabled callback passes the shared matcher, which may still be empty if the list has not
     * arrived yet.
     */
    public interface ProfanityMatcherListener {

        void onProfanityMatcherDisabled();

        void onProfanityMatcherEnabled(TwitterProfanityMatcher matcher);

    }

    private final Context mContext;
    private final ServiceUrls mServiceUrls;
    private final TwitterProfanityMatcher mProfanityMatcher;
    private final ArrayList<ProfanityMatcherListener> mProfanityMatcherListeners;
    private final AppPreferences mAppPreferences;
    private boolean mEnabled;

    /**
     * Non-null only while a fetch is pending. Every fetchSettings callback clears it, which lets
     * setEnabled start a new fetch after a failure.
     */
    private SharedPrefsJsonFetcher<FamilyModeSettings> mFetcher;

    @Inject
    public FamilyModeManager(@AppModule.ForApplication Context context, ServiceUrls serviceUrls, AppPreferences appPreferences) {
        mContext = context;
        mServiceUrls = serviceUrls;
        mAppPreferences = appPreferences;
        mProfanityMatcher = new TwitterProfanityMatcher();
        mProfanityMatcherListeners = new ArrayList<ProfanityMatcherListener>();
        mEnabled = appPreferences.isFamilyModeEnabled();
        if (mEnabled) {
            fetchSettings();
        }
    }

    /**
     * A null listener is ignored and each listener is stored once. With notifyCurrentStatus set,
     * the listener is still told the current state even if it was already registered.
     */
    public void addProfanityMatcherListener(ProfanityMatcherListener listener, boolean notifyCurrentStatus) {
        if (listener != null) {
            if (!mProfanityMatcherListeners.contains(listener)) {
                mProfanityMatcherListeners.add(listener);
            }
            if (notifyCurrentStatus) {
                if ( ! mEnabled) {
                    listener.onProfanityMatcherDisabled();
                } else {
                    listener.onProfanityMatcherEnabled(mProfanityMatcher);
                }
            }
        }
    }

    public TwitterProfanityMatcher getTwitterProfanityMatcher() {
        return mProfanityMatcher;
    }

    public void removeListener(ProfanityMatcherListener listener) {
        mProfanityMatcherListeners.remove(listener);
    }

    private void fetchSettings() {
        mFetcher = new SharedPrefsJsonFetcher<FamilyModeSettings>(mContext, "beldetroCache");
        mFetcher.getAsync("familymodeCache", mServiceUrls.getFamilyModeUrl(),
                FamilyModeSettings.class, new JsonRequest.RequestCompleteCallback<FamilyModeSettings>() {
                    @Override
                    public void onSuccess(int statusCode, FamilyModeSettings response) {
                        if (mProfanityMatcher != null && response != null) {
                            mProfanityMatcher.setProfanities(response.getProfanities());
                            // Checked again because family mode may have been switched off while
                            // the request was pending. The profanities are loaded either way, so a
                            // later enable can notify listeners at once.
                            if (mEnabled) {
                                dispatchProfanityMatcherEnabled();
                            }
                        }
                        mFetcher = null;
                    }

                    @Override
                    public void onNoInternetConnectionError() {
                        mFetcher = null;
                    }

                    @Override
                    public void onError(int statusCode, String errorResponse) {
                        mFetcher = null;
                    }
                });
    }

    /**
     * Setting the current value does nothing. Turning on with a loaded matcher notifies listeners
     * at once; otherwise it starts a fetch unless one is pending, and notification waits for
     * onSuccess. Turning off only notifies listeners, and the matcher keeps its patterns.
     */
    public void setEnabled(boolean enabled) {
        if (enabled != mEnabled) {
            mEnabled = enabled;
            mAppPreferences.setFamilyModeEnabled(enabled);
            if (enabled) {
                if (mProfanityMatcher.isPopulated()) {
                    dispatchProfanityMatcherEnabled();
                } else {
                    if (mFetcher == null) {
                        fetchSettings();
                    }
                }
            } else {
                dispatchProfanityMatcherDisabled();
            }
        }
    }

    private void dispatchProfanityMatcherEnabled() {
        for(ProfanityMatcherListener listener : mProfanityMatcherListeners) {
            listener.onProfanityMatcherEnabled(mProfanityMatcher);
        }
    }

    private void dispatchProfanityMatcherDisabled() {
        for(ProfanityMatcherListener listener : mProfanityMatcherListeners) {
            listener.onProfanityMatcherDisabled();
        }
    }
}
