/*
 * Dagger binding that builds VolleyRequestQueue instances. attach must run first: it looks up the
 * application-qualified Context, the Network, and member injection for RequestQueue.
 * getDependencies reports the first two as construction needs and the third as a member-injection
 * need. get then constructs the queue from the Context and Network and applies any RequestQueue
 * member injection.
 */
package com.beldetro.android.caa.utils.comms;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import com.android.volley.Network;
import com.android.volley.RequestQueue;

/**
 * Binding that provides and injects {@code VolleyRequestQueue} instances.
 */
public final class VolleyRequestQueue$$InjectAdapter extends Binding<VolleyRequestQueue> implements Provider<VolleyRequestQueue>, MembersInjector<VolleyRequestQueue> {
  private Binding<Context> context;
  private Binding<Network> network;
  private Binding<RequestQueue> supertype;

  /** Creates a binding. */
  public VolleyRequestQueue$$InjectAdapter() {
    // The two keys name the class for provision and for member injection; true marks the binding
    // as a singleton, which matches the class's @Singleton.
    super("com.beldetro.android.caa.utils.comms.VolleyRequestQueue", "members/com.beldetro.android.caa.utils.comms.VolleyRequestQueue", true, VolleyRequestQueue.class);
  }

  /** Links to the necessary bindings. */
  @Override
  public void attach(Linker linker) {
    this.context = (Binding<Context>) linker.requestBinding("@com.beldetro.android.caa.AppModule$ForApplication()/android.content.Context", VolleyRequestQueue.class, getClass().getClassLoader());
    this.network = (Binding<Network>) linker.requestBinding("com.android.volley.Network", VolleyRequestQueue.class, getClass().getClassLoader());
    // The trailing flags allow RequestQueue to have no injectable members and mark the lookup as
    // library code.
    supertype = (Binding<RequestQueue>) linker.requestBinding("members/com.android.volley.RequestQueue", VolleyRequestQueue.class, getClass().getClassLoader(), false, true);
  }

  /** Provides the bindings that must be injected. */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(context);
    getBindings.add(network);
    injectMembersBindings.add(supertype);
  }

  /** Used when a {@code VolleyRequestQueue} is injected. */
  @Override public VolleyRequestQueue get() {
    // Constructor arguments are resolved first, and member injection runs on the finished queue
    // afterwards.
    VolleyRequestQueue result = new VolleyRequestQueue(context.get(), network.get());
    injectMembers(result);
    return result;
  }

  /** Injects the members of the given {@code VolleyRequestQueue}. */
  @Override public void injectMembers(VolleyRequestQueue object) {
    supertype.injectMembers(object);
  }
}
