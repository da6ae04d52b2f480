/*
 * Lets Dagger build WatchingManager through its constructor. The linker first calls attach, which
 * looks up the bindings for ServiceUrls and VolleyRequestQueue. getDependencies then reports those
 * two bindings to the graph, and get uses them to construct the instance. get relies on attach
 * having run, because both fields stay null until then.
 */
package com.beldetro.android.caa.user.connector.watching;

import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding that constructs
 * {@link com.beldetro.android.caa.user.connector.watching.WatchingManager}.
 * 
 */
public final class WatchingManager$$InjectAdapter extends Binding<WatchingManager> implements Provider<WatchingManager> {

  private Binding<ServiceUrls> serviceUrls;
  private Binding<VolleyRequestQueue> volleyRequestQueue;

  public WatchingManager$$InjectAdapter() {
    // The true argument marks the binding as a singleton, matching the @Singleton on
    // WatchingManager, so the graph reuses one instance.
    super("com.beldetro.android.caa.user.connector.watching.WatchingManager", "members/com.beldetro.android.caa.user.connector.watching.WatchingManager", true, WatchingManager.class);
  }

  /**
   * {@inheritDoc}
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // The key strings are the fully qualified type names, and WatchingManager.class is given as
    // the requester so that a missing binding can be traced to it.
    serviceUrls = (Binding<ServiceUrls>) linker.requestBinding("com.beldetro.android.caa.config.ServiceUrls", WatchingManager.class, getClass().getClassLoader());
    volleyRequestQueue = (Binding<VolleyRequestQueue>) linker.requestBinding("com.beldetro.android.caa.utils.comms.VolleyRequestQueue", WatchingManager.class, getClass().getClassLoader());
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both bindings are reported only as constructor dependencies; no members-injection bindings
    // are added because WatchingManager has no injected fields.
    getBindings.add(serviceUrls);
    getBindings.add(volleyRequestQueue);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public WatchingManager get() {
    // Each call asks the two bindings for their current values; reuse of a single instance comes
    // from the singleton flag, not from this method.
    WatchingManager result = new WatchingManager(serviceUrls.get(), volleyRequestQueue.get());
    return result;
  }

}
