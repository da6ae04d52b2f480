/*
 * Dagger binding that builds MyTvManager through its injectable constructor. attach looks up one
 * binding per constructor parameter by its key. getDependencies reports those bindings so the
 * graph can link them. get then asks each one for its instance and passes them in constructor
 * order. attach must run before get, because the fields stay null until then. The true passed to
 * super marks the binding as a singleton, which matches the @Singleton on MyTvManager.
 */
package com.beldetro.android.caa.home.mytv;

import android.content.Context;

import com.squareup.otto.Bus;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import dagger.internal.Binding;
import dagger.internal.Linker;

import epg.CurrentProviderManager;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for MyTvManager that uses constructor with @Inject annotation.
 */
public final class MyTvManager$$InjectAdapter extends Binding<MyTvManager> implements Provider<MyTvManager> {

	/**
	 * Each of these is null until attach runs and holds the binding for one constructor parameter.
	 */
	private Binding<Context> context;
	private Binding<AppPreferences> appPreferences;
	private Binding<ServiceUrls> serviceUrls;
	private Binding<CurrentProviderManager> currentProviderManager;
	private Binding<VolleyRequestQueue> volleyRequestQueue;
	private Binding<Bus> bus;

	public MyTvManager$$InjectAdapter() {
		super("com.beldetro.android.caa.home.mytv.MyTvManager", "members/com.beldetro.android.caa.home.mytv.MyTvManager", true, MyTvManager.class);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void attach(Linker linker) {
		// The key carries the ForApplication qualifier prefix, so only the Context bound with that
		// qualifier matches.
		context = (Binding<Context>) linker.requestBinding("@com.beldetro.android.caa.AppModule$ForApplication()/android.content.Context", MyTvManager.class, getClass().getClassLoader());
		appPreferences = (Binding<AppPreferences>) linker.requestBinding("com.beldetro.android.caa.config.AppPreferences", MyTvManager.class, getClass().getClassLoader());
		serviceUrls = (Binding<ServiceUrls>) linker.requestBinding("com.beldetro.android.caa.config.ServiceUrls", MyTvManager.class, getClass().getClassLoader());
		currentProviderManager = (Binding<CurrentProviderManager>) linker.requestBinding("epg.CurrentProviderManager", MyTvManager.class, getClass().getClassLoader());
		volleyRequestQueue = (Binding<VolleyRequestQueue>) linker.requestBinding("com.beldetro.android.caa.utils.comms.VolleyRequestQueue", MyTvManager.class, getClass().getClassLoader());
		bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", MyTvManager.class, getClass().getClassLoader());
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// Only the constructor dependencies are reported; injectMembersBindings is left untouched
		// because MyTvManager has no injected fields here.
		getBindings.add(context);
		getBindings.add(appPreferences);
		getBindings.add(serviceUrls);
		getBindings.add(currentProviderManager);
		getBindings.add(volleyRequestQueue);
		getBindings.add(bus);
	}

	@Override
	public MyTvManager get() {
		// The argument order must stay in step with the MyTvManager constructor signature.
		MyTvManager result = new MyTvManager(context.get(), appPreferences.get(), serviceUrls.get(), currentProviderManager.get(), volleyRequestQueue.get(), bus.get());
		return result;
	}
}
