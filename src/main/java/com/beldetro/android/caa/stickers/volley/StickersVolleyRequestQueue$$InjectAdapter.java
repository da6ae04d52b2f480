package com.beldetro.android.caa.stickers.volley;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import com.android.volley.Network;
import com.android.volley.RequestQueue;

/**
 * A {@code dagger.internal.Binding} implementation for {@link com.beldetro.android.caa.stickers.volley.StickersVolleyRequestQueue},
 * optimized to avoid reflection at runtime.
 */
public final class StickersVolleyRequestQueue$$InjectAdapter extends Binding<StickersVolleyRequestQueue> implements Provider<StickersVolleyRequestQueue>, MembersInjector<StickersVolleyRequestQueue> {
  private Binding<Context> context;
  private Binding<Network> network;
  private Binding<RequestQueue> supertype;

  public StickersVolleyRequestQueue$$InjectAdapter() {
    // Both a provide key and a members key are given. true marks it as a singleton, matching the
    // @Singleton annotation on the class.
    super("com.beldetro.android.caa.stickers.volley.StickersVolleyRequestQueue", "members/com.beldetro.android.caa.stickers.volley.StickersVolleyRequestQueue", true, StickersVolleyRequestQueue.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override public void attach(Linker linker) {
    // The @ForApplication qualifier is part of the key, so a plain Context binding will not
    // satisfy it.
    context = (Binding<Context>)linker.requestBinding("@com.beldetro.android.caa.AppModule$ForApplication()/android.content.Context", StickersVolleyRequestQueue.class, getClass().getClassLoader());
    network = (Binding<Network>)linker.requestBinding("com.android.volley.Network", StickersVolleyRequestQueue.class, getClass().getClassLoader());
    // Requests member injection for the RequestQueue superclass. The last two arguments allow that
    // class to have no @Inject members.
    supertype = (Binding<RequestQueue>)linker.requestBinding("members/com.android.volley.RequestQueue", StickersVolleyRequestQueue.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // context and network are needed to construct the queue. supertype is needed only to inject
    // fields.
    getBindings.add(context);
    getBindings.add(network);
    injectMembersBindings.add(supertype);
  }

  @Override public StickersVolleyRequestQueue get() {
    // The constructor runs first and member injection second, so fields are never set on a
    // half-built object.
    StickersVolleyRequestQueue result = new StickersVolleyRequestQueue(context.get(), network.get());
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * recursively injecting any dependencies needed by the current binding.
   */
  @Override public void injectMembers(StickersVolleyRequestQueue object) {
    // Only superclass members are injected because StickersVolleyRequestQueue declares no @Inject
    // fields.
    supertype.injectMembers(object);
  }
}
