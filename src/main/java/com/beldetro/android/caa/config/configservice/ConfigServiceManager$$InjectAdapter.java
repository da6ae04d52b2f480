/*
 * Lets the dependency-injection graph build and fill ConfigServiceManager as a singleton. The
 * linker first calls attach, which looks up bindings for the eight constructor dependencies and
 * for the members of the DataSource superclass. getDependencies then reports them in two groups:
 * constructor arguments and member injections. get builds a new instance from the resolved
 * constructor bindings and passes it to injectMembers, which fills only the superclass members.
 * attach has to run before get or injectMembers, because until then every binding field is null.
 */
package com.beldetro.android.caa.config.configservice;

import android.content.Context;

import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.config.LocalConfigManager;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.config.locationservice.LocationServiceManager;
import com.beldetro.android.caa.notifications.push.ZPushManager;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import data.DataSource;

import epg.CurrentProviderManager;

import java.util.Set;

import javax.inject.Provider;

public final class ConfigServiceManager$$InjectAdapter extends Binding<ConfigServiceManager> implements Provider<ConfigServiceManager>, MembersInjector<ConfigServiceManager> {
  private Binding<Context> context;
  private Binding<VolleyRequestQueue> volleyRequestQueue;
  private Binding<AppPreferences> appPreferences;
  private Binding<LocalConfigManager> localConfigManager;
  private Binding<ServiceUrls> serviceUrls;
  private Binding<CurrentProviderManager> currentProviderManager;
  private Binding<LocationServiceManager> locationServiceManager;
  private Binding<ZPushManager> pushManager;
  /**
   * Binding for the members of DataSource, requested under its members key so that only the
   * superclass fields are filled and no separate DataSource is built.
   */
  private Binding<DataSource> supertype;

  public ConfigServiceManager$$InjectAdapter() {
    // Registers under the class name as the provide key and under a members-prefixed key, with the
    // singleton flag set so the graph keeps one instance.
    super("com.beldetro.android.caa.config.configservice.ConfigServiceManager", "members/com.beldetro.android.caa.config.configservice.ConfigServiceManager", true, ConfigServiceManager.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // The Context key carries the ForApplication qualifier, matching the qualified constructor
    // parameter, so the application Context is supplied rather than an unqualified one.
    context = (Binding<Context>) linker.requestBinding("@com.beldetro.android.caa.AppModule$ForApplication()/android.content.Context", ConfigServiceManager.class, getClass().getClassLoader());
    volleyRequestQueue = (Binding<VolleyRequestQueue>) linker.requestBinding("com.beldetro.android.caa.utils.comms.VolleyRequestQueue", ConfigServiceManager.class, getClass().getClassLoader());
    appPreferences = (Binding<AppPreferences>) linker.requestBinding("com.beldetro.android.caa.config.AppPreferences", ConfigServiceManager.class, getClass().getClassLoader());
    localConfigManager = (Binding<LocalConfigManager>) linker.requestBinding("com.beldetro.android.caa.config.LocalConfigManager", ConfigServiceManager.class, getClass().getClassLoader());
    serviceUrls = (Binding<ServiceUrls>) linker.requestBinding("com.beldetro.android.caa.config.ServiceUrls", ConfigServiceManager.class, getClass().getClassLoader());
    currentProviderManager = (Binding<CurrentProviderManager>) linker.requestBinding("epg.CurrentProviderManager", ConfigServiceManager.class, getClass().getClassLoader());
    locationServiceManager = (Binding<LocationServiceManager>) linker.requestBinding("com.beldetro.android.caa.config.locationservice.LocationServiceManager", ConfigServiceManager.class, getClass().getClassLoader());
    pushManager = (Binding<ZPushManager>) linker.requestBinding("com.beldetro.android.caa.notifications.push.ZPushManager", ConfigServiceManager.class, getClass().getClassLoader());
    supertype = (Binding<DataSource>) linker.requestBinding("members/data.DataSource", ConfigServiceManager.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Constructor bindings go into getBindings and the superclass members binding into
    // injectMembersBindings, so the graph can link each group for its own use.
    getBindings.add(context);
    getBindings.add(volleyRequestQueue);
    getBindings.add(appPreferences);
    getBindings.add(localConfigManager);
    getBindings.add(serviceUrls);
    getBindings.add(currentProviderManager);
    getBindings.add(locationServiceManager);
    getBindings.add(pushManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public ConfigServiceManager get() {
    // Arguments follow the constructor's parameter order. The constructor itself starts the config
    // fetch, so the request is already queued before member injection runs on the next line.
    ConfigServiceManager result = new ConfigServiceManager(context.get(), volleyRequestQueue.get(), appPreferences.get(), localConfigManager.get(), serviceUrls.get(), currentProviderManager.get(), locationServiceManager.get(), pushManager.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ConfigServiceManager object) {
    // Delegates entirely to the superclass members binding, because ConfigServiceManager receives
    // all of its own dependencies through the constructor.
    supertype.injectMembers(object);
  }

}
