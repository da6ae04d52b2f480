package com.beldetro.android.caa.remotecontrol;

import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import tracking.easytracker.beldetro.EasyTracker;

/**
 * A binding representing a single constructor's parameters and members.
 * By represents the values passed to the constructor, and injectable members.
 */
public final class RemoteProgrammeManager$$InjectAdapter extends Binding<RemoteProgrammeManager> implements Provider<RemoteProgrammeManager> {
  private Binding<Bus> bus;
  private Binding<EasyTracker> easyTracker;

  public RemoteProgrammeManager$$InjectAdapter() {
    // The keys are the fully qualified class name, and true matches @Singleton. Moving or renaming
    // the class requires updating them.
    super("com.beldetro.android.caa.remotecontrol.RemoteProgrammeManager", "members/com.beldetro.android.caa.remotecontrol.RemoteProgrammeManager", true, RemoteProgrammeManager.class);
  }

  /**
   * Used internally link bindings/provides together.
   */
  @Override public void attach(Linker linker) {
    // The keys must match the constructor parameter types exactly, or linking fails.
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", RemoteProgrammeManager.class, getClass().getClassLoader());
    easyTracker = (Binding<EasyTracker>) linker.requestBinding("tracking.easytracker.beldetro.EasyTracker", RemoteProgrammeManager.class, getClass().getClassLoader());
  }

  /**
   * Used internally to collect dependencies.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Reported so the linker can check both bindings exist before get().
    getBindings.add(bus);
    getBindings.add(easyTracker);
  }

  /**
   * Used internally to provide a value.
   */
  @Override public RemoteProgrammeManager get() {
    // Argument order follows the constructor: bus first, then tracker.
    RemoteProgrammeManager result = new RemoteProgrammeManager(bus.get(), easyTracker.get());
    return result;
  }

}
