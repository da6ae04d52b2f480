package com.beldetro.android.caa.ui.posts.filters;

import com.beldetro.android.caa.ui.posts.BlabberApi;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A Dagger Adapter for .FeedMentionsFilter.
 * 
 * @generated
 */
public final class FeedMentionsFilter$$InjectAdapter extends Binding<FeedMentionsFilter> implements MembersInjector<FeedMentionsFilter> {
  private Binding<BlabberApi> mBlabberApi;
  private Binding<MentionsFilter> supertype;

  public FeedMentionsFilter$$InjectAdapter() {
    super(null, "members/com.beldetro.android.caa.ui.posts.filters.FeedMentionsFilter", false,
        FeedMentionsFilter.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mBlabberApi = (Binding<BlabberApi>) linker.requestBinding("com.beldetro.android.caa.ui.posts.BlabberApi",
        FeedMentionsFilter.class, getClass().getClassLoader());
    supertype = (Binding<MentionsFilter>) linker.requestBinding("members/com.beldetro.android.caa.ui.posts.filters.MentionsFilter", FeedMentionsFilter.class,
        getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mBlabberApi);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(FeedMentionsFilter object) {
    object.mBlabberApi = mBlabberApi.get();
    supertype.injectMembers(object);
  }

}
