/*
 * Supplies SearchApi instances to the Dagger 1 object graph. attach resolves the three constructor
 * dependencies through the linker, and getDependencies reports them for graph validation. get then
 * builds a SearchApi from their current values, so attach must run before get.
 */
package com.beldetro.android.caa.search;

import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A per-class Binding implementation.
 */
public final class SearchApi$$InjectAdapter extends Binding<SearchApi> implements Provider<SearchApi> {
  /**
   * Filled by attach and null until the linker has run.
   */
  private Binding<SearchUrls> searchUrls;
  private Binding<ServiceUrls> serviceUrls;
  private Binding<VolleyRequestQueue> volleyRequestQueue;

  public SearchApi$$InjectAdapter() {
    // The true flag marks the binding as a singleton, in line with the @Singleton annotation on
    // SearchApi.
    super("com.beldetro.android.caa.search.SearchApi", "members/com.beldetro.android.caa.search.SearchApi", true, SearchApi.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    // Keys are fully qualified class names, and SearchApi.class is passed as the requester.
    searchUrls = (Binding<SearchUrls>) linker.requestBinding("com.beldetro.android.caa.search.SearchUrls", SearchApi.class, getClass().getClassLoader());
    serviceUrls = (Binding<ServiceUrls>) linker.requestBinding("com.beldetro.android.caa.config.ServiceUrls", SearchApi.class, getClass().getClassLoader());
    volleyRequestQueue = (Binding<VolleyRequestQueue>) linker.requestBinding("com.beldetro.android.caa.utils.comms.VolleyRequestQueue", SearchApi.class, getClass().getClassLoader());
  }

  /**
   * Used internally gather a complete list of the
   * {@code Binding}'s required dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only get-bindings are reported, because SearchApi is built through its constructor and has
    // no injected members.
    getBindings.add(searchUrls);
    getBindings.add(serviceUrls);
    getBindings.add(volleyRequestQueue);
  }

  @Override
  public SearchApi get() {
    SearchApi result = new SearchApi(searchUrls.get(), serviceUrls.get(), volleyRequestQueue.get());
    return result;
  }

}
