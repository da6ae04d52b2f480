/*
 * Dagger adapter that builds a TvRoomRepliesActivity and fills its injected fields. attach() is
 * called before the other methods: it resolves a binding for the room manager and a members-only
 * binding for FeedItemRepliesActivity. get() creates the activity and passes it to
 * injectMembers(). injectMembers() sets this class's own field, then hands the same object to the
 * superclass binding so the inherited fields are filled too.
 */
package com.beldetro.android.caa.ui.tvrooms;

import com.beldetro.android.caa.tvrooms.controllers.TvRCurrentRoomManager;
import com.beldetro.android.caa.ui.feed.FeedItemRepliesActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * dagger adapter
 */
public final class TvRoomRepliesActivity$$InjectAdapter extends Binding<TvRoomRepliesActivity> implements MembersInjector<TvRoomRepliesActivity>, Provider<TvRoomRepliesActivity> {
  private Binding<TvRCurrentRoomManager> mCurrentRoomManager;
  private Binding<FeedItemRepliesActivity> supertype;

  public TvRoomRepliesActivity$$InjectAdapter() {
    // The provide key and the "members/" key both name this activity; false means no singleton, so
    // each get() returns a new instance.
    super("com.beldetro.android.caa.ui.tvrooms.TvRoomRepliesActivity", "members/com.beldetro.android.caa.ui.tvrooms.TvRoomRepliesActivity", false, TvRoomRepliesActivity.class);
  }
  @Override
  public void attach(Linker linker) {
    mCurrentRoomManager = (Binding<com.beldetro.android.caa.tvrooms.controllers.TvRCurrentRoomManager>) linker.requestBinding("com.beldetro.android.caa.tvrooms.controllers.TvRCurrentRoomManager", TvRoomRepliesActivity.class, getClass().getClassLoader());
    // The "members/" key asks only for the superclass's field injection, not a way to construct
    // FeedItemRepliesActivity.
    supertype = (Binding<FeedItemRepliesActivity>) linker.requestBinding("members/com.beldetro.android.caa.ui.feed.FeedItemRepliesActivity", TvRoomRepliesActivity.class, getClass().getClassLoader(), false, true);
  }
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both bindings are listed as member dependencies so the linker resolves them before
    // injectMembers() uses them.
    injectMembersBindings.add(mCurrentRoomManager);
    injectMembersBindings.add(supertype);
  }
  @Override
  public TvRoomRepliesActivity get() {
    TvRoomRepliesActivity result = new TvRoomRepliesActivity();
    injectMembers(result);
    return result;
  }
  @Override
  public void injectMembers(TvRoomRepliesActivity object) {
    object.mCurrentRoomManager = mCurrentRoomManager.get();
    // Superclass fields are injected after this class's field, into the same object.
    supertype.injectMembers(object);
  }
}
