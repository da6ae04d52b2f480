/*
 * Performs Dagger member injection for FeedEmptyViewManager. attach looks up a binding for each of
 * the four injected types by its fully qualified class name, getDependencies reports them as
 * members-injection dependencies, and injectMembers copies each binding's current value into the
 * matching field. attach must run before injectMembers, because the binding fields stay null until
 * then.
 */
package com.beldetro.android.caa.ui.feed;

import com.squareup.otto.Bus;
import com.beldetro.android.caa.follow.FollowManager;
import com.beldetro.android.caa.user.CurrentUserManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import tracking.easytracker.beldetro.EasyTracker;

/**
 * A binding from the generated Dagger module to the class members.
 * This class simply allows DI for members of the target instance.
 */
public final class FeedEmptyViewManager$$InjectAdapter extends Binding<FeedEmptyViewManager> implements MembersInjector<FeedEmptyViewManager> {
  private Binding<CurrentUserManager> mCurrentUserManager;
  private Binding<FollowManager> mFollowManager;
  private Binding<Bus> mBus;
  private Binding<EasyTracker> mEasyTracker;

  public FeedEmptyViewManager$$InjectAdapter() {
    // A null provide key together with a members key means this binding only fills fields of an
    // existing instance. NOT_SINGLETON marks it as not scoped to a single instance.
    super(null, "members/com.beldetro.android.caa.ui.feed.FeedEmptyViewManager", NOT_SINGLETON, FeedEmptyViewManager.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mCurrentUserManager = (Binding<CurrentUserManager>) linker.requestBinding("com.beldetro.android.caa.user.CurrentUserManager", FeedEmptyViewManager.class, getClass().getClassLoader());
    mFollowManager = (Binding<FollowManager>) linker.requestBinding("com.beldetro.android.caa.follow.FollowManager", FeedEmptyViewManager.class, getClass().getClassLoader());
    mBus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", FeedEmptyViewManager.class, getClass().getClassLoader());
    mEasyTracker = (Binding<EasyTracker>) linker.requestBinding("tracking.easytracker.beldetro.EasyTracker", FeedEmptyViewManager.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four go into the members set, not the get set, because they are written to fields rather
    // than passed to a constructor.
    injectMembersBindings.add(mCurrentUserManager);
    injectMembersBindings.add(mFollowManager);
    injectMembersBindings.add(mBus);
    injectMembersBindings.add(mEasyTracker);
  }

  @Override
  public void injectMembers(FeedEmptyViewManager object) {
    // Assigns the package-private @Inject fields directly, so this class must live in the same
    // package as the manager.
    object.mCurrentUserManager = mCurrentUserManager.get();
    object.mFollowManager = mFollowManager.get();
    object.mBus = mBus.get();
    object.mEasyTracker = mEasyTracker.get();
  }

}
