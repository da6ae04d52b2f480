/*
 * Builds PushAttributesManager for Dagger from four other bindings. The linker calls attach first,
 * which looks up by key the Context qualified with AppModule's ForApplication, AppPreferences,
 * CurrentUserManager and CurrentProviderManager. getDependencies then reports these four so the
 * graph can resolve them, and get constructs an instance from their values. get relies on attach
 * having run, since the binding fields start out null.
 */
package com.beldetro.android.caa.notifications.push;

import android.content.Context;

import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.user.CurrentUserManager;

import dagger.internal.Binding;
import dagger.internal.Linker;

import epg.CurrentProviderManager;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code com.beldetro.android.caa.notifications.push.PushAttributesManager}.
 */
public final class PushAttributesManager$$InjectAdapter
    extends Binding<PushAttributesManager>
    implements Provider<PushAttributesManager> {

  private Binding<Context> context;
  private Binding<AppPreferences> appPreferences;
  private Binding<CurrentUserManager> currentUserManager;
  private Binding<CurrentProviderManager> currentProviderManager;

  public PushAttributesManager$$InjectAdapter() {
    // The true flag marks the binding as a singleton, in line with the @Singleton annotation on
    // PushAttributesManager.
    super("com.beldetro.android.caa.notifications.push.PushAttributesManager",
          "members/com.beldetro.android.caa.notifications.push.PushAttributesManager",
          true,
          PushAttributesManager.class);
  }

  /**
   * {@inheritDoc}
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    context = (Binding<Context>)linker.requestBinding("@com.beldetro.android.caa.AppModule$ForApplication()/android.content.Context", PushAttributesManager.class, getClass().getClassLoader());
    appPreferences = (Binding<AppPreferences>)linker.requestBinding("com.beldetro.android.caa.config.AppPreferences", PushAttributesManager.class, getClass().getClassLoader());
    currentUserManager = (Binding<CurrentUserManager>)linker.requestBinding("com.beldetro.android.caa.user.CurrentUserManager", PushAttributesManager.class, getClass().getClassLoader());
    currentProviderManager = (Binding<CurrentProviderManager>)linker.requestBinding("epg.CurrentProviderManager", PushAttributesManager.class, getClass().getClassLoader());
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four go into getBindings and none into injectMembersBindings, since the class takes
    // everything through its constructor.
    getBindings.add(context);
    getBindings.add(appPreferences);
    getBindings.add(currentUserManager);
    getBindings.add(currentProviderManager);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public PushAttributesManager get() {
    // The arguments are passed in the constructor's parameter order.
    PushAttributesManager result = new PushAttributesManager(context.get(), appPreferences.get(), currentUserManager.get(), currentProviderManager.get());
    return result;
  }

}
