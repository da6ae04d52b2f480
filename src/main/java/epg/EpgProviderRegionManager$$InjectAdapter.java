/*
 * Dagger binding that builds EpgProviderRegionManager by constructor injection. attach must run
 * first: it asks the Linker for a binding of each of the five constructor dependencies, keyed by
 * class name, and keeps them in fields. getDependencies then reports those same five bindings so
 * the graph can check and order them. get resolves each one and passes the results to the
 * constructor in its parameter order.
 */
package epg;

import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.config.locationservice.LocationServiceManager;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class EpgProviderRegionManager$$InjectAdapter extends Binding<EpgProviderRegionManager> implements Provider<EpgProviderRegionManager> {
    private Binding<VolleyRequestQueue> volleyRequestQueue;
    private Binding<LocationServiceManager> locationServiceManager;
    private Binding<AppPreferences> appPreferences;
    private Binding<ServiceUrls> serviceUrls;
    private Binding<CurrentProviderManager> currentProviderManager;

    public EpgProviderRegionManager$$InjectAdapter() {
        // The arguments are the provide key, the members-injection key, a singleton flag set to
        // true (matching the @Singleton on the class) and the class as the requiredBy source used
        // in link errors.
        super("epg.EpgProviderRegionManager", "members/epg.EpgProviderRegionManager", true, EpgProviderRegionManager.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        // Each key is a fully qualified class name, so the graph must hold a binding under exactly
        // that name; this adapter's class loader is used to find it.
        volleyRequestQueue = (Binding<VolleyRequestQueue>) linker.requestBinding("com.beldetro.android.caa.utils.comms.VolleyRequestQueue", EpgProviderRegionManager.class, getClass().getClassLoader());
        locationServiceManager = (Binding<LocationServiceManager>) linker.requestBinding("com.beldetro.android.caa.config.locationservice.LocationServiceManager", EpgProviderRegionManager.class, getClass().getClassLoader());
        appPreferences = (Binding<AppPreferences>) linker.requestBinding("com.beldetro.android.caa.config.AppPreferences", EpgProviderRegionManager.class, getClass().getClassLoader());
        serviceUrls = (Binding<ServiceUrls>) linker.requestBinding("com.beldetro.android.caa.config.ServiceUrls", EpgProviderRegionManager.class, getClass().getClassLoader());
        currentProviderManager = (Binding<CurrentProviderManager>) linker.requestBinding("epg.CurrentProviderManager", EpgProviderRegionManager.class, getClass().getClassLoader());
    }

    /**
     * Used internally retrieve bindings
     */
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Only get-bindings are reported, because the manager receives everything through its
        // constructor and has no injected fields.
        getBindings.add(volleyRequestQueue);
        getBindings.add(locationServiceManager);
        getBindings.add(appPreferences);
        getBindings.add(serviceUrls);
        getBindings.add(currentProviderManager);
    }

    /**
     * Used internally to provide an instance of this binding
     */
    public EpgProviderRegionManager get() {
        // The argument order must match the constructor: queue, location manager, preferences,
        // URLs, current-provider manager. Each get() may build a new instance or return a shared
        // one, depending on that binding.
        EpgProviderRegionManager result = new EpgProviderRegionManager(volleyRequestQueue.get(), locationServiceManager.get(), appPreferences.get(), serviceUrls.get(), currentProviderManager.get());
        return result;
    }

}
