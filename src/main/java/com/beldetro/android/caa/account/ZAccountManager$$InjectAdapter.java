/*
 * Dagger binding that builds ZAccountManager instances. attach asks the linker for the
 * application-qualified Context binding and the AppPreferences binding. getDependencies reports
 * both as constructor dependencies, and get passes their current values to the constructor. attach
 * must have run before get, or both fields are still null.
 */
package com.beldetro.android.caa.account;

import android.content.Context;

import com.beldetro.android.caa.config.AppPreferences;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A Dagger adapter for the {@link com.beldetro.android.caa.account.ZAccountManager} class.
 */
public final class ZAccountManager$$InjectAdapter extends Binding<ZAccountManager> implements Provider<ZAccountManager> {
  private Binding<Context> context;
  private Binding<AppPreferences> appPreferences;

  public ZAccountManager$$InjectAdapter() {
    // The first key is the provision key and the second is the members-injection key; true marks
    // the binding as a singleton, matching the @Singleton annotation on ZAccountManager.
    super("com.beldetro.android.caa.account.ZAccountManager", "members/com.beldetro.android.caa.account.ZAccountManager", true, ZAccountManager.class);
  }

  @Override public void attach(Linker linker) {
    // The key string carries the AppModule.ForApplication qualifier, so only the Context bound
    // under that qualifier satisfies this request.
    context = (Binding<Context>) linker.requestBinding("@com.beldetro.android.caa.AppModule$ForApplication()/android.content.Context", ZAccountManager.class, getClass().getClassLoader());
    appPreferences = (Binding<AppPreferences>) linker.requestBinding("com.beldetro.android.caa.config.AppPreferences", ZAccountManager.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(context);
    getBindings.add(appPreferences);
  }

  @Override public ZAccountManager get() {
    ZAccountManager result = new ZAccountManager(context.get(), appPreferences.get());
    return result;
  }

}
