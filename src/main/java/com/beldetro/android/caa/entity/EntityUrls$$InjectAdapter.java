/*
 * Dagger binding that builds EntityUrls from the ServiceUrls instance resolved in attach;
 * getDependencies lists that one dependency so the graph can check it.
 */
package com.beldetro.android.caa.entity;

import com.beldetro.android.caa.config.ServiceUrls;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class EntityUrls$$InjectAdapter extends Binding<EntityUrls> implements Provider<EntityUrls> {
  private Binding<ServiceUrls> serviceUrls;

  public EntityUrls$$InjectAdapter() {
    // Not a singleton: each get call constructs a new EntityUrls around the current ServiceUrls
    // instance.
    super("com.beldetro.android.caa.entity.EntityUrls", "members/com.beldetro.android.caa.entity.EntityUrls", false, EntityUrls.class);
  }

  @Override
  public void attach(Linker linker) {
    serviceUrls = (Binding<ServiceUrls>) linker.requestBinding("com.beldetro.android.caa.config.ServiceUrls", EntityUrls.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(serviceUrls);
  }

  @Override
  public EntityUrls get() {
    EntityUrls result = new EntityUrls(serviceUrls.get());
    return result;
  }
}
