/*
 * Binds FeedItemRepliesActivity into Dagger's object graph so its injected fields can be filled.
 * attach asks the Linker for one binding per injected field, plus the members binding of
 * ComposeActivity. getDependencies reports all six bindings as members-injection dependencies.
 * injectMembers copies each binding's value into the matching activity field and then hands the
 * object to the superclass binding. attach must run before get or injectMembers, because the
 * binding fields stay null until it does.
 */
package com.beldetro.android.caa.ui.feed;

import com.beldetro.android.caa.home.feed.FeedUrls;
import com.beldetro.android.caa.home.feed.LocallyModifiedFeedContent;
import com.beldetro.android.caa.notifications.ToastManager;
import com.beldetro.android.caa.ui.posts.ComposeActivity;
import com.beldetro.android.caa.user.CurrentUserManager;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class FeedItemRepliesActivity$$InjectAdapter extends Binding<FeedItemRepliesActivity> implements Provider<FeedItemRepliesActivity>, MembersInjector<FeedItemRepliesActivity> {
  private Binding<CurrentUserManager> mCurrentUserManager;
  private Binding<VolleyRequestQueue> mVolleyRequestQueue;
  private Binding<FeedUrls> mFeedUrls;
  private Binding<ToastManager> mToastManager;
  private Binding<LocallyModifiedFeedContent> mFeedContentStore;
  private Binding<ComposeActivity> supertype;

  public FeedItemRepliesActivity$$InjectAdapter() {
    // Registers under both the plain key and the members/ key. The false flag marks the binding as
    // non-singleton, so each get builds a fresh activity.
    super("com.beldetro.android.caa.ui.feed.FeedItemRepliesActivity", "members/com.beldetro.android.caa.ui.feed.FeedItemRepliesActivity", false, FeedItemRepliesActivity.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mCurrentUserManager = (Binding<CurrentUserManager>) linker.requestBinding("com.beldetro.android.caa.user.CurrentUserManager", FeedItemRepliesActivity.class, getClass().getClassLoader());
    mVolleyRequestQueue = (Binding<VolleyRequestQueue>) linker.requestBinding("com.beldetro.android.caa.utils.comms.VolleyRequestQueue", FeedItemRepliesActivity.class, getClass().getClassLoader());
    mFeedUrls = (Binding<FeedUrls>) linker.requestBinding("com.beldetro.android.caa.home.feed.FeedUrls", FeedItemRepliesActivity.class, getClass().getClassLoader());
    mToastManager = (Binding<ToastManager>) linker.requestBinding("com.beldetro.android.caa.notifications.ToastManager", FeedItemRepliesActivity.class, getClass().getClassLoader());
    mFeedContentStore = (Binding<LocallyModifiedFeedContent>) linker.requestBinding("com.beldetro.android.caa.home.feed.LocallyModifiedFeedContent", FeedItemRepliesActivity.class, getClass().getClassLoader());
    // The trailing flags let the ComposeActivity members binding resolve even if that class
    // declares no injected fields of its own.
    supertype = (Binding<ComposeActivity>) linker.requestBinding("members/com.beldetro.android.caa.ui.posts.ComposeActivity", FeedItemRepliesActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mCurrentUserManager);
    injectMembersBindings.add(mVolleyRequestQueue);
    injectMembersBindings.add(mFeedUrls);
    injectMembersBindings.add(mToastManager);
    injectMembersBindings.add(mFeedContentStore);
    injectMembersBindings.add(supertype);
  }

  @Override
  public FeedItemRepliesActivity get() {
    FeedItemRepliesActivity result = new FeedItemRepliesActivity();
    // A constructed activity is returned only after injection, so callers never see empty fields.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(FeedItemRepliesActivity object) {
    object.mCurrentUserManager = mCurrentUserManager.get();
    object.mVolleyRequestQueue = mVolleyRequestQueue.get();
    object.mFeedUrls = mFeedUrls.get();
    object.mToastManager = mToastManager.get();
    object.mFeedContentStore = mFeedContentStore.get();
    // Fields declared in ComposeActivity are not set here; the superclass binding fills them after
    // this class's own fields.
    supertype.injectMembers(object);
  }

}
