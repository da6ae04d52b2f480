/*
 * Builds AppPreferences for Dagger's runtime linker. attach looks up bindings for the application
 * Context, SharedPreferencesWrapper and Bus, plus a members binding for the DataSource supertype.
 * getDependencies reports these bindings to the linker, and get constructs the instance and then
 * injects its members. attach must run before get or injectMembers, because the binding fields
 * stay null until then.
 */
package com.beldetro.android.caa.config;

import android.content.Context;

import com.squareup.otto.Bus;
import com.beldetro.android.caa.utils.SharedPreferencesWrapper;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import data.DataSource;

import java.util.Set;

import javax.inject.Provider;

public final class AppPreferences$$InjectAdapter extends Binding<AppPreferences> implements Provider<AppPreferences>, MembersInjector<AppPreferences> {
  private Binding<Context> context;
  private Binding<SharedPreferencesWrapper> sharedPreferencesWrapper;
  private Binding<Bus> bus;
  private Binding<DataSource> supertype;

  public AppPreferences$$InjectAdapter() {
    // The true flag marks this binding as a singleton, matching the class's @Singleton.
    super("com.beldetro.android.caa.config.AppPreferences", "members/com.beldetro.android.caa.config.AppPreferences", true, AppPreferences.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // The key carries the ForApplication qualifier, so it only matches a Context provider declared
    // with that qualifier.
    context = (Binding<Context>) linker.requestBinding("@com.beldetro.android.caa.AppModule$ForApplication()/android.content.Context", AppPreferences.class, getClass().getClassLoader());
    sharedPreferencesWrapper = (Binding<SharedPreferencesWrapper>) linker.requestBinding("com.beldetro.android.caa.utils.SharedPreferencesWrapper", AppPreferences.class, getClass().getClassLoader());
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", AppPreferences.class, getClass().getClassLoader());
    // This is a members key, so it links only DataSource's field injection and never constructs a
    // DataSource.
    supertype = (Binding<DataSource>) linker.requestBinding("members/data.DataSource", AppPreferences.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(context);
    getBindings.add(sharedPreferencesWrapper);
    getBindings.add(bus);
    // The supertype binding goes in the members set because it is used only through injectMembers.
    injectMembersBindings.add(supertype);
  }

  @Override
  public AppPreferences get() {
    AppPreferences result = new AppPreferences(context.get(), sharedPreferencesWrapper.get(), bus.get());
    // Members are injected after construction, so supertype fields are not yet filled while the
    // constructor runs.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(AppPreferences object) {
    supertype.injectMembers(object);
  }
}
