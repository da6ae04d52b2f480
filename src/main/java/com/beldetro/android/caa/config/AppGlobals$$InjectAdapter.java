/*
 * Dagger binding for the AppGlobals singleton. attach looks up the AssetManager,
 * LocalConfigManager and Bus bindings by key, getDependencies reports them to the graph, and get
 * passes their values to the constructor. attach must run first.
 */
package com.beldetro.android.caa.config;

import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class AppGlobals$$InjectAdapter extends Binding<AppGlobals> implements Provider<AppGlobals> {
	
	private Binding<AssetManager> assetManager;
	private Binding<LocalConfigManager> localConfigManager;
	private Binding<Bus> bus;

	public AppGlobals$$InjectAdapter() {
		// The true flag marks the binding as a singleton, matching @Singleton on AppGlobals.
		super("com.beldetro.android.caa.config.AppGlobals", "members/com.beldetro.android.caa.config.AppGlobals", true, AppGlobals.class);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void attach(Linker linker) {
		assetManager = (Binding<AssetManager>) linker.requestBinding("com.beldetro.android.caa.config.AssetManager", AppGlobals.class, getClass().getClassLoader());
		localConfigManager = (Binding<LocalConfigManager>) linker.requestBinding("com.beldetro.android.caa.config.LocalConfigManager", AppGlobals.class, getClass().getClassLoader());
		bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", AppGlobals.class, getClass().getClassLoader());

	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		getBindings.add(assetManager);
		getBindings.add(localConfigManager);
		getBindings.add(bus);
	}

	@Override
	public AppGlobals get() {
		// The argument order must match the AppGlobals constructor.
		AppGlobals result = new AppGlobals(assetManager.get(), localConfigManager.get(), bus.get());
        return result;
  	}
}
