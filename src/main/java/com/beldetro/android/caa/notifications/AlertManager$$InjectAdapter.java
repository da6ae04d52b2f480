/*
 * Lets the injector build AlertManager by passing the Bus binding's value to its constructor,
 * after attach has looked that binding up.
 */
package com.beldetro.android.caa.notifications;

import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class AlertManager$$InjectAdapter extends Binding<AlertManager> implements Provider<AlertManager> {
  private Binding<Bus> bus;

  public AlertManager$$InjectAdapter() {
    // The true flag marks this binding as singleton, so the injector shares one AlertManager.
    super("com.beldetro.android.caa.notifications.AlertManager", "members/com.beldetro.android.caa.notifications.AlertManager", true, AlertManager.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", AlertManager.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The Bus goes in getBindings because it is a constructor argument.
    getBindings.add(bus);
  }

  @Override public AlertManager get() {
    AlertManager result = new AlertManager(bus.get());
    return result;
  }

}
