package com.beldetro.android.caa.remotecontrol;

import com.squareup.otto.Bus;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.user.CurrentUserManager;

import dagger.internal.Binding;
import dagger.internal.Linker;

import epg.CurrentProviderManager;
import epg.Epg;

import java.util.Set;

import javax.inject.Provider;

import tracking.easytracker.beldetro.EasyTracker;

/**
 * A {@code Binding<RemoteControlManager>} implementation which satisfies 
 * Dagger's infrastructure requirements including:
 * 
 * <ul>
 * <li>Implementing Provider<RemoteControlManager> as our user code has 
 *     constructor-injected dependencies.
 * </ul>
 */
public final class RemoteControlManager$$InjectAdapter extends Binding<RemoteControlManager> implements Provider<RemoteControlManager> {
  /**
   * One binding per constructor parameter of RemoteControlManager, resolved in attach and read in
   * get.
   */
  private Binding<BeldetroApplication> application;
  private Binding<AppPreferences> appPreferences;
  private Binding<CurrentProviderManager> currentProviderManager;
  private Binding<Epg> epg;
  private Binding<Bus> bus;
  private Binding<EasyTracker> easyTracker;
  private Binding<CurrentUserManager> currentUserManager;

  public RemoteControlManager$$InjectAdapter() {
    // The true flag marks this binding as a singleton, matching the @Singleton annotation on the
    // class.
    super("com.beldetro.android.caa.remotecontrol.RemoteControlManager", "members/com.beldetro.android.caa.remotecontrol.RemoteControlManager", true, RemoteControlManager.class);
  }

  /**
   * Used internally by Dagger to fetch references to injectable types specified 
   * in the {@code @Inject} annotations.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // The key carries the AppModule.Application qualifier, so only the qualified BeldetroApplication
    // binding satisfies this parameter.
    application = (Binding<BeldetroApplication>) linker.requestBinding("@com.beldetro.android.caa.AppModule$Application()/com.beldetro.android.caa.BeldetroApplication", RemoteControlManager.class, getClass().getClassLoader());
    appPreferences = (Binding<AppPreferences>) linker.requestBinding("com.beldetro.android.caa.config.AppPreferences", RemoteControlManager.class, getClass().getClassLoader());
    currentProviderManager = (Binding<CurrentProviderManager>) linker.requestBinding("epg.CurrentProviderManager", RemoteControlManager.class, getClass().getClassLoader());
    epg = (Binding<Epg>) linker.requestBinding("epg.Epg", RemoteControlManager.class, getClass().getClassLoader());
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", RemoteControlManager.class, getClass().getClassLoader());
    easyTracker = (Binding<EasyTracker>) linker.requestBinding("tracking.easytracker.beldetro.EasyTracker", RemoteControlManager.class, getClass().getClassLoader());
    currentUserManager = (Binding<CurrentUserManager>) linker.requestBinding("com.beldetro.android.caa.user.CurrentUserManager", RemoteControlManager.class, getClass().getClassLoader());
  }

  /**
   * Used internally by Dagger to collect the bindings this binding depends on.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every constructor dependency is declared here. A binding left out would not be linked before
    // get runs.
    getBindings.add(application);
    getBindings.add(appPreferences);
    getBindings.add(currentProviderManager);
    getBindings.add(epg);
    getBindings.add(bus);
    getBindings.add(easyTracker);
    getBindings.add(currentUserManager);
  }

  /**
   * Used internally to provide a {@code RemoteControlManager} instance.
   */
  @Override
  public RemoteControlManager get() {
    // Arguments are passed in constructor order. Reordering the constructor's parameters requires
    // changing this call to match.
    RemoteControlManager result = new RemoteControlManager(application.get(), appPreferences.get(), currentProviderManager.get(), epg.get(), bus.get(), easyTracker.get(), currentUserManager.get());
    return result;
  }

}
