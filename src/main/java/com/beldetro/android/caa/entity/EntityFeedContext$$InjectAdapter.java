/*
 * Dagger members injector for EntityFeedContext. attach resolves bindings for the two injected
 * fields, and getDependencies registers them as members-injection dependencies. injectMembers then
 * writes an instance from each binding into the object's protected fields, which are usable only
 * after it has run.
 */
package com.beldetro.android.caa.entity;

import com.beldetro.android.caa.home.feed.FeedUrls;
import com.beldetro.android.caa.user.CurrentUserManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class EntityFeedContext$$InjectAdapter extends Binding<EntityFeedContext> implements MembersInjector<EntityFeedContext> {
  private Binding<FeedUrls> mFeedUrls;
  private Binding<CurrentUserManager> mCurrentUserManager;

  public EntityFeedContext$$InjectAdapter() {
    // The null provide key means the graph cannot construct EntityFeedContext itself and only
    // fills fields on objects built elsewhere; false marks it as not a singleton.
    super(null, "members/com.beldetro.android.caa.entity.EntityFeedContext", false, EntityFeedContext.class);
  }

  @Override
  public void attach(Linker linker) {
    mFeedUrls = (Binding<FeedUrls>) linker.requestBinding("com.beldetro.android.caa.home.feed.FeedUrls", EntityFeedContext.class, getClass().getClassLoader());
    mCurrentUserManager = (Binding<CurrentUserManager>) linker.requestBinding("com.beldetro.android.caa.user.CurrentUserManager", EntityFeedContext.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mFeedUrls);
    injectMembersBindings.add(mCurrentUserManager);
  }

  @Override
  public void injectMembers(EntityFeedContext object) {
    object.mFeedUrls = mFeedUrls.get();
    object.mCurrentUserManager = mCurrentUserManager.get();
  }
}
