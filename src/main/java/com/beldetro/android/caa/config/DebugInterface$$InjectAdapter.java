/*
 * Dagger binding that builds DebugInterface with its no-argument constructor and then fills its
 * three injected fields. attach looks up the bindings for SwrveManager, the application-qualified
 * Context and AppPreferences. getDependencies lists them as members-injection dependencies rather
 * than constructor ones. get creates the object and delegates to injectMembers, which can also
 * fill an existing instance.
 */
package com.beldetro.android.caa.config;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import tracking.swrve.SwrveManager;

/**
 * A {@code Binder} of "members/com.beldetro.android.caa.config.DebugInterface".
 */
public final class DebugInterface$$InjectAdapter extends Binding<DebugInterface> implements Provider<DebugInterface>, MembersInjector<DebugInterface>  {

  private Binding<SwrveManager> mSwrveManager;
  private Binding<Context> mApp;
  private Binding<AppPreferences> mPrefs;
  public DebugInterface$$InjectAdapter() {
   super("com.beldetro.android.caa.config.DebugInterface", "members/com.beldetro.android.caa.config.DebugInterface", true, DebugInterface.class);
  }
  @Override
  public void attach(Linker linker) {
   mSwrveManager = (Binding<SwrveManager>) linker.requestBinding("tracking.swrve.SwrveManager", DebugInterface.class, getClass().getClassLoader());
   // Uses the same qualified key as the ForApplication annotation on the mApp field; an
   // unqualified Context key would name a different binding.
   mApp = (Binding<Context>) linker.requestBinding("@com.beldetro.android.caa.AppModule$ForApplication()/android.content.Context", DebugInterface.class, getClass().getClassLoader());
   mPrefs = (Binding<AppPreferences>) linker.requestBinding("com.beldetro.android.caa.config.AppPreferences", DebugInterface.class, getClass().getClassLoader());
  }
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
   injectMembersBindings.add(mSwrveManager);
   injectMembersBindings.add(mApp);
   injectMembersBindings.add(mPrefs);
  }
  @Override
  public DebugInterface get() {
   DebugInterface result = new DebugInterface();
   injectMembers(result);
   return result;
  }
  @Override
  public void injectMembers(DebugInterface object) {
   // Each field is assigned from its binding's get at injection time, so attach must have run
   // first.
   object.mSwrveManager = mSwrveManager.get();
   object.mApp = mApp.get();
   object.mPrefs = mPrefs.get();
  }

}
