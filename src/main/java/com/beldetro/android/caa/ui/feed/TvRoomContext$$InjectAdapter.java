/*
 * Dagger members-injection adapter that fills the four injected fields of TvRoomContext. attach
 * asks the Linker for a binding for each field type, looked up by its fully qualified class name,
 * and getDependencies reports those bindings as members-injection dependencies. injectMembers then
 * copies each binding's value into the matching field of a given instance. attach must run before
 * injectMembers, because the binding fields stay null until then.
 */
package com.beldetro.android.caa.ui.feed;

import com.beldetro.android.caa.tvrooms.controllers.TvRCurrentRoomManager;
import com.beldetro.android.caa.tvrooms.controllers.TvRoomsUrls;
import com.beldetro.android.caa.user.CurrentUserManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import tracking.easytracker.beldetro.EasyTracker;

/**
 * A binding from the members/com.beldetro.android.caa.ui.feed.TvRoomContext to members injections from
 * dependencies.
 */
public final class TvRoomContext$$InjectAdapter extends Binding<TvRoomContext>
    implements MembersInjector<TvRoomContext>
{
  /**
   * Each binding is null until attach runs, so injectMembers would throw if called first.
   */
  private Binding<TvRoomsUrls> mTvRoomsUrls;
  private Binding<TvRCurrentRoomManager> mCurrentRoomManager;
  private Binding<CurrentUserManager> mCurrentUserManager;
  private Binding<EasyTracker> mEasyTracker;

  public TvRoomContext$$InjectAdapter()
  {
    // The provide key is null, so this adapter can only inject an existing instance, not construct
    // one. The false argument marks the binding as not a singleton.
    super(null, "members/com.beldetro.android.caa.ui.feed.TvRoomContext", false,
      TvRoomContext.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker)
  {
    // The key is the dependency's fully qualified class name, and TvRoomContext.class is passed as
    // the requesting class.
    mTvRoomsUrls = (Binding<TvRoomsUrls>)linker.requestBinding(
      "com.beldetro.android.caa.tvrooms.controllers.TvRoomsUrls", TvRoomContext.class,
      getClass().getClassLoader());
    mCurrentRoomManager = (Binding<TvRCurrentRoomManager>)linker.requestBinding(
      "com.beldetro.android.caa.tvrooms.controllers.TvRCurrentRoomManager", TvRoomContext.class,
      getClass().getClassLoader());
    mCurrentUserManager = (Binding<CurrentUserManager>)linker.requestBinding(
      "com.beldetro.android.caa.user.CurrentUserManager", TvRoomContext.class,
      getClass().getClassLoader());
    mEasyTracker = (Binding<EasyTracker>)linker.requestBinding(
      "tracking.easytracker.beldetro.EasyTracker", TvRoomContext.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
  {
    // All four bindings go into the members-injection set rather than getBindings, because they
    // feed fields and not a constructor.
    injectMembersBindings.add(mTvRoomsUrls);
    injectMembersBindings.add(mCurrentRoomManager);
    injectMembersBindings.add(mCurrentUserManager);
    injectMembersBindings.add(mEasyTracker);
  }

  @Override
  public void injectMembers(TvRoomContext object)
  {
    // Whether each get() returns a fresh or a shared instance depends on that binding, not on this
    // adapter.
    object.mTvRoomsUrls = mTvRoomsUrls.get();
    object.mCurrentRoomManager = mCurrentRoomManager.get();
    object.mCurrentUserManager = mCurrentUserManager.get();
    object.mEasyTracker = mEasyTracker.get();
  }
}
