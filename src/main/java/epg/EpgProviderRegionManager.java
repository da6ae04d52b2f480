/*
 * Loads the lists a user picks a TV guide source from, and saves the pick. Three kinds of network
 * load run through the shared Volley queue. Each is tagged, so a new load of one kind cancels the
 * old one: master providers for a zipcode; providers for a chosen master provider, reusing the
 * stored zipcode; or providers plus regions in one combined load. Each load clears its list. Its
 * response or error listener fills the list, sets a complete flag and calls a check method, which
 * picks success, no-internet or general error, then notifies and clears the pending callbacks. The
 * setters pass the chosen provider, region and options to CurrentProviderManager, AppPreferences
 * and LocationServiceManager.
 */
package epg;

import com.google.gson.reflect.TypeToken;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.config.locationservice.LocationServiceManager;
import com.beldetro.android.caa.utils.comms.GsonZeeRequest;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

@Singleton
public class EpgProviderRegionManager {

    public static final int FREEVIEW_ID = 1;
    public static final int FREESAT_ID = 2;
    public static final int SKY_ID = 3;
    public static final int VIRGIN_ID = 4;
    public static final long AU_FOXTEL_ID = 1;
    public static final long AU_FREEVIEW_ID = 2;
	/**
	 * There is one request tag per kind of load. cancelAll with a tag drops only requests of that
	 * kind, and cancelLoad drops all three.
	 */
	private static final String TAG_MASTERPROVIDER = EpgProviderRegionManager.class.getSimpleName()+"masterprovider";
    private static final String TAG_PROVIDER = EpgProviderRegionManager.class.getSimpleName()+"provider";
    private static final String TAG_REGIONS = EpgProviderRegionManager.class.getSimpleName()+"regions";
    private final LocationServiceManager mLocationServiceManager;
    private final AppPreferences mAppPreferences;
    private final ServiceUrls mServiceUrls;
    private final VolleyRequestQueue mVolleyRequestQueue;
    private final CurrentProviderManager mCurrentProviderManager;
    /**
     * Zipcode of the last master-provider load. It is compared to skip a repeat load, and reused
     * when loading providers for a master provider; reset sets it to null.
     */
    private String zipcode;
    /**
     * Master provider id of the last provider load. It starts at 0 and is not cleared by reset.
     */
    private long masterProviderId;
    private List<EpgMasterProvider> masterProviders = new ArrayList<EpgMasterProvider>();
    private List<EpgProvider> providers = new ArrayList<EpgProvider>();
    private List<EpgRegion> regions = new ArrayList<EpgRegion>();
    /**
     * Each complete flag becomes true when its load's response or error arrives. The combined load
     * needs both the provider and the region flag before it reports.
     */
    private boolean providersComplete;
    private boolean masterProvidersComplete;
    private boolean regionsComplete;
    /**
     * Each of these is set only when the failure was a Volley NoConnectionError, so the check
     * methods can report no-internet instead of a general error.
     */
    private boolean providersNoInternetError;
    private boolean masterProvidersNoInternetError;
    private boolean regionsNoInternetError;
    /**
     * True only after loadMasterProvidersForZipcode met the stored zipcode with a non-null
     * callback. It lets loadProvidersForMasterProvider skip the request when the master provider
     * id is also unchanged.
     */
    private boolean isRequestedZipCodeSameAsCurrent = false;
    /**
     * Pending callbacks are added without duplicates and cleared after each notify, so each
     * waiting callback hears the outcome of the load in progress once.
     */
    private List<EpgMasterProviderLoadCallback> masterCallbacks = new ArrayList<EpgMasterProviderLoadCallback>();
    private List<EpgProviderLoadCallback> callbacks = new ArrayList<EpgProviderLoadCallback>();

    @Inject
    public EpgProviderRegionManager(VolleyRequestQueue volleyRequestQueue, LocationServiceManager locationServiceManager, AppPreferences appPreferences,
                                    ServiceUrls serviceUrls, CurrentProviderManager currentProviderManager) {
        this.mLocationServiceManager = locationServiceManager;
        this.mAppPreferences = appPreferences;
        this.mServiceUrls = serviceUrls;
        this.mVolleyRequestQueue = volleyRequestQueue;
        mCurrentProviderManager = currentProviderManager;
    }

    /**
     * Clears the loaded lists, the stored zipcode and the complete flags so the next load calls go
     * to the network. The no-internet flags, masterProviderId and pending callbacks are left as
     * they are.
     */
    public void reset() {
        zipcode = null;
        masterProviders.clear();
        providers.clear();
        regions.clear();
        masterProvidersComplete = false;
        providersComplete = false;
        regionsComplete = false;
        isRequestedZipCodeSameAsCurrent = false;
    }

    /**
     * These getters return the live lists, which change while a load clears and refills them.
     */
    public List<EpgMasterProvider> getMasterProviders() {
        return masterProviders;
    }

    public List<EpgProvider> getProviders() {
        return providers;
    }

    public List<EpgRegion> getRegions() {
        return regions;
    }

    /**
     * Finds the index of the provider id saved in preferences by scanning the loaded providers. It
     * returns -1 when the saved id is negative, is not in the list, or the list is empty. Example:
     * providers with ids 7, 9 and 12 and a saved id of 9 give 1.
     */
    public int getSelectedProviderIndex() {
        if (providers != null) {
            long userProviderId = mAppPreferences.getUserProviderId();
            if (userProviderId >= 0) {
                for (int i = 0; i < providers.size(); i++) {
                    EpgProvider provider = providers.get(i);
                    if (provider.getId() == userProviderId) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Same lookup for regions, using the saved region id.
     */
    public int getSelectedRegionIndex() {
        if (regions != null) {

            long userRegionId = mAppPreferences.getUserRegionId();

            if (userRegionId >= 0) {
                for (int i = 0; i < regions.size(); i++) {
                    EpgRegion region = regions.get(i);
                    if (region.getId() == userRegionId) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * A null zipcode returns without calling the callback. A repeat of the stored zipcode reports
     * success at once from the cached list, without checking whether the earlier load finished or
     * found anything.
     */
    public void loadMasterProvidersForZipcode(String zipcode, EpgMasterProviderLoadCallback callback) {
        if (zipcode == null) {
            return;
        }
        // Cleared on every call, so the shortcut in loadProvidersForMasterProvider applies only
        // right after a same-zipcode request.
        isRequestedZipCodeSameAsCurrent = false;

        if (zipcode.equals(this.zipcode) && masterProviders != null) {
            if (callback != null) {
                callback.onMasterProviderLoadSuccess();
                isRequestedZipCodeSameAsCurrent = true;
            }
            return;

        }

        if (callback != null && !masterCallbacks.contains(callback)) {
            masterCallbacks.add(callback);
        }

        // Cancels any earlier master-provider request before the list is cleared, so a late
        // response cannot add old entries to the new list.
        mVolleyRequestQueue.cancelAll(TAG_MASTERPROVIDER);

        // The zipcode is stored before the request completes, so a second call with the same
        // zipcode takes the shortcut above.
        this.zipcode = zipcode;
        masterProviders.clear();
        masterProvidersNoInternetError = false;
        masterProvidersComplete = false;

        String masterProvidersUrl = mServiceUrls.getEpgMasterProvidersUrlForZipcode(zipcode);

        // The TypeToken keeps the List element type for Gson parsing, and IMMEDIATE priority puts
        // this GET ahead of lower-priority requests in the queue.
        GsonZeeRequest<List<EpgMasterProvider>> masterProviderRequest = new GsonZeeRequest<>(TAG_MASTERPROVIDER, Request.Priority.IMMEDIATE, Request.Method.GET, masterProvidersUrl, new TypeToken<List<EpgMasterProvider>>() {
        }.getType(), new Response.Listener<List<EpgMasterProvider>>() {
            @Override
            public void onResponse(List<EpgMasterProvider> response) {
                // A null body counts as finished with no entries, which the check then reports as
                // a general error.
                if (response != null) {
                    masterProviders.addAll(response);
                }
                masterProvidersComplete = true;
                checkMasterProvidersComplete();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof NoConnectionError) {
                    masterProvidersNoInternetError = true;
                }
                masterProvidersComplete = true;
                checkMasterProvidersComplete();
            }
        });

        mVolleyRequestQueue.add(masterProviderRequest);
    }

    /**
     * Loads the providers under one master provider for the stored zipcode, so
     * loadMasterProvidersForZipcode must have set that zipcode first. The request is skipped only
     * when the last zipcode request hit the cache and the id equals the one from the previous
     * call.
     */
    public void loadProvidersForMasterProvider(final long masterProviderId, final EpgProviderLoadCallback callback) {

        if (isRequestedZipCodeSameAsCurrent && masterProviderId == this.masterProviderId && masterProviders != null) {
            if (callback != null) {
                callback.onProvidersLoadSuccess();
            }
            return;
        }

        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }

        // Region requests are cancelled as well, because the combined load shares the providers
        // list and the callbacks with this one.
        mVolleyRequestQueue.cancelAll(TAG_PROVIDER);
        mVolleyRequestQueue.cancelAll(TAG_REGIONS);


        this.masterProviderId = masterProviderId;
        providers.clear();
        providersNoInternetError = false;
        providersComplete = false;

        String providersUrl = mServiceUrls.getEpgProvidersForMasterProvider(zipcode, masterProviderId);

        // The outcome goes through checkProvidersComplete, which ignores regions. No custom
        // EpgProvider deserializer is registered for this request.
        GsonZeeRequest<List<EpgProvider>> request = new GsonZeeRequest<List<EpgProvider>>(TAG_PROVIDER, Request.Priority.IMMEDIATE, Request.Method.GET, providersUrl, new TypeToken<List<EpgProvider>>() {
        }.getType(), new Response.Listener<List<EpgProvider>>() {
            @Override
            public void onResponse(List<EpgProvider> response) {
                if (response != null) {
                    providers.addAll(response);
                }
                providersComplete = true;
                checkProvidersComplete();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof NoConnectionError) {
                    providersNoInternetError = true;
                }
                providersComplete = true;
                checkProvidersComplete();
            }
        });

        mVolleyRequestQueue.add(request);
    }

    /**
     * Loads the full provider list and, when preferences turn on region filtering for the
     * schedule, the region list, then reports once both are done. Cached lists are reused only
     * when both are non-empty. With filtering off this method does not fill regions, so the
     * shortcut works only if an earlier load filled them.
     */
    public void loadProvidersAndRegions(EpgProviderLoadCallback callback) {

        if (regions.size() > 0 && providers.size() > 0) {
            if (callback != null) {
                callback.onProvidersLoadSuccess();
            }
            return;
        }

        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
        // Both tags are cancelled, as the per-master-provider load also writes into providers and
        // callbacks.
        mVolleyRequestQueue.cancelAll(TAG_PROVIDER);
        mVolleyRequestQueue.cancelAll(TAG_REGIONS);

        providers.clear();
        providersNoInternetError = false;
        providersComplete = false;

        String providersUrl = mServiceUrls.getEpgProvidersUrl();

        GsonZeeRequest<List<EpgProvider>> request = new GsonZeeRequest<List<EpgProvider>>(TAG_PROVIDER, Request.Priority.IMMEDIATE, Request.Method.GET, providersUrl, new TypeToken<List<EpgProvider>>() {
        }.getType(), new Response.Listener<List<EpgProvider>>() {
            @Override
            public void onResponse(List<EpgProvider> response) {
                if (response != null) {
                    providers.addAll(response);
                }
                providersComplete = true;
                checkProvidersAndRegionsComplete();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof NoConnectionError) {
                    providersNoInternetError = true;
                }
                providersComplete = true;
                checkProvidersAndRegionsComplete();
            }
        });

        // Providers from this URL are parsed with EpgProvider's own deserializer.
        request.registerGsonTypeAdapter(EpgProvider.class, new EpgProvider.EpgProviderDeserializer());
        mVolleyRequestQueue.add(request);


        // Without region filtering, the region half counts as done at once; the notice is sent
        // from whichever check call sees providers also done.
        if (!mAppPreferences.isScheduleFilterByRegion()) {
            regionsComplete = true;
            checkProvidersAndRegionsComplete();
            return;
        }

        // The region list and its flags are reset only when regions are actually going to be
        // fetched.
        regions.clear();
        regionsNoInternetError = false;
        regionsComplete = false;

        String regionsUrl = mServiceUrls.getEpgRegionsUrl();

        GsonZeeRequest<List<EpgRegion>> regionsRequest = new GsonZeeRequest<List<EpgRegion>>(TAG_REGIONS, Request.Priority.IMMEDIATE, Request.Method.GET, regionsUrl, new TypeToken<List<EpgRegion>>() {
        }.getType(), new Response.Listener<List<EpgRegion>>() {
            @Override
            public void onResponse(List<EpgRegion> response) {
                if (response != null) {
                    regions.addAll(response);
                }
                regionsComplete = true;
                checkProvidersAndRegionsComplete();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof NoConnectionError) {
                    regionsNoInternetError = true;
                }
                regionsComplete = true;
                checkProvidersAndRegionsComplete();
            }
        });
        mVolleyRequestQueue.add(regionsRequest);


    }

    public void cancelLoad() {
        mVolleyRequestQueue.cancelAll(TAG_MASTERPROVIDER);
        mVolleyRequestQueue.cancelAll(TAG_PROVIDER);
        mVolleyRequestQueue.cancelAll(TAG_REGIONS);

    }


    /**
     * Success needs at least one master provider. An empty list counts as no-internet only after a
     * NoConnectionError; anything else, including an empty successful response, is a general
     * error.
     */
    private void checkMasterProvidersComplete() {
        if (masterProvidersComplete) {
            if (masterProviders.size() > 0) {
                notifyMasterProviderSuccess();
            } else if (masterProvidersNoInternetError) {
                notifyMasterProviderNoInternetError();
            } else {
                notifyMasterProviderError();
            }
        }
    }

    private void checkProvidersComplete() {
        if (providersComplete) {
            if (providers.size() > 0) {
                notifyProviderSuccess();
            } else if (providersNoInternetError) {
                notifyProviderNoInternetError();
            } else {
                notifyProviderError();
            }
        }
    }

    /**
     * Waits for both halves. Success needs providers plus either regions or region filtering
     * turned off. Example: 5 providers and 0 regions give an error with filtering on, and success
     * with it off. A connection failure in either half makes the error no-internet.
     */
    private void checkProvidersAndRegionsComplete() {
        if (providersComplete && regionsComplete) {
            if (providers.size() > 0 && (regions.size() > 0 || !mAppPreferences.isScheduleFilterByRegion())) {
                notifyProviderSuccess();
            } else if (providersNoInternetError || regionsNoInternetError) {
                notifyProviderNoInternetError();
            } else {
                notifyProviderError();
            }
        }
    }


    /**
     * Each notify method calls every pending callback and then empties the list, so the next
     * load's outcome does not reach these callers again.
     */
    private void notifyMasterProviderSuccess() {
        for (EpgMasterProviderLoadCallback callback : masterCallbacks) {
            callback.onMasterProviderLoadSuccess();
        }
        masterCallbacks.clear();
    }

    private void notifyMasterProviderNoInternetError() {
        for (EpgMasterProviderLoadCallback callback : masterCallbacks) {
            callback.onMasterProviderLoadErrorNoInternet();
        }
        masterCallbacks.clear();
    }

    private void notifyMasterProviderError() {
        for (EpgMasterProviderLoadCallback callback : masterCallbacks) {
            callback.onMasterProviderLoadError();
        }
        masterCallbacks.clear();
    }


    private void notifyProviderSuccess() {
        for (EpgProviderLoadCallback callback : callbacks) {
            callback.onProvidersLoadSuccess();
        }
        callbacks.clear();
    }

    private void notifyProviderNoInternetError() {
        for (EpgProviderLoadCallback callback : callbacks) {
            callback.onProvidersLoadErrorNoInternet();
        }
        callbacks.clear();
    }

    private void notifyProviderError() {
        for (EpgProviderLoadCallback callback : callbacks) {
            callback.onProvidersLoadError();
        }
        callbacks.clear();
    }

    /**
     * Saves the provider with its zipcode and options, then resolves the location from the
     * zipcode. A null provider does nothing, and the listener is then never called.
     */
    public void setSelectedZipcodeProviderAndRegion(EpgProvider provider, String zipcode, boolean epgHD, boolean useSpanish, EpgRegion region, LocationServiceManager.SaveLocationListener locationListener) {
        if (provider != null) {
            mCurrentProviderManager.setTVGuideSettings(provider, zipcode, epgHD, useSpanish, region);
            mLocationServiceManager.findLocationByZipcode(zipcode, locationListener);
        }
    }

    /**
     * Stores the HD option only when a current provider exists, and returns whether it was stored.
     */
    public boolean setHDOption(boolean epgHD) {
        if (mCurrentProviderManager.getCurrentProvider() == null) {
            return false;
        }
        mAppPreferences.setTVGuideHDOption(epgHD);
        return true;
    }

    /**
     * Same guard as setHDOption, applied to the Spanish-channels option.
     */
    public boolean setSpanishChannelsOption(boolean spanishChannels) {
        if (mCurrentProviderManager.getCurrentProvider() == null) {
            return false;
        }
        mAppPreferences.setTVGuideSpanishChannelsOption(spanishChannels);
        return true;
    }

    /**
     * Used without a zipcode. A null region falls back to the first loaded region. The location is
     * then found by region id, or found with no region when none is loaded.
     */
    public void setSelectedProviderAndRegion(EpgProvider provider, boolean epgHD, boolean useSpanish, EpgRegion region, LocationServiceManager.SaveLocationListener locationListener) {
        //region can be null
        if (provider != null) {
            if (region == null && regions != null && regions.size() > 0) {
                region = regions.get(0);
            }
            mCurrentProviderManager.setTVGuideSettings(provider, null, epgHD, useSpanish, region);
            if (region != null) {
                mLocationServiceManager.findLocationByRegion(region.getId(), locationListener);
            } else {
                mLocationServiceManager.findLocation(locationListener);
            }
        }
    }

    /**
     * For each waiting callback, one of these three methods runs when a load finishes; the
     * same-zipcode shortcut calls success directly.
     */
    public static interface EpgMasterProviderLoadCallback {
        public void onMasterProviderLoadSuccess();

        public void onMasterProviderLoadErrorNoInternet();

        public void onMasterProviderLoadError();
    }

    /**
     * Shared by the per-master-provider load and the combined load, and called with one of the
     * three outcomes for each finished load.
     */
    public static interface EpgProviderLoadCallback {
        public void onProvidersLoadSuccess();

        public void onProvidersLoadErrorNoInternet();

        public void onProvidersLoadError();
    }

}
