/*
 * Supplies CurrentUserManager instances to Dagger from five dependencies: the bus, connector
 * manager, app preferences, account manager and service URLs. attach requests each binding from
 * the linker by its type key, getDependencies reports all five as get bindings, and get builds a
 * new manager from their resolved values. attach must run before get, since every binding field
 * starts out null.
 */
package com.beldetro.android.caa.user;

import com.squareup.otto.Bus;
import com.beldetro.android.caa.account.ZAccountManager;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.user.connector.ConnectorManager;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class CurrentUserManager$$InjectAdapter extends Binding<CurrentUserManager> implements Provider<CurrentUserManager> {
  private Binding<Bus> bus;
  private Binding<ConnectorManager> connectorManager;
  private Binding<AppPreferences> appPreferences;
  private Binding<ZAccountManager> accountManager;
  private Binding<ServiceUrls> serviceUrls;

  public CurrentUserManager$$InjectAdapter() {
    // The first key serves provision and the second members injection; true marks the binding as a
    // singleton.
    super("com.beldetro.android.caa.user.CurrentUserManager", "members/com.beldetro.android.caa.user.CurrentUserManager", true, CurrentUserManager.class);
  }

  @Override
  public void attach(Linker linker) {
    // Each request names the type's key and CurrentUserManager as the class that needs it, loaded
    // with this adapter's class loader.
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", CurrentUserManager.class, getClass().getClassLoader());
    connectorManager = (Binding<ConnectorManager>) linker.requestBinding("com.beldetro.android.caa.user.connector.ConnectorManager", CurrentUserManager.class, getClass().getClassLoader());
    appPreferences = (Binding<AppPreferences>) linker.requestBinding("com.beldetro.android.caa.config.AppPreferences", CurrentUserManager.class, getClass().getClassLoader());
    accountManager = (Binding<ZAccountManager>) linker.requestBinding("com.beldetro.android.caa.account.ZAccountManager", CurrentUserManager.class, getClass().getClassLoader());
    serviceUrls = (Binding<ServiceUrls>) linker.requestBinding("com.beldetro.android.caa.config.ServiceUrls", CurrentUserManager.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(bus);
    getBindings.add(connectorManager);
    getBindings.add(appPreferences);
    getBindings.add(accountManager);
    getBindings.add(serviceUrls);
  }

  @Override
  public CurrentUserManager get() {
    // The arguments follow the constructor's parameter order, which differs from the order in
    // which attach requests the bindings.
    CurrentUserManager result = new CurrentUserManager(bus.get(), connectorManager.get(), appPreferences.get(), accountManager.get(), serviceUrls.get());
    return result;
  }
}
