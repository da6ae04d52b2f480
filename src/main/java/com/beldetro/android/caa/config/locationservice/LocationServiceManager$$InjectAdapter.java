/*
 * Supplies LocationServiceManager instances to the Dagger 1 object graph. attach must run first:
 * it asks the Linker for the bindings of the four constructor dependencies. getDependencies then
 * reports them so the graph can link them. get builds the manager by passing each binding's
 * current value to the injecting constructor.
 */
package com.beldetro.android.caa.config.locationservice;

import com.squareup.otto.Bus;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Binding helper class for obtaining LocationServiceManager from Dagger object graph
 */
public final class LocationServiceManager$$InjectAdapter extends Binding<LocationServiceManager> implements Provider<LocationServiceManager>
{
    /**
     * Filled by attach and null until then, so get and getDependencies both rely on attach having
     * run first.
     */
    private Binding<VolleyRequestQueue> volleyRequestQueue;
    private Binding<AppPreferences> appPreferences;
    private Binding<ServiceUrls> serviceUrls;
    private Binding<Bus> bus;

    public LocationServiceManager$$InjectAdapter()
    {
        // Registers under the class key and its members key; the true flag marks the binding as a
        // singleton, matching the @Singleton annotation on the manager.
        super("com.beldetro.android.caa.config.locationservice.LocationServiceManager", "members/com.beldetro.android.caa.config.locationservice.LocationServiceManager", true, LocationServiceManager.class);
    }

    @Override
    public void attach(Linker linker)
    {
        volleyRequestQueue = (Binding<VolleyRequestQueue>) linker.requestBinding("com.beldetro.android.caa.utils.comms.VolleyRequestQueue", LocationServiceManager.class, getClass().getClassLoader());
        appPreferences = (Binding<AppPreferences>) linker.requestBinding("com.beldetro.android.caa.config.AppPreferences", LocationServiceManager.class, getClass().getClassLoader());
        serviceUrls = (Binding<ServiceUrls>) linker.requestBinding("com.beldetro.android.caa.config.ServiceUrls", LocationServiceManager.class, getClass().getClassLoader());
        bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", LocationServiceManager.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        // All four go into getBindings because they are constructor arguments; nothing is
        // field-injected, so injectMembersBindings stays empty.
        getBindings.add(volleyRequestQueue);
        getBindings.add(appPreferences);
        getBindings.add(serviceUrls);
        getBindings.add(bus);
    }

    @Override
    public LocationServiceManager get()
    {
        // Argument order must match the constructor: queue, preferences, URLs, bus.
        LocationServiceManager result = new LocationServiceManager(volleyRequestQueue.get(), appPreferences.get(), serviceUrls.get(), bus.get());
        return result;
    }
}
