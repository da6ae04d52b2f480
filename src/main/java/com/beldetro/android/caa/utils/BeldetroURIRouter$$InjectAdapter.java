/*
 * Dagger 1 binding that builds BeldetroURIRouter by constructor injection. attach must run first:
 * the Linker resolves the CurrentUserManager and AppPreferences bindings, getDependencies reports
 * them to the graph, and get calls each binding's get in constructor order to create the router.
 */
package com.beldetro.android.caa.utils;

import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.user.CurrentUserManager;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class BeldetroURIRouter$$InjectAdapter extends Binding<BeldetroURIRouter> implements Provider<BeldetroURIRouter> {
  private Binding<CurrentUserManager> currentUserManager;
  private Binding<AppPreferences> appPreferences;

  public BeldetroURIRouter$$InjectAdapter() {
    // The true argument marks the binding as a singleton, matching the @Singleton on
    // BeldetroURIRouter; the second key is the members-injection key.
    super("com.beldetro.android.caa.utils.BeldetroURIRouter", "members/com.beldetro.android.caa.utils.BeldetroURIRouter", true, BeldetroURIRouter.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    currentUserManager = (Binding<CurrentUserManager>) linker.requestBinding("com.beldetro.android.caa.user.CurrentUserManager", BeldetroURIRouter.class, getClass().getClassLoader());
    appPreferences = (Binding<AppPreferences>) linker.requestBinding("com.beldetro.android.caa.config.AppPreferences", BeldetroURIRouter.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(currentUserManager);
    getBindings.add(appPreferences);
  }

  @Override
  public BeldetroURIRouter get() {
    // Relies on attach having filled both fields; called before linking, either field is still
    // null.
    BeldetroURIRouter result = new BeldetroURIRouter(currentUserManager.get(), appPreferences.get());
    return result;
  }

}
