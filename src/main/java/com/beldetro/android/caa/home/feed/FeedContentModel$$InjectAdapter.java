/*
 * Dagger members-injection adapter for FeedContentModel. attach resolves the
 * LocallyModifiedFeedContent binding, getDependencies reports it, and injectMembers sets the
 * model's package-private mFeedContentStore field when the model's constructor calls
 * BeldetroApplication.inject.
 */
package com.beldetro.android.caa.home.feed;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class FeedContentModel$$InjectAdapter extends Binding<FeedContentModel> implements MembersInjector<FeedContentModel> {
  private Binding<LocallyModifiedFeedContent> mFeedContentStore;

  public FeedContentModel$$InjectAdapter() {
    super(null, "members/com.beldetro.android.caa.home.feed.FeedContentModel", false, FeedContentModel.class);
  }

  @Override public void attach(Linker linker) {
    mFeedContentStore = (Binding<LocallyModifiedFeedContent>) linker.requestBinding("com.beldetro.android.caa.home.feed.LocallyModifiedFeedContent", FeedContentModel.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mFeedContentStore);
  }

  /**
   * attach must already have run, otherwise the binding here is still null.
   */
  @Override public void injectMembers(FeedContentModel object) {
    object.mFeedContentStore = mFeedContentStore.get();
  }
}
