/*
 * Dagger binding that builds SharedPreferencesWrapper. attach looks up a Context binding qualified
 * by AppModule.ForApplication and a members binding for DataSource, and getDependencies reports
 * both to the graph. get then constructs the wrapper with that context and runs the DataSource
 * member injection on it. attach must run before get or injectMembers, since both binding fields
 * start null.
 */
package com.beldetro.android.caa.utils;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import data.DataSource;

import java.util.Set;

import javax.inject.Provider;

public final class SharedPreferencesWrapper$$InjectAdapter extends Binding<SharedPreferencesWrapper> implements Provider<SharedPreferencesWrapper>, MembersInjector<SharedPreferencesWrapper> {
  private Binding<Context> context;
  private Binding<DataSource> supertype;

  public SharedPreferencesWrapper$$InjectAdapter() {
    // The provide key names the wrapper type and the members key names its member injection. true
    // marks the binding as a singleton, matching the class's @Singleton.
    super("com.beldetro.android.caa.utils.SharedPreferencesWrapper", "members/com.beldetro.android.caa.utils.SharedPreferencesWrapper", true, SharedPreferencesWrapper.class);
  }

  @Override
  public void attach(Linker linker) {
    context = (Binding<Context>) linker.requestBinding("@com.beldetro.android.caa.AppModule$ForApplication()/android.content.Context", SharedPreferencesWrapper.class, getClass().getClassLoader());
    supertype = (Binding<DataSource>) linker.requestBinding("members/data.DataSource", SharedPreferencesWrapper.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(context);
    injectMembersBindings.add(supertype);
  }

  @Override
  public SharedPreferencesWrapper get() {
    SharedPreferencesWrapper result = new SharedPreferencesWrapper(context.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SharedPreferencesWrapper object) {
    supertype.injectMembers(object);
  }
}
