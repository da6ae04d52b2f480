/*
 * Dagger binding that builds AssetManager through its constructor, using the Context bound under
 * the application qualifier. The linker calls attach and then getDependencies before get is used.
 */
package com.beldetro.android.caa.config;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binder} of "members/com.beldetro.android.caa.config.AssetManager".
 */
public final class AssetManager$$InjectAdapter extends Binding<AssetManager> implements Provider<AssetManager>  {

  private Binding<Context> context;
  public AssetManager$$InjectAdapter() {
   super("com.beldetro.android.caa.config.AssetManager", "members/com.beldetro.android.caa.config.AssetManager", true, AssetManager.class);
  }
  @Override
  public void attach(Linker linker) {
   // The key string includes the qualifier, so it resolves only the application Context binding.
   // Until attach runs, context is null and get would throw.
   context = (Binding<Context>) linker.requestBinding("@com.beldetro.android.caa.AppModule$ForApplication()/android.content.Context", AssetManager.class, getClass().getClassLoader());
  }
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
   getBindings.add(context);
  }
  @Override
  public AssetManager get() {
   AssetManager result = new AssetManager(context.get());
   return result;
  }
}
