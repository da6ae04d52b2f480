/*
 * Decides which TV guide provider, region and zipcode the app uses. Values the user saved in
 * AppPreferences come first; otherwise a default entry is picked from the configured country
 * schedule by the device timezone. The constructor and setDefaultProviderFromConfig compute that
 * default, and setLocationForDefaultProvider asks LocationServiceManager to resolve a location for
 * it. detectDefaultProvider runs an asynchronous network check; on success it stores a detected
 * master provider and recomputes the default so that master-specific entries take priority. The
 * getters read preferences on every call, while the cached default changes only when those setters
 * run.
 */
package epg;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.beldetro.android.caa.AppModule;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.config.configservice.model.ConfigCommonScheduleDefaults;
import com.beldetro.android.caa.config.configservice.model.ConfigSupportedCountrySchedule;
import com.beldetro.android.caa.config.locationservice.LocationServiceManager;
import com.beldetro.android.caa.utils.Logger;

import java.io.IOException;
import java.util.List;
import java.util.TimeZone;

import javax.inject.Inject;
import javax.inject.Singleton;

import misc.AsyncTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

@Singleton
public class CurrentProviderManager {
    private final Context mContext;
    private final AppPreferences mAppPreferences;
    /**
     * Last schedule saved to preferences, kept so the detection callback can recompute the default
     * without reloading it.
     */
    private ConfigSupportedCountrySchedule mDefaultSchedule;
    /**
     * Default entry picked from mDefaultSchedule. It is null when no schedule is saved, and then
     * the getters below return null or -1 unless the user set a value.
     */
    private ConfigCommonScheduleDefaults mDefaultProvider;

    //
    // Init
    //
    @Inject
    public CurrentProviderManager(@AppModule.ForApplication Context context, AppPreferences appPreferences) {
        mContext         = context;
        mAppPreferences  = appPreferences;
        // getDefaultsForTimezone also reads the detected master provider already stored in
        // preferences, so a detection from an earlier run still shapes this default.
        mDefaultSchedule = mAppPreferences.getDefaultSchedule();
        mDefaultProvider = getDefaultsForTimezone(mDefaultSchedule);
    }

    //
    // User settings first, falling back to the defaults for the current timezone
    //
    public boolean  isProviderSetUpByUser() { return mAppPreferences.getUserProvider() != null; }
    public boolean  isProviderAutoDetected(){ return mAppPreferences.getDetectedMasterProvider() != null; }
    public EpgProvider getCurrentProvider() { return mAppPreferences.getUserProvider() != null ? mAppPreferences.getUserProvider() : (mDefaultProvider != null ? new EpgProvider(mDefaultProvider.getProvider(), mDefaultProvider.getProviderName()) : null); }
    /**
     * The user id counts as unset only when it is exactly -1; -1 is also the result when neither
     * source has a provider.
     */
    public long        getCurrentProviderId(){ return mAppPreferences.getUserProviderId() != -1 ? mAppPreferences.getUserProviderId() : (mDefaultProvider != null ? mDefaultProvider.getProvider() : -1); }
    public EpgRegion   getCurrentRegion()   { return mAppPreferences.getUserRegion() != null ? mAppPreferences.getUserRegion() : (mDefaultProvider != null ? new EpgRegion(mDefaultProvider.getRegion(), mDefaultProvider.getRegionName()) : null); }
    /**
     * When the stored TVC value is "us", the default region is dropped and -1 is returned unless
     * the user chose a region; getTVC is read only when a default exists.
     */
    public long        getCurrentRegionId() { return mAppPreferences.getUserRegionId() != -1 ? mAppPreferences.getUserRegionId() : (mDefaultProvider != null && !mAppPreferences.getTVC().equalsIgnoreCase("us") ? mDefaultProvider.getRegion() : -1); }
    /**
     * An empty user zipcode falls through to the default, just as null does.
     */
    public String      getCurrentZipcode()  { return !TextUtils.isEmpty(mAppPreferences.getUserZipcode()) ? mAppPreferences.getUserZipcode() : (mDefaultProvider != null ? mDefaultProvider.getZipCode() : null); }

    /**
     * Joins the provider name, the HD or SD label and the region. With provider "P" and region "R"
     * the result is "P <label>, R". With no provider the text starts with a space, and the region
     * part is left out when it is empty.
     */
    public CharSequence getCurrentTVGuideSource() {
        String providerName = getCurrentProvider() != null ? getCurrentProvider().getName() : "";
        String regionName = getCurrentRegion() != null ? getCurrentRegion().getName() : "";
        StringBuilder b = new StringBuilder();
        b.append(providerName).append(" ").append(mContext.getString(isUseHD() ? R.string.settings_tvguide_hd : R.string.settings_tvguide_sd));
        if(!TextUtils.isEmpty(regionName)) { b.append(", ").append(regionName); }
        return b;
    }
    /**
     * The source is styled before it is appended, so the coral span covers exactly the source text
     * and not start or the separating space.
     */
    public CharSequence getCurrentTVGuideSource(String start) {
        SpannableStringBuilder str = new SpannableStringBuilder(start);
        CharSequence source = getCurrentTVGuideSource();
        int coral = mContext.getResources().getColor(R.color.bmy_coral);
        Object span = new ForegroundColorSpan(coral);
        SpannableString styledSource = new SpannableString(source);
        styledSource.setSpan(span, 0, source.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.append(" ").append(styledSource);
        return str;
    }

    public boolean  isUseHD()             { return mAppPreferences.isUseHD(); }
    public boolean  isUseSpanishChannels(){ return mAppPreferences.isUseSpanishChannels(); }
    /**
     * Returns null for a non-positive id. Zipcode lookup is checked before region filtering and
     * wins over it. With region filtering, provider 12 and region 5 give "p12:r5"; an unset region
     * gives "p12:r-1".
     */
    public String   getEpgProvider()      {
        long providerId = getCurrentProviderId();
        if (providerId <= 0) {
            return null;
        }
        if (mAppPreferences.isScheduleFindProviderByZipcode()) {
            return Long.toString(providerId);
        }
        if (mAppPreferences.isScheduleFilterByRegion()) {
            StringBuilder s = new StringBuilder();
            s.append("p").append(Long.toString(providerId));
            s.append(":r").append(Long.toString(getCurrentRegionId()));
            return s.toString();
        }
        return Long.toString(providerId);
    }

    /**
     * Overwrites all five user settings, nulls included, and notifies once after everything is
     * written.
     */
    public void setTVGuideSettings(EpgProvider provider, String zipcode, boolean isHD, boolean useSpanishChannels, EpgRegion _region) {
        mAppPreferences.setUserProvider(provider);
        mAppPreferences.setUserZipcode(zipcode);
        mAppPreferences.setUserRegion(_region);
        mAppPreferences.setUserUseHD(isHD);
        mAppPreferences.setUseSpanishChannels(useSpanishChannels);
        mAppPreferences.onDataChanged();
    }

    /**
     * Acts only while no schedule is saved, so later records are ignored here;
     * setDefaultProviderFromConfig replaces the schedule unconditionally.
     */
    public void setDefaultProviderIfNotSet(ConfigSupportedCountrySchedule record, LocationServiceManager manager) {
        if(mAppPreferences.getDefaultSchedule() == null && record != null){
            setDefaultProviderFromConfig(record,manager);
            // Detection starts after the schedule is cached so that its callback has
            // mDefaultSchedule to recompute from.
            detectDefaultProvider(manager);
        }
    }

    public void setDefaultProviderFromConfig(ConfigSupportedCountrySchedule record, LocationServiceManager manager) {
        if(record != null) {
            mAppPreferences.saveDefaultSchedule(record);
            mDefaultSchedule = record;
            mDefaultProvider = getDefaultsForTimezone(record);
            // The location lookup is skipped when the user chose a provider, because the default
            // is not used then.
            if(!isProviderSetUpByUser()) {
                setLocationForDefaultProvider(manager);
            }
        }
    }

    public void setLocationForDefaultProvider(LocationServiceManager manager) {
        if (mDefaultProvider != null) {
            // Both outcomes call onDataChanged; only success also resets the application's
            // managers.
            LocationServiceManager.SaveLocationListener listener = new LocationServiceManager.SaveLocationListener() {
                @Override public void onSuccess() {
                    mAppPreferences.onDataChanged();
                    BeldetroApplication.getInstance().resetManagers();
                }
                @Override public void onError() {
                    Logger.e("zepg", "Error getting the location"); mAppPreferences.onDataChanged();
                }
            };
            // Entries without a zipcode are located by their region id instead.
            if (TextUtils.isEmpty(mDefaultProvider.getZipCode())) {
                manager.findLocationByRegion(mDefaultProvider.getRegion(), listener);
            } else {
                manager.findLocationByZipcode(mDefaultProvider.getZipCode(), listener);
            }
        }
    }

    /**
     * Order of preference: with a detected master provider, use its timezone list, or failing that
     * its single entry. Next comes the schedule's general timezone list, then its single default.
     * From a list, the first entry whose zone has the same rules as the device wins; otherwise the
     * entry with the nearest offsets wins.
     */
    ConfigCommonScheduleDefaults getDefaultsForTimezone(ConfigSupportedCountrySchedule supported) {
        if (supported == null) {
            return null;
        }

        List<ConfigCommonScheduleDefaults> scheduleDefaults = null;

        if (isProviderAutoDetected()) {
            scheduleDefaults = supported.getDefaultsByTimezoneForMasterprovider(mAppPreferences.getDetectedMasterProvider());
            // The master's single entry is used only when it has no timezone list; if that entry
            // is also null, the general lists below apply.
            if (scheduleDefaults == null || scheduleDefaults.size() == 0) {
                ConfigCommonScheduleDefaults defaults = supported.getDefaultsForMasterprovider(mAppPreferences.getDetectedMasterProvider());
                if (defaults != null) {
                    return defaults;
                }
            }
        }

        if (scheduleDefaults == null || scheduleDefaults.size() == 0) {
            scheduleDefaults = supported.getDefaultsByTimezone();
        }

        if (scheduleDefaults == null || scheduleDefaults.size() == 0) {
            return supported.getDefaults();
        }

        ConfigCommonScheduleDefaults defaults = null;
        long timeDiff = Long.MAX_VALUE;
        TimeZone userTimeZone = TimeZone.getDefault();

        for (ConfigCommonScheduleDefaults scheduleDefault : scheduleDefaults) {
            // TimeZone.getTimeZone returns GMT for an unknown id, so an unrecognised id can still
            // match a device set to GMT.
            TimeZone scheduleTimeZone = TimeZone.getTimeZone(scheduleDefault.getTimezone());
            if (scheduleTimeZone.hasSameRules(userTimeZone)) {
                defaults = scheduleDefault;
                break;
            }
        }

        // Worked example: a device at +2h in summer and +1h in winter, compared with an entry
        // fixed at +1h, scores 3600000 + 0 = 3600000 ms.
        if (defaults == null) {
            // Compare offsets in summer and in winter to account for daylight saving time
            long julyInMillis = 1372636800000l;
            long janInMillis = 1356998400000l;
            for (ConfigCommonScheduleDefaults scheduleDefault : scheduleDefaults) {
                TimeZone scheduleTimeZone = TimeZone.getTimeZone(scheduleDefault.getTimezone());
                long diff = Math.abs(userTimeZone.getOffset(julyInMillis) - scheduleTimeZone.getOffset(julyInMillis)) +
                        Math.abs(userTimeZone.getOffset(janInMillis) - scheduleTimeZone.getOffset(janInMillis));
                // The comparison is strict, so on a tie the earlier entry in the list is kept.
                if (diff < timeDiff) {
                    defaults = scheduleDefault;
                    timeDiff = diff;
                }
            }
        }

        // Never null here for a non-empty list, because the first entry's finite difference always
        // beats Long.MAX_VALUE.
        return defaults;

    }

    public void detectDefaultProvider(LocationServiceManager manager) {
        // No network check is made when a user choice or an earlier detection already decides the
        // provider.
        if (isProviderSetUpByUser() || isProviderAutoDetected()) {
            return;
        }

        detectProvider(new DetectProviderCallback() {
            @Override
            public void onMasterProviderDetected(String masterProviderId) {
                mAppPreferences.setDetectedMasterProvider(masterProviderId);
                // This runs on detectComcast's background thread. Recomputing with the stored
                // master lets its entries replace the timezone pick, and repeats the location
                // lookup if the user still has no provider.
                setDefaultProviderFromConfig(mDefaultSchedule, manager);
            }

            @Override
            public void onDetectionFailed() {
            }
        });
    }

    public void detectProvider(DetectProviderCallback callback) {
        // Only the "us" TVC attempts detection; any other value fails at once on the caller's
        // thread.
        if (mAppPreferences.getTVC().equalsIgnoreCase("us")) {
            detectComcast(callback);
        } else {
            callback.onDetectionFailed();
        }
    }

    /**
     * Runs on the high-priority network executor and calls the callback from that background
     * thread, never from the caller's thread.
     */
    public void detectComcast(final DetectProviderCallback callback) {
        (new AsyncTask<Void, Void, Void>(AsyncTask.NETWORK_EXECUTOR_HI) {
            @Override protected Void doInBackground(Void... voids) {
                DefaultHttpClient httpclient = new DefaultHttpClient();
                try {
                    // The request matters only for the cookies the server sets; the body is
                    // consumed and discarded.
                    String url = "https://login.comcast.net/login?s=xfinitytv&ipAddrAuthn=true";
                    CookieStore cookieStore = new BasicCookieStore();
                    HttpContext localContext = new BasicHttpContext();
                    localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
                    HttpGet      httpget  = new HttpGet(url);
                    HttpResponse response = httpclient.execute(httpget, localContext);
                    HttpEntity   entity   = response.getEntity();
                    if (entity != null) {
                        entity.consumeContent();
                    }
                    String tg_ticket = null;
                    String ipa_ticket = null;
                    String tls_ipa_ticket = null;
                    List<Cookie> cookies = cookieStore.getCookies();
                    for (Cookie cookie : cookies) {
                        String cookieName  = cookie.getName();
                        if (cookieName.equals("tg_ticket")) {
                            tg_ticket = cookie.getValue();
                        } else if (cookieName.equals("ipa_ticket")) {
                            ipa_ticket = cookie.getValue();
                        } else if (cookieName.equals("tls_ipa_ticket")) {
                            tls_ipa_ticket = cookie.getValue();
                        }
                    }
                    // Succeeds only when all three named cookies were received, and then reports a
                    // fixed master provider id.
                    if (tg_ticket != null && ipa_ticket != null && tls_ipa_ticket != null) {
                        callback.onMasterProviderDetected("9");
                    } else {
                        callback.onDetectionFailed();
                    }
                } catch (IOException ex) {
                    // I/O errors become a failure callback; other exceptions are not caught here.
                    ex.printStackTrace();
                    callback.onDetectionFailed();
                } finally {
                    // Runs on every path, so each call's client releases its connections.
                    httpclient.getConnectionManager().shutdown();
                }
                return null;
            }
        }).execute();
    }

    public static interface DetectProviderCallback {
        void onDetectionFailed();
        /**
         * providerId is the master provider id that detectDefaultProvider stores in preferences.
         */
        void onMasterProviderDetected(String providerId);
    }
}
