/*
 * Dagger binding that builds LocalConfigManager by constructor injection from the String bound
 * under the Build_ZONE qualifier and from the AppPreferences binding. attach resolves both keys
 * and getDependencies lists them as constructor dependencies. get passes their current values to
 * the constructor in parameter order.
 */
package com.beldetro.android.caa.config;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binder} of "com.beldetro.android.caa.config.LocalConfigManager".
 */
public final class LocalConfigManager$$InjectAdapter extends Binding<LocalConfigManager> implements Provider<LocalConfigManager>  {

  private Binding<String> zone;
  private Binding<AppPreferences> appPreferences;
  public LocalConfigManager$$InjectAdapter() {
   super("com.beldetro.android.caa.config.LocalConfigManager", "members/com.beldetro.android.caa.config.LocalConfigManager", true, LocalConfigManager.class);
  }
  @Override
  public void attach(Linker linker) {
   // The qualifier is part of the key, so this resolves the zone string and not any other String
   // binding; attach must run before get.
   zone = (Binding<String>) linker.requestBinding("@com.beldetro.android.caa.AppModule$Build_ZONE()/java.lang.String", LocalConfigManager.class, getClass().getClassLoader());
   appPreferences = (Binding<AppPreferences>) linker.requestBinding("com.beldetro.android.caa.config.AppPreferences", LocalConfigManager.class, getClass().getClassLoader());
  }
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
   getBindings.add(zone);
   getBindings.add(appPreferences);
  }
  @Override
  public LocalConfigManager get() {
   LocalConfigManager result = new LocalConfigManager(zone.get(), appPreferences.get());
   return result;
  }
}
