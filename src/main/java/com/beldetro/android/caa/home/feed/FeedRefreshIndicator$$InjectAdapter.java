/*
 * Dagger binding that creates FeedRefreshIndicator and fills its Bus field. attach must run first,
 * because it looks up the Bus binding by key and stores it in mBus. getDependencies reports that
 * binding as a member-injection dependency. get builds an instance with the no-argument
 * constructor and then injects it.
 */
package com.beldetro.android.caa.home.feed;

import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<FeedRefreshIndicator>} implementation which satisfies
 * members of {@code FeedRefreshIndicator}.  Though this binding is marked
 * public, its members may change and should not be directly depended on.
 */
public final class FeedRefreshIndicator$$InjectAdapter
  extends Binding<FeedRefreshIndicator>
  implements Provider<FeedRefreshIndicator>, MembersInjector<FeedRefreshIndicator> {
  private Binding<Bus> mBus;

  public FeedRefreshIndicator$$InjectAdapter() {
    // Passes the provide key, the members key, the singleton flag set to true and the class that
    // needs the binding.
    super("com.beldetro.android.caa.home.feed.FeedRefreshIndicator", "members/com.beldetro.android.caa.home.feed.FeedRefreshIndicator", true, FeedRefreshIndicator.class);
  }

  @Override
  public void attach(Linker linker) {
    mBus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", FeedRefreshIndicator.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mBus);
  }

  @Override
  public FeedRefreshIndicator get() {
    FeedRefreshIndicator result = new FeedRefreshIndicator();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(FeedRefreshIndicator object) {
    object.mBus = mBus.get();
  }

}
