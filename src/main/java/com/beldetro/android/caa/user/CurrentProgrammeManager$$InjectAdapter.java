/*
 * Supplies CurrentProgrammeManager instances to Dagger. attach asks the linker for the Bus
 * binding, getDependencies reports it, and get builds a new manager with the resolved bus. attach
 * must run before get, or the bus field is still null.
 */
package com.beldetro.android.caa.user;

import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class CurrentProgrammeManager$$InjectAdapter extends Binding<CurrentProgrammeManager> implements Provider<CurrentProgrammeManager> {
  private Binding<Bus> bus;

  public CurrentProgrammeManager$$InjectAdapter() {
    // The true flag marks this binding as a singleton.
    super("com.beldetro.android.caa.user.CurrentProgrammeManager", "members/com.beldetro.android.caa.user.CurrentProgrammeManager", true, CurrentProgrammeManager.class);
  }

  @Override
  public void attach(Linker linker) {
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", CurrentProgrammeManager.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(bus);
  }

  @Override
  public CurrentProgrammeManager get() {
    CurrentProgrammeManager result = new CurrentProgrammeManager(bus.get());
    return result;
  }
}
