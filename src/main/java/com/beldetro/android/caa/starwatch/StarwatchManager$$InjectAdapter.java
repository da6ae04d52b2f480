/*
 * A Dagger binding that creates StarwatchManager through its constructor. attach looks up bindings
 * for VolleyRequestQueue and ServiceUrls by class-name key, getDependencies reports both to the
 * graph, and get builds a manager from their values. attach must therefore run before get.
 */
package com.beldetro.android.caa.starwatch;

import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class StarwatchManager$$InjectAdapter extends Binding<StarwatchManager> implements Provider<StarwatchManager> {
  private Binding<VolleyRequestQueue> volleyRequestQueue;
  private Binding<ServiceUrls> serviceUrls;

  public StarwatchManager$$InjectAdapter() {
    // The true flag marks the binding as a singleton, matching the class's @Singleton annotation,
    // so the graph keeps the one instance it creates.
    super("com.beldetro.android.caa.starwatch.StarwatchManager", "members/com.beldetro.android.caa.starwatch.StarwatchManager", true, StarwatchManager.class);
  }

  @Override
  public void attach(Linker linker) {
    volleyRequestQueue = (Binding<VolleyRequestQueue>) linker.requestBinding("com.beldetro.android.caa.utils.comms.VolleyRequestQueue", StarwatchManager.class, getClass().getClassLoader());
    serviceUrls = (Binding<ServiceUrls>) linker.requestBinding("com.beldetro.android.caa.config.ServiceUrls", StarwatchManager.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(volleyRequestQueue);
    getBindings.add(serviceUrls);
  }

  @Override
  public StarwatchManager get() {
    // Each dependency binding's get supplies the value passed to the constructor, in the
    // constructor's parameter order.
    StarwatchManager result = new StarwatchManager(volleyRequestQueue.get(), serviceUrls.get());
    return result;
  }
}
