package com.beldetro.android.caa.reminders.update;

import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.config.configservice.ConfigServiceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing a single constructor's parameters and members.
 * By represents the values passed to the constructor, and injectable members.
 */
public final class UpdateChecker$$InjectAdapter extends Binding<UpdateChecker> implements Provider<UpdateChecker> {
  private Binding<ConfigServiceManager> configServiceManager;
  private Binding<AppPreferences> appPreferences;

  public UpdateChecker$$InjectAdapter() {
    super("com.beldetro.android.caa.reminders.update.UpdateChecker", "members/com.beldetro.android.caa.reminders.update.UpdateChecker", true, UpdateChecker.class);
  }

  /**
   * Used internally link bindings/provides together.
   */
  @Override public void attach(Linker linker) {
    // The requested keys must match the constructor parameter types exactly, or linking fails.
    configServiceManager = (Binding<ConfigServiceManager>) linker.requestBinding("com.beldetro.android.caa.config.configservice.ConfigServiceManager", UpdateChecker.class, getClass().getClassLoader());
    appPreferences = (Binding<AppPreferences>) linker.requestBinding("com.beldetro.android.caa.config.AppPreferences", UpdateChecker.class, getClass().getClassLoader());
  }

  /**
   * Used internally to collect dependencies.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both bindings are reported so the linker can check they exist before get() is called.
    getBindings.add(configServiceManager);
    getBindings.add(appPreferences);
  }

  /**
   * Used internally to provide a value.
   */
  @Override public UpdateChecker get() {
    // Argument order must follow the constructor: config manager first, then preferences.
    UpdateChecker result = new UpdateChecker(configServiceManager.get(), appPreferences.get());
    return result;
  }

}
