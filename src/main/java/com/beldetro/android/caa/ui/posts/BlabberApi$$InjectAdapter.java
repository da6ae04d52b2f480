/*
 * Lets Dagger's linker create and fill in BlabberApi. attach looks up bindings for the two
 * dependencies by their type keys, and getDependencies reports them as members-injection
 * dependencies. get builds an instance with the no-argument constructor and then calls
 * injectMembers, which copies each binding's instance into the object's package-visible fields.
 * attach must run before get or injectMembers, because both read the bindings it sets.
 */
package com.beldetro.android.caa.ui.posts;

import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class BlabberApi$$InjectAdapter extends Binding<BlabberApi> implements Provider<BlabberApi>, MembersInjector<BlabberApi> {
  private Binding<ServiceUrls> mServiceUrls;
  private Binding<VolleyRequestQueue> mRequestQueue;

  public BlabberApi$$InjectAdapter() {
    // The keys name the provided type and its members-injection form, and true marks the binding
    // as singleton-scoped.
    super("com.beldetro.android.caa.ui.posts.BlabberApi", "members/com.beldetro.android.caa.ui.posts.BlabberApi", true, BlabberApi.class);
  }

  @Override
  public void attach(Linker linker) {
    mServiceUrls = (Binding<ServiceUrls>) linker.requestBinding("com.beldetro.android.caa.config.ServiceUrls", BlabberApi.class, getClass().getClassLoader());
    mRequestQueue = (Binding<VolleyRequestQueue>) linker.requestBinding("com.beldetro.android.caa.utils.comms.VolleyRequestQueue", BlabberApi.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mServiceUrls);
    injectMembersBindings.add(mRequestQueue);
  }

  @Override
  public BlabberApi get() {
    BlabberApi result = new BlabberApi();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(BlabberApi object) {
    object.mServiceUrls = mServiceUrls.get();
    object.mRequestQueue = mRequestQueue.get();
  }
}
