/*
 * Dagger binding that constructs GenresController from the FeedApi, Bus and FollowManager bindings
 * resolved in attach. getDependencies exposes those three so the graph links them before get is
 * called.
 */
package com.beldetro.android.caa.home.feed;

import com.squareup.otto.Bus;
import com.beldetro.android.caa.follow.FollowManager;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class GenresController$$InjectAdapter extends Binding<GenresController> implements Provider<GenresController> {
  private Binding<FeedApi> feedApi;
  private Binding<Bus> bus;
  private Binding<FollowManager> followManager;

  public GenresController$$InjectAdapter() {
    // The true flag marks this binding as a singleton, matching the @Singleton class, so the graph
    // keeps a single GenresController.
    super("com.beldetro.android.caa.home.feed.GenresController", "members/com.beldetro.android.caa.home.feed.GenresController", true, GenresController.class);
  }

  @Override
  public void attach(Linker linker) {
    feedApi = (Binding<FeedApi>) linker.requestBinding("com.beldetro.android.caa.home.feed.FeedApi", GenresController.class, getClass().getClassLoader());
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", GenresController.class, getClass().getClassLoader());
    followManager = (Binding<FollowManager>) linker.requestBinding("com.beldetro.android.caa.follow.FollowManager", GenresController.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(feedApi);
    getBindings.add(bus);
    getBindings.add(followManager);
  }

  @Override
  public GenresController get() {
    // Builds through the injected constructor alone, and no member injection follows.
    GenresController result = new GenresController(feedApi.get(), bus.get(), followManager.get());
    return result;
  }
}
