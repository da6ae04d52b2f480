/*
 * Lets the dependency graph build PollsAPI. attach looks up the bindings for its two constructor
 * arguments, getDependencies reports them for graph checking, and get constructs the instance from
 * them, so attach must run before get.
 */
package com.beldetro.android.caa.polls;

import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class PollsAPI$$InjectAdapter extends Binding<PollsAPI> implements Provider<PollsAPI> {
  private Binding<VolleyRequestQueue> volleyRequestQueue;
  private Binding<ServiceUrls> serviceUrls;

  public PollsAPI$$InjectAdapter() {
    // The true flag marks the binding as singleton, matching the @Singleton annotation on
    // PollsAPI, so the graph keeps one shared instance.
    super("com.beldetro.android.caa.polls.PollsAPI", "members/com.beldetro.android.caa.polls.PollsAPI", true, PollsAPI.class);
  }

  @Override
  public void attach(Linker linker) {
          volleyRequestQueue = (Binding<VolleyRequestQueue>) linker.requestBinding("com.beldetro.android.caa.utils.comms.VolleyRequestQueue", PollsAPI.class, getClass().getClassLoader());
          serviceUrls = (Binding<ServiceUrls>) linker.requestBinding("com.beldetro.android.caa.config.ServiceUrls", PollsAPI.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
          getBindings.add(volleyRequestQueue);
          getBindings.add(serviceUrls);
  }

  @Override
  public PollsAPI get() {
    // Each call resolves the queue and the URL provider through their own bindings before invoking
    // the constructor.
    PollsAPI result = new PollsAPI(volleyRequestQueue.get(), serviceUrls.get());
    return result;
  }
}
