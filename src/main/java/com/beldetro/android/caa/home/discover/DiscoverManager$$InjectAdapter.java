/*
 * Dagger binding that builds DiscoverManager from its three constructor dependencies. The linker
 * calls attach first to resolve the bindings for AppPreferences, ServiceUrls and
 * VolleyRequestQueue by key. getDependencies reports those bindings so the graph can be checked
 * and linked, and get then reads each binding and calls the constructor. The class keeps no state
 * beyond the three bindings.
 */
package com.beldetro.android.caa.home.discover;

import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing a {@link javax.inject.Provider} that delegates to
 * {@link DiscoverManager#DiscoverManager(com.beldetro.android.caa.config.AppPreferences, com.beldetro.android.caa.config.ServiceUrls, com.beldetro.android.caa.utils.comms.VolleyRequestQueue)}.
 */
public final class DiscoverManager$$InjectAdapter extends Binding<DiscoverManager> implements Provider<DiscoverManager> {
    private Binding<AppPreferences> appPreferences;
    private Binding<ServiceUrls> serviceUrls;
    private Binding<VolleyRequestQueue> volleyRequestQueue;

    public DiscoverManager$$InjectAdapter() {
        // The keys are the class name for provision and the members-prefixed name for member
        // injection; the true flag marks the binding as singleton, matching @Singleton on
        // DiscoverManager.
        super("com.beldetro.android.caa.home.discover.DiscoverManager", "members/com.beldetro.android.caa.home.discover.DiscoverManager", true, com.beldetro.android.caa.home.discover.DiscoverManager.class);
    }

    /**
     * Requests the bindings of the constructor dependencies from the linker.
     */
    @Override
    public void attach(Linker linker) {
        // Each request names DiscoverManager as the requiring class and uses this class's loader.
        // The fields stay null until attach has run, so get must come after it.
        appPreferences = (Binding<AppPreferences>) linker.requestBinding("com.beldetro.android.caa.config.AppPreferences", com.beldetro.android.caa.home.discover.DiscoverManager.class, getClass().getClassLoader());
        serviceUrls = (Binding<ServiceUrls>) linker.requestBinding("com.beldetro.android.caa.config.ServiceUrls", com.beldetro.android.caa.home.discover.DiscoverManager.class, getClass().getClassLoader());
        volleyRequestQueue = (Binding<VolleyRequestQueue>) linker.requestBinding("com.beldetro.android.caa.utils.comms.VolleyRequestQueue", com.beldetro.android.caa.home.discover.DiscoverManager.class, getClass().getClassLoader());
    }

    /**
     * Adds the constructor dependencies to the {@code getBindings} set.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Only getBindings is filled, because DiscoverManager receives everything through its
        // constructor and has no injected members.
        getBindings.add(appPreferences);
        getBindings.add(serviceUrls);
        getBindings.add(volleyRequestQueue);
    }

    /**
     * Returns a fully injected instance of this binding.
     */
    @Override
    public com.beldetro.android.caa.home.discover.DiscoverManager get() {
        // Builds a new instance on each call, and the argument order must match the constructor.
        com.beldetro.android.caa.home.discover.DiscoverManager result = new com.beldetro.android.caa.home.discover.DiscoverManager(appPreferences.get(), serviceUrls.get(), volleyRequestQueue.get());
        return result;
    }
}
