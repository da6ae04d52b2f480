/*
 * Supplies RemoteEventsManager to a Dagger object graph. attach asks the linker for the bindings
 * of its four constructor dependencies by their class-name keys. getDependencies reports those
 * bindings so the graph can check them. get then builds a manager from their current values.
 * attach must run before get, because the binding fields stay null until then.
 */
package com.beldetro.android.caa.user.connector.remoteevents;

import com.squareup.otto.Bus;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.notifications.ToastManager;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class RemoteEventsManager$$InjectAdapter extends Binding<RemoteEventsManager>
    implements Provider<RemoteEventsManager> {
  private Binding<ToastManager> toastManager;
  private Binding<AppPreferences> appPreferences;
  private Binding<Bus> bus;
  private Binding<ServiceUrls> serviceUrls;

  public RemoteEventsManager$$InjectAdapter() {
    // The keys are the provide key and the members key for RemoteEventsManager; true marks the
    // binding as singleton, matching the class's @Singleton annotation.
    super("com.beldetro.android.caa.user.connector.remoteevents.RemoteEventsManager", "members/com.beldetro.android.caa.user.connector.remoteevents.RemoteEventsManager", true, RemoteEventsManager.class);
  }

  @Override
  public void attach(Linker linker) {
    // Each dependency is requested with RemoteEventsManager as the requiring class, so a missing
    // binding can be reported against it.
    toastManager = (Binding<ToastManager>) linker.requestBinding("com.beldetro.android.caa.notifications.ToastManager", RemoteEventsManager.class, getClass().getClassLoader());
    appPreferences = (Binding<AppPreferences>) linker.requestBinding("com.beldetro.android.caa.config.AppPreferences", RemoteEventsManager.class, getClass().getClassLoader());
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", RemoteEventsManager.class, getClass().getClassLoader());
    serviceUrls = (Binding<ServiceUrls>) linker.requestBinding("com.beldetro.android.caa.config.ServiceUrls", RemoteEventsManager.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four are constructor dependencies, so only getBindings is filled and
    // injectMembersBindings stays empty.
    getBindings.add(toastManager);
    getBindings.add(appPreferences);
    getBindings.add(bus);
    getBindings.add(serviceUrls);
  }

  @Override
  public RemoteEventsManager get() {
    // The argument order must match the RemoteEventsManager constructor: toast manager,
    // preferences, bus, then service URLs.
    RemoteEventsManager result = new RemoteEventsManager(toastManager.get(), appPreferences.get(), bus.get(), serviceUrls.get());
    return result;
  }

}
