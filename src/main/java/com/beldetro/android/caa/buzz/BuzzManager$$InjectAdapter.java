/*
 * Dagger binding that builds the BuzzManager singleton through its injected constructor. attach
 * asks the Linker for five bindings by key string, getDependencies reports those same bindings to
 * the graph, and get reads each one and passes the values on. attach must run before get,
 * otherwise the binding fields are still null. The key strings must match the keys under which the
 * providers are registered.
 */
package com.beldetro.android.caa.buzz;

import android.content.Context;

import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import dagger.internal.Binding;
import dagger.internal.Linker;

import epg.CurrentProviderManager;

import java.util.Set;

import javax.inject.Provider;

public final class BuzzManager$$InjectAdapter extends Binding<BuzzManager> implements Provider<BuzzManager> {

    private Binding<Context> context;
    private Binding<VolleyRequestQueue> volleyRequestQueue;
    private Binding<ServiceUrls> serviceUrls;
    private Binding<AppPreferences> appPreferences;
    private Binding<CurrentProviderManager> currentProviderManager;

    public BuzzManager$$InjectAdapter() {
        // The arguments are the provide key, the members key, the singleton flag and the class
        // that requires the binding. The true flag matches the @Singleton annotation on
        // BuzzManager.
        super("com.beldetro.android.caa.buzz.BuzzManager", "members/com.beldetro.android.caa.buzz.BuzzManager", true, BuzzManager.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        // The key carries the ForApplication qualifier as a prefix, so this requests the
        // application-scoped Context rather than an unqualified one.
        context = (Binding<Context>) linker.requestBinding("@com.beldetro.android.caa.AppModule$ForApplication()/android.content.Context", BuzzManager.class, getClass().getClassLoader());
        volleyRequestQueue = (Binding<VolleyRequestQueue>) linker.requestBinding("com.beldetro.android.caa.utils.comms.VolleyRequestQueue", BuzzManager.class, getClass().getClassLoader());
        serviceUrls = (Binding<ServiceUrls>) linker.requestBinding("com.beldetro.android.caa.config.ServiceUrls", BuzzManager.class, getClass().getClassLoader());
        appPreferences = (Binding<AppPreferences>) linker.requestBinding("com.beldetro.android.caa.config.AppPreferences", BuzzManager.class, getClass().getClassLoader());
        currentProviderManager = (Binding<CurrentProviderManager>) linker.requestBinding("epg.CurrentProviderManager", BuzzManager.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Only constructor dependencies are reported, so injectMembersBindings stays empty.
        getBindings.add(context);
        getBindings.add(volleyRequestQueue);
        getBindings.add(serviceUrls);
        getBindings.add(appPreferences);
        getBindings.add(currentProviderManager);
    }

    @Override
    public BuzzManager get() {
        // The argument order must match the parameter order of the BuzzManager constructor.
        BuzzManager result = new BuzzManager(context.get(), volleyRequestQueue.get(), serviceUrls.get(), appPreferences.get(), currentProviderManager.get());
        return result;
    }
}
