package com.beldetro.android.caa.notifications;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ToastManager$$InjectAdapter extends Binding<ToastManager> implements javax.inject.Provider<ToastManager> {
  private Binding<android.content.Context> context;

  public ToastManager$$InjectAdapter() {
    super("com.beldetro.android.caa.notifications.ToastManager", "members/com.beldetro.android.caa.notifications.ToastManager", true, ToastManager.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    context = (Binding<android.content.Context>) linker.requestBinding("@com.beldetro.android.caa.AppModule$ForApplication()/android.content.Context", ToastManager.class, getClass().getClassLoader());
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(context);
  }

  @Override
  public ToastManager get() {
    ToastManager result = new ToastManager(context.get());
    return result;
  }

}
