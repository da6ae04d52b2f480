/*
 * Supplies ConnectorManager instances to the Dagger object graph: attach asks the linker for one
 * binding per constructor dependency, getDependencies reports those bindings so the graph links
 * them, and get builds the manager from a value taken from each binding. attach has to run first,
 * because until then every binding field is null and getDependencies and get would pass or
 * dereference nulls.
 */
package com.beldetro.android.caa.user.connector;

import com.beldetro.android.caa.account.ZAccountManager;
import com.beldetro.android.caa.config.AppGlobals;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.externalnetworks.facebook.FacebookAccountController;
import com.beldetro.android.caa.user.connector.remoteevents.RemoteEventsManager;
import com.beldetro.android.caa.user.connector.user.UserManager;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Holds one binding per ConnectorManager constructor parameter, declared in the same order as the
 * parameters.
 */
public final class ConnectorManager$$InjectAdapter extends Binding<ConnectorManager> implements Provider<ConnectorManager> {
  private Binding<VolleyRequestQueue> volleyRequestQueue;
  private Binding<AppGlobals> appGlobals;
  private Binding<AppPreferences> appPreferences;
  private Binding<ZAccountManager> accountManager;
  private Binding<ServiceUrls> serviceUrls;
  private Binding<RemoteEventsManager> remoteEventsManager;
  private Binding<FacebookAccountController> facebookAccountController;
  private Binding<UserManager> userManager;

  public ConnectorManager$$InjectAdapter() {
    // The first key is what the graph asks for to get an instance, and the "members/" key names
    // the type for member injection. The true flag marks the binding as a singleton, matching
    // @Singleton on ConnectorManager, so the graph keeps one instance. The class is recorded as
    // the object that requires these bindings.
    super("com.beldetro.android.caa.user.connector.ConnectorManager", "members/com.beldetro.android.caa.user.connector.ConnectorManager", true, ConnectorManager.class);
  }

  @Override
  public void attach(Linker linker) {
    // Each key is the dependency's fully qualified class name, and this adapter's class loader is
    // used to find it. A key the graph cannot satisfy fails at link time rather than when get
    // runs.
    volleyRequestQueue = (Binding<VolleyRequestQueue>) linker.requestBinding("com.beldetro.android.caa.utils.comms.VolleyRequestQueue", ConnectorManager.class, getClass().getClassLoader());
    appGlobals = (Binding<AppGlobals>) linker.requestBinding("com.beldetro.android.caa.config.AppGlobals", ConnectorManager.class, getClass().getClassLoader());
    appPreferences = (Binding<AppPreferences>) linker.requestBinding("com.beldetro.android.caa.config.AppPreferences", ConnectorManager.class, getClass().getClassLoader());
    accountManager = (Binding<ZAccountManager>) linker.requestBinding("com.beldetro.android.caa.account.ZAccountManager", ConnectorManager.class, getClass().getClassLoader());
    serviceUrls = (Binding<ServiceUrls>) linker.requestBinding("com.beldetro.android.caa.config.ServiceUrls", ConnectorManager.class, getClass().getClassLoader());
    remoteEventsManager = (Binding<RemoteEventsManager>) linker.requestBinding("com.beldetro.android.caa.user.connector.remoteevents.RemoteEventsManager", ConnectorManager.class, getClass().getClassLoader());
    facebookAccountController = (Binding<FacebookAccountController>) linker.requestBinding("com.beldetro.android.caa.externalnetworks.facebook.FacebookAccountController", ConnectorManager.class, getClass().getClassLoader());
    userManager = (Binding<UserManager>) linker.requestBinding("com.beldetro.android.caa.user.connector.user.UserManager", ConnectorManager.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All eight dependencies go into getBindings because each is a constructor argument.
    // injectMembersBindings stays empty because nothing is injected into fields or methods
    // afterwards.
    getBindings.add(volleyRequestQueue);
    getBindings.add(appGlobals);
    getBindings.add(appPreferences);
    getBindings.add(accountManager);
    getBindings.add(serviceUrls);
    getBindings.add(remoteEventsManager);
    getBindings.add(facebookAccountController);
    getBindings.add(userManager);
  }

  @Override
  public ConnectorManager get() {
    // The argument order must match the constructor exactly; all eight are different types, so
    // swapped arguments fail to compile. appGlobals is only read inside the constructor, for the
    // Twitter consumer key and secret, and is not kept by the manager.
    ConnectorManager result = new ConnectorManager(volleyRequestQueue.get(), appGlobals.get(), appPreferences.get(), accountManager.get(), serviceUrls.get(), remoteEventsManager.get(), facebookAccountController.get(), userManager.get());
    return result;
  }
}
