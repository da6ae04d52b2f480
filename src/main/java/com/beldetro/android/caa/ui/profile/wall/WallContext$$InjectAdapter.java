/*
 * Dagger binding that fills the three injected fields of WallContext. attach looks up each
 * dependency by its type key through the Linker, getDependencies reports them as members-injection
 * dependencies, and injectMembers copies each binding's value into the matching field. attach must
 * run before injectMembers, because the binding fields stay null until then.
 */
package com.beldetro.android.caa.ui.profile.wall;

import com.beldetro.android.caa.profile.WallUrls;
import com.beldetro.android.caa.user.CurrentUserManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import tracking.easytracker.beldetro.EasyTracker;

/**
 * A binding for members of class WallContext.
 */
public final class WallContext$$InjectAdapter extends Binding<WallContext> implements MembersInjector<WallContext> {
  private Binding<EasyTracker> mEasyTracker;
  private Binding<WallUrls> mWallUrls;
  private Binding<CurrentUserManager> mCurrentUserManager;

  public WallContext$$InjectAdapter() {
    // A null provide key with a "members/" key makes this a members-only binding, so it fills
    // fields of an existing WallContext and never constructs one; false marks it as not a
    // singleton.
    super(null, "members/com.beldetro.android.caa.ui.profile.wall.WallContext", false, WallContext.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mEasyTracker = (Binding<EasyTracker>) linker.requestBinding("tracking.easytracker.beldetro.EasyTracker", WallContext.class, getClass().getClassLoader());
    mWallUrls = (Binding<WallUrls>) linker.requestBinding("com.beldetro.android.caa.profile.WallUrls", WallContext.class, getClass().getClassLoader());
    mCurrentUserManager = (Binding<CurrentUserManager>) linker.requestBinding("com.beldetro.android.caa.user.CurrentUserManager", WallContext.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three go into the members set rather than the get set, because none of them is a
    // constructor argument.
    injectMembersBindings.add(mEasyTracker);
    injectMembersBindings.add(mWallUrls);
    injectMembersBindings.add(mCurrentUserManager);
  }

  @Override
  public void injectMembers(WallContext object) {
    // Direct field assignment works only because these fields are protected and this adapter sits
    // in the same package.
    object.mEasyTracker = mEasyTracker.get();
    object.mWallUrls = mWallUrls.get();
    object.mCurrentUserManager = mCurrentUserManager.get();
  }
}
