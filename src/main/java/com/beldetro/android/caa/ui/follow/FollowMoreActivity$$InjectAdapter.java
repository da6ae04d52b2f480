package com.beldetro.android.caa.ui.follow;

import com.beldetro.android.caa.follow.FollowManager;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import tracking.easytracker.beldetro.EasyTracker;

/**
 * A per-subclass reflection utilities for bringing in it's own {@link #injectMembers}
 * call on injectable fields on subclasses of master class.
 */
public final class FollowMoreActivity$$InjectAdapter extends Binding<FollowMoreActivity> implements Provider<FollowMoreActivity>, MembersInjector<FollowMoreActivity> {
  private Binding<FollowManager> mFollowManager;
  private Binding<EasyTracker> mEasyTracker;
  private Binding<ZeeActivityBase> supertype;

  public FollowMoreActivity$$InjectAdapter() {
    // The arguments are the provider key, the members-injection key, false for "not a singleton"
    // so each get() creates a new activity, and the class requiring the binding.
    super("com.beldetro.android.caa.ui.follow.FollowMoreActivity", "members/com.beldetro.android.caa.ui.follow.FollowMoreActivity", false, FollowMoreActivity.class);
  }

  /**
   * {@inheritDoc}
   *
   * <p>This method collects {@link Binding}s for each injectable field, and hands them to linker
   * for connecting to actual instances provided by the graph. This also collects dependency for
   * the super type.
   */
  @Override public void attach(Linker linker) {
    mFollowManager = (Binding<FollowManager>)linker.requestBinding("com.beldetro.android.caa.follow.FollowManager", FollowMoreActivity.class, getClass().getClassLoader());
    mEasyTracker = (Binding<EasyTracker>)linker.requestBinding("tracking.easytracker.beldetro.EasyTracker", FollowMoreActivity.class, getClass().getClassLoader());
    // Requests the base class's members injector under its "members/" key, so that
    // ZeeActivityBase's own injected fields are filled as well.
    supertype = (Binding<ZeeActivityBase>)linker.requestBinding("members/com.beldetro.android.caa.ui.shared.ZeeActivityBase", FollowMoreActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * {@inheritDoc}
   *
   * <p>Returns set of total dependencies for this {@link Binding}.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only members-injection dependencies are listed, because the activity has no injected
    // constructor. getBindings stays empty.
    injectMembersBindings.add(mFollowManager);
    injectMembersBindings.add(mEasyTracker);
    injectMembersBindings.add(supertype);
  }

  /**
   * {@inheritDoc}
   *
   * <p>This method obtains instance for this {@link Binding}, also injects dependencies and
   * members belonging to the type.
   */
  @Override public FollowMoreActivity get() {
    FollowMoreActivity result = new FollowMoreActivity();
    // Both field bindings and the supertype binding must have been attached before this call,
    // otherwise injectMembers dereferences null bindings.
    injectMembers(result);
    return result;
  }

  /**
   * {@inheritDoc}
   *
   * <p>Injects dependencies in the members fields.  Notice that injection of members is done in the
   * sub type.
   */
  @Override public void injectMembers(FollowMoreActivity object) {
    // Fields declared on this class are assigned first, then the supertype injector fills the
    // inherited fields on the same object.
    object.mFollowManager = mFollowManager.get();
    object.mEasyTracker = mEasyTracker.get();
    supertype.injectMembers(object);
  }

}
