/*
 * Dagger binding that builds StickersApi from two other bindings. attach asks the Linker for the
 * VolleyRequestQueue and ServiceUrls bindings, and getDependencies reports both so the graph can
 * be checked. get then passes their current values to the StickersApi constructor. attach must run
 * before get, since get reads the two fields that attach fills.
 */
package com.beldetro.android.caa.stickers;

import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class StickersApi$$InjectAdapter extends Binding<StickersApi> implements Provider<StickersApi> {
  private Binding<VolleyRequestQueue> volleyRequestQueue;
  private Binding<ServiceUrls> serviceUrls;

  public StickersApi$$InjectAdapter() {
    // The two keys name the class for provision and for member injection, the true flag marks the
    // binding as a singleton, and StickersApi.class is passed as the class that requires it.
    super("com.beldetro.android.caa.stickers.StickersApi", "members/com.beldetro.android.caa.stickers.StickersApi", true, StickersApi.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    volleyRequestQueue = (Binding<VolleyRequestQueue>)linker.requestBinding("com.beldetro.android.caa.utils.comms.VolleyRequestQueue", StickersApi.class, getClass().getClassLoader());
    serviceUrls = (Binding<ServiceUrls>)linker.requestBinding("com.beldetro.android.caa.config.ServiceUrls", StickersApi.class, getClass().getClassLoader());
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(volleyRequestQueue);
    getBindings.add(serviceUrls);
  }

  @Override
  public StickersApi get() {
    StickersApi result = new StickersApi(volleyRequestQueue.get(), serviceUrls.get());
    return result;
  }

}
