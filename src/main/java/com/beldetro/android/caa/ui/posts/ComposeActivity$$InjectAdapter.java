/*
 * Supplies field injection for ComposeActivity through the dependency-injection graph. attach
 * looks up one binding for each injected field, plus the members binding of ZeeActivityBase.
 * getDependencies reports those same four bindings for graph checks. injectMembers takes a value
 * from each binding and stores it in the activity. attach must run before the other two methods,
 * because until then every binding field is null.
 */
package com.beldetro.android.caa.ui.posts;

import com.beldetro.android.caa.follow.FollowManager;
import com.beldetro.android.caa.stickers.StickersManager;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import tracking.swrve.SwrveManager;

public final class ComposeActivity$$InjectAdapter extends Binding<ComposeActivity> implements MembersInjector<ComposeActivity> {
  private Binding<SwrveManager> mSwrveManager;
  private Binding<FollowManager> mFollowManager;
  private Binding<StickersManager> mStickersManager;
  private Binding<ZeeActivityBase> supertype;

  public ComposeActivity$$InjectAdapter() {
    // No provide key is given, only the members key, so this binding fills the fields of an
    // activity that already exists; false marks it as not a singleton.
    super(null, "members/com.beldetro.android.caa.ui.posts.ComposeActivity", false, ComposeActivity.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    mSwrveManager = (Binding<SwrveManager>) linker.requestBinding("tracking.swrve.SwrveManager", ComposeActivity.class, getClass().getClassLoader());
    mFollowManager = (Binding<FollowManager>) linker.requestBinding("com.beldetro.android.caa.follow.FollowManager", ComposeActivity.class, getClass().getClassLoader());
    mStickersManager = (Binding<StickersManager>) linker.requestBinding("com.beldetro.android.caa.stickers.StickersManager", ComposeActivity.class, getClass().getClassLoader());
    supertype = (Binding<ZeeActivityBase>) linker.requestBinding("members/com.beldetro.android.caa.ui.shared.ZeeActivityBase", ComposeActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mSwrveManager);
    injectMembersBindings.add(mFollowManager);
    injectMembersBindings.add(mStickersManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(ComposeActivity object) {
    object.mSwrveManager = mSwrveManager.get();
    object.mFollowManager = mFollowManager.get();
    object.mStickersManager = mStickersManager.get();
    // Runs after this class's own three fields are set, so that the base activity's injected
    // fields are filled as well.
    supertype.injectMembers(object);
  }

}
