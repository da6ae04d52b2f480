package com.beldetro.android.caa.stickers.ui;

import com.beldetro.android.caa.stickers.StickersManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import tracking.easytracker.beldetro.EasyTracker;

/**
 * A {@code dagger.internal.Binding} implementation for {@link com.beldetro.android.caa.stickers.ui.StickersViewHolder},
 * optimized to avoid reflection at runtime.
 */
public final class StickersViewHolder$$InjectAdapter extends Binding<StickersViewHolder> implements MembersInjector<StickersViewHolder> {
  private Binding<StickersManager> mStickersManager;
  private Binding<EasyTracker> mEasyTracker;

  public StickersViewHolder$$InjectAdapter() {
    // A null provide key means this binding only injects fields and never constructs the holder.
    // false marks it as not a singleton.
    super(null, "members/com.beldetro.android.caa.stickers.ui.StickersViewHolder", false, StickersViewHolder.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override public void attach(Linker linker) {
    // Each key must equal the fully qualified name of its field's type, or linking fails.
    mStickersManager = (Binding<StickersManager>)linker.requestBinding("com.beldetro.android.caa.stickers.StickersManager", StickersViewHolder.class, getClass().getClassLoader());
    mEasyTracker = (Binding<EasyTracker>)linker.requestBinding("tracking.easytracker.beldetro.EasyTracker", StickersViewHolder.class, getClass().getClassLoader());
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both fields are members-injection dependencies, used for cycle detection.
    injectMembersBindings.add(mStickersManager);
    injectMembersBindings.add(mEasyTracker);
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * recursively injecting any dependencies needed by the current binding.
   */
  @Override public void injectMembers(StickersViewHolder object) {
    // Assigns the fields directly, so they must stay non-private and visible from this package.
    object.mStickersManager = mStickersManager.get();
    object.mEasyTracker = mEasyTracker.get();
  }
}
