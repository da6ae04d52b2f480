package com.beldetro.android.caa.stickers;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Builds StickersManager from the StickersApi binding. The bus and preferences are fetched by the
 * manager itself, so they are not listed as dependencies.
 */
public final class StickersManager$$InjectAdapter extends Binding<StickersManager> implements Provider<StickersManager> {
  private Binding<StickersApi> stickersApi;

  public StickersManager$$InjectAdapter() {
    super("com.beldetro.android.caa.stickers.StickersManager", "members/com.beldetro.android.caa.stickers.StickersManager", true, StickersManager.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // The key must equal StickersApi's fully-qualified class name.
    stickersApi = (Binding<StickersApi>)linker.requestBinding("com.beldetro.android.caa.stickers.StickersApi", StickersManager.class, getClass().getClassLoader());
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(stickersApi);
  }

  @Override
  public StickersManager get() {
    // Depends on attach() having run, so that stickersApi is set.
    StickersManager result = new StickersManager(stickersApi.get());
    return result;
  }

}
