/*
 * A Dagger binding that builds FamilyModeManager through its constructor. attach asks the linker
 * for the application Context, ServiceUrls and AppPreferences bindings, getDependencies reports
 * those three as needed to get an instance, and get reads each one and calls the constructor.
 * attach must run before get, or the binding fields are still null.
 */
package com.beldetro.android.caa.externalnetworks.twitter.familymode;

import android.content.Context;

import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.config.ServiceUrls;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class FamilyModeManager$$InjectAdapter extends Binding<FamilyModeManager> implements Provider<FamilyModeManager> {
  private Binding<Context> mContext;
  private Binding<ServiceUrls> mServiceUrls;
  private Binding<AppPreferences> mAppPreferences;

  public FamilyModeManager$$InjectAdapter() {
    // The true flag marks the binding as a singleton, in line with the @Singleton annotation on
    // FamilyModeManager.
    super("com.beldetro.android.caa.externalnetworks.twitter.familymode.FamilyModeManager", "members/com.beldetro.android.caa.externalnetworks.twitter.familymode.FamilyModeManager", true, FamilyModeManager.class);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // The key carries the AppModule ForApplication qualifier, so this resolves the same
    // application Context that the constructor's qualified parameter asks for.
    mContext = (Binding<Context>) linker.requestBinding("@com.beldetro.android.caa.AppModule$ForApplication()/android.content.Context", FamilyModeManager.class, getClass().getClassLoader());
    mServiceUrls = (Binding<ServiceUrls>) linker.requestBinding("com.beldetro.android.caa.config.ServiceUrls", FamilyModeManager.class, getClass().getClassLoader());
    mAppPreferences = (Binding<AppPreferences>) linker.requestBinding("com.beldetro.android.caa.config.AppPreferences", FamilyModeManager.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(mContext);
    getBindings.add(mServiceUrls);
    getBindings.add(mAppPreferences);
  }

  @Override
  public FamilyModeManager get() {
    FamilyModeManager result = new FamilyModeManager(mContext.get(), mServiceUrls.get(), mAppPreferences.get());
    return result;
  }
}
