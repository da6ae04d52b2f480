/*
 * Dagger binding that builds BeldetroWebUriRouter: attach looks up the AppPreferences and
 * BeldetroURIRouter bindings through the linker, getDependencies reports them, and get passes
 * their values to the constructor, so attach must run before get.
 */
package com.beldetro.android.caa.utils;

import com.beldetro.android.caa.config.AppPreferences;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class BeldetroWebUriRouter$$InjectAdapter extends Binding<BeldetroWebUriRouter> implements Provider<BeldetroWebUriRouter> {
  private Binding<AppPreferences> appPreferences;
  private Binding<BeldetroURIRouter> uriRouter;

  public BeldetroWebUriRouter$$InjectAdapter() {
    // The true flag marks the binding as a singleton; the other arguments are its provide key, its
    // members key and the class it serves.
    super("com.beldetro.android.caa.utils.BeldetroWebUriRouter", "members/com.beldetro.android.caa.utils.BeldetroWebUriRouter", true, com.beldetro.android.caa.utils.BeldetroWebUriRouter.class);
  }
  @Override public void attach(Linker linker) {
    appPreferences = (Binding<AppPreferences>) linker.requestBinding("com.beldetro.android.caa.config.AppPreferences", com.beldetro.android.caa.utils.BeldetroWebUriRouter.class, getClass().getClassLoader());
    uriRouter = (Binding<BeldetroURIRouter>) linker.requestBinding("com.beldetro.android.caa.utils.BeldetroURIRouter", com.beldetro.android.caa.utils.BeldetroWebUriRouter.class, getClass().getClassLoader());
  }
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(appPreferences);
    getBindings.add(uriRouter);
  }
  @Override public com.beldetro.android.caa.utils.BeldetroWebUriRouter get() {
    // Each call asks the two dependency bindings for their current instances.
    com.beldetro.android.caa.utils.BeldetroWebUriRouter result = new com.beldetro.android.caa.utils.BeldetroWebUriRouter(appPreferences.get(), uriRouter.get());
    return result;
  }
}
