/*
 * Dagger binding that builds EntityApi by constructor injection. attach looks up bindings for its
 * two constructor arguments, and getDependencies reports them to the graph. get then asks each
 * binding for an instance and passes both to the constructor. attach must run before get, because
 * both fields start out null.
 */
package com.beldetro.android.caa.entity;

import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class EntityApi$$InjectAdapter extends Binding<EntityApi> implements Provider<EntityApi> {
  private Binding<EntityUrls> brandUrls;
  private Binding<VolleyRequestQueue> volleyRequestQueue;

  public EntityApi$$InjectAdapter() {
    // The true flag marks the binding as a singleton, matching the @Singleton annotation on
    // EntityApi, so the graph keeps one shared instance.
    super("com.beldetro.android.caa.entity.EntityApi", "members/com.beldetro.android.caa.entity.EntityApi", true, EntityApi.class);
  }

  @Override
  public void attach(Linker linker) {
    brandUrls = (Binding<EntityUrls>) linker.requestBinding("com.beldetro.android.caa.entity.EntityUrls", EntityApi.class, getClass().getClassLoader());
    volleyRequestQueue = (Binding<VolleyRequestQueue>) linker.requestBinding("com.beldetro.android.caa.utils.comms.VolleyRequestQueue", EntityApi.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(brandUrls);
    getBindings.add(volleyRequestQueue);
  }

  @Override
  public EntityApi get() {
    EntityApi result = new EntityApi(brandUrls.get(), volleyRequestQueue.get());
    return result;
  }
}
