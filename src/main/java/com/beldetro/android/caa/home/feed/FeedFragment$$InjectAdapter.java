/*
 * Supplies FeedFragment instances to the dagger graph. attach asks the linker for the
 * FeedRefreshIndicator binding and for the members-only binding of ZeeFragmentBase, and
 * getDependencies reports both as member-injection dependencies. get builds a fragment with the
 * no-argument constructor and passes it to injectMembers, which fills mFeedRefreshIndicator and
 * hands the inherited fields to the supertype binding. attach must run before get or
 * injectMembers, because both binding fields stay null until then.
 */
package com.beldetro.android.caa.home.feed;

import com.beldetro.android.caa.ui.shared.ZeeFragmentBase;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding that creates instances of com.beldetro.android.caa.home.feed.FeedFragment with a
 * no-arguments constructor and fields injected from other Objects.
 */
public final class FeedFragment$$InjectAdapter extends Binding<FeedFragment> implements Provider<FeedFragment>, MembersInjector<FeedFragment> {
  private Binding<FeedRefreshIndicator> mFeedRefreshIndicator;
  private Binding<ZeeFragmentBase> supertype;

  public FeedFragment$$InjectAdapter() {
    super("com.beldetro.android.caa.home.feed.FeedFragment", "members/com.beldetro.android.caa.home.feed.FeedFragment", false, FeedFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    mFeedRefreshIndicator = (Binding<FeedRefreshIndicator>) linker.requestBinding("com.beldetro.android.caa.home.feed.FeedRefreshIndicator", FeedFragment.class, getClass().getClassLoader());
    // The "members/" key asks for a binding that only injects the fields of an existing
    // ZeeFragmentBase, not one that constructs it.
    supertype = (Binding<ZeeFragmentBase>) linker.requestBinding("members/com.beldetro.android.caa.ui.shared.ZeeFragmentBase", FeedFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mFeedRefreshIndicator);
    injectMembersBindings.add(supertype);
  }

  @Override
  public FeedFragment get() {
    FeedFragment result = new FeedFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(FeedFragment object) {
    object.mFeedRefreshIndicator = mFeedRefreshIndicator.get();
    // The fragment's own field is set first, then the inherited fields are filled through the
    // superclass binding.
    supertype.injectMembers(object);
  }

}
