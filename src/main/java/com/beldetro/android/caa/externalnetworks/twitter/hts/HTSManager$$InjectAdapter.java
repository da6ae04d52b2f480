/*
 * Builds HTSManager instances for Dagger. attach asks the linker for the bindings of the four
 * constructor dependencies, getDependencies reports them so the graph can be checked and linked,
 * and get passes their current values to the HTSManager constructor. attach must run before get,
 * since the binding fields stay null until then.
 */
package com.beldetro.android.caa.externalnetworks.twitter.hts;

import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.user.CurrentProgrammeManager;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class HTSManager$$InjectAdapter extends Binding<HTSManager> implements Provider<HTSManager> {
  private Binding<VolleyRequestQueue> volleyRequestQueue;
  private Binding<CurrentProgrammeManager> currentProgrammeManager;
  private Binding<ServiceUrls> serviceUrls;
  private Binding<AppPreferences> appPreferences;

  public HTSManager$$InjectAdapter() {
    // Uses the class's fully qualified name for both the provide key and the members key, marks
    // the binding as a singleton with true to match @Singleton on HTSManager, and names HTSManager
    // as the requester.
    super("com.beldetro.android.caa.externalnetworks.twitter.hts.HTSManager", "members/com.beldetro.android.caa.externalnetworks.twitter.hts.HTSManager", true, HTSManager.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    // Each key is the fully qualified name of the dependency class, requested on behalf of
    // HTSManager with this adapter's class loader.
    volleyRequestQueue = (Binding<VolleyRequestQueue>) linker.requestBinding("com.beldetro.android.caa.utils.comms.VolleyRequestQueue", HTSManager.class, getClass().getClassLoader());
    currentProgrammeManager = (Binding<CurrentProgrammeManager>) linker.requestBinding("com.beldetro.android.caa.user.CurrentProgrammeManager", HTSManager.class, getClass().getClassLoader());
    serviceUrls = (Binding<ServiceUrls>) linker.requestBinding("com.beldetro.android.caa.config.ServiceUrls", HTSManager.class, getClass().getClassLoader());
    appPreferences = (Binding<AppPreferences>) linker.requestBinding("com.beldetro.android.caa.config.AppPreferences", HTSManager.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(volleyRequestQueue);
    getBindings.add(currentProgrammeManager);
    getBindings.add(serviceUrls);
    getBindings.add(appPreferences);
  }

  @Override public HTSManager get() {
    HTSManager result = new HTSManager(volleyRequestQueue.get(), currentProgrammeManager.get(), serviceUrls.get(), appPreferences.get());
    return result;
  }

}
