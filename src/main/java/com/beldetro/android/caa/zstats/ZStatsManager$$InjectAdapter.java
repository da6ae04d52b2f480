/*
 * Dagger binding that builds ZStatsManager through its injectable constructor. attach looks up the
 * four dependency bindings by their type keys, and getDependencies reports them to the graph. get
 * then creates a new manager from each binding's current value. attach must run before get,
 * because until then the four fields are null and get would throw.
 */
package com.beldetro.android.caa.zstats;

import com.squareup.otto.Bus;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ZStatsManager$$InjectAdapter extends Binding<ZStatsManager> implements Provider<ZStatsManager> {
  private Binding<VolleyRequestQueue> volleyRequestQueue;
  private Binding<AppPreferences> appPreferences;
  private Binding<ServiceUrls> serviceUrls;
  private Binding<Bus> bus;

  public ZStatsManager$$InjectAdapter() {
    // The arguments are the provide key, the members-injection key, the singleton flag set to true
    // (matching the @Singleton class) and the class used as the requester.
    super("com.beldetro.android.caa.zstats.ZStatsManager", "members/com.beldetro.android.caa.zstats.ZStatsManager", true, ZStatsManager.class);
  }

  @Override
  public void attach(Linker linker) {
    // Each lookup passes ZStatsManager as the requester and this adapter's class loader, so the
    // linker can load and report the dependency against the right class.
    volleyRequestQueue = (Binding<VolleyRequestQueue>) linker.requestBinding("com.beldetro.android.caa.utils.comms.VolleyRequestQueue", ZStatsManager.class, getClass().getClassLoader());
    appPreferences = (Binding<AppPreferences>) linker.requestBinding("com.beldetro.android.caa.config.AppPreferences", ZStatsManager.class, getClass().getClassLoader());
    serviceUrls = (Binding<ServiceUrls>) linker.requestBinding("com.beldetro.android.caa.config.ServiceUrls", ZStatsManager.class, getClass().getClassLoader());
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", ZStatsManager.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four go into getBindings only, because they reach the manager through its constructor,
    // not through field injection.
    getBindings.add(volleyRequestQueue);
    getBindings.add(appPreferences);
    getBindings.add(serviceUrls);
    getBindings.add(bus);
  }

  @Override
  public ZStatsManager get() {
    // Arguments are passed in constructor order: queue, preferences, URLs, bus.
    ZStatsManager result = new ZStatsManager(volleyRequestQueue.get(), appPreferences.get(), serviceUrls.get(), bus.get());
    return result;
  }
}
