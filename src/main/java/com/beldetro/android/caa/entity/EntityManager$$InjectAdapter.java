/*
 * Dagger binding that creates an EntityManager by passing the EntityApi instance from its binding
 * to the constructor; attach must resolve that binding before get is called.
 */
package com.beldetro.android.caa.entity;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class EntityManager$$InjectAdapter extends Binding<EntityManager> implements Provider<EntityManager> {
  private Binding<EntityApi> entityApi;

  public EntityManager$$InjectAdapter() {
    // false means not a singleton, so each get call builds a new EntityManager, though they all
    // share the singleton EntityApi.
    super("com.beldetro.android.caa.entity.EntityManager", "members/com.beldetro.android.caa.entity.EntityManager", false, EntityManager.class);
  }

  @Override
  public void attach(Linker linker) {
    entityApi = (Binding<EntityApi>) linker.requestBinding("com.beldetro.android.caa.entity.EntityApi", EntityManager.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(entityApi);
  }

  @Override
  public EntityManager get() {
    EntityManager result = new EntityManager(entityApi.get());
    return result;
  }
}
