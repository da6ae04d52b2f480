/*
 * Dagger members-injection adapter for FeedContentMenu. attach looks up bindings for Bus, FeedApi
 * and EasyTracker by their key strings, and getDependencies reports the same three as
 * members-injection dependencies. injectMembers then copies each binding's current value into the
 * matching protected field. attach has to run before injectMembers, because the three binding
 * fields stay null until it does.
 */
package com.beldetro.android.caa.home.feed;

import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import tracking.easytracker.beldetro.EasyTracker;

public final class FeedContentMenu$$InjectAdapter extends Binding<FeedContentMenu> implements MembersInjector<FeedContentMenu> {
  private Binding<Bus> mBus;
  private Binding<FeedApi> mFeedApi;
  private Binding<EasyTracker> mEasyTracker;

  public FeedContentMenu$$InjectAdapter() {
    // The null first key and the "members/" key make this a binding that only injects fields and
    // cannot provide instances; false marks it as not a singleton.
    super(null, "members/com.beldetro.android.caa.home.feed.FeedContentMenu", false, FeedContentMenu.class);
  }

  @Override public void attach(Linker linker) {
    // FeedContentMenu.class is passed as the type that needs the binding, and this adapter's class
    // loader is used to resolve the key; the unchecked cast relies on the key naming the same
    // type.
    mBus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", FeedContentMenu.class, getClass().getClassLoader());
    mFeedApi = (Binding<FeedApi>) linker.requestBinding("com.beldetro.android.caa.home.feed.FeedApi", FeedContentMenu.class, getClass().getClassLoader());
    mEasyTracker = (Binding<EasyTracker>) linker.requestBinding("tracking.easytracker.beldetro.EasyTracker", FeedContentMenu.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mBus);
    injectMembersBindings.add(mFeedApi);
    injectMembersBindings.add(mEasyTracker);
  }

  /**
   * This runs when FeedContentMenu's constructor calls BeldetroApplication.inject(this).
   */
  @Override public void injectMembers(FeedContentMenu object) {
    object.mBus = mBus.get();
    object.mFeedApi = mFeedApi.get();
    object.mEasyTracker = mEasyTracker.get();
  }
}
