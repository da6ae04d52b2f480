/*
 * Fills the three injected fields of FeedDownloadManager through the dependency-injection linker.
 * attach must run first: it resolves bindings for the request queue, the event bus and the refresh
 * indicator by their type keys. getDependencies then reports those bindings as members-injection
 * dependencies, and injectMembers copies each binding's current instance into the target's
 * package-visible fields.
 */
package com.beldetro.android.caa.home.feed;

import com.squareup.otto.Bus;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A Binding<FeedDownloadManager> implementation which injects
 * the members of FeedDownloadManager.
 */
public final class FeedDownloadManager$$InjectAdapter extends Binding<FeedDownloadManager> implements MembersInjector<FeedDownloadManager> {
  private Binding<VolleyRequestQueue> mVolleyRequestQueue;
  private Binding<Bus> mBus;
  private Binding<FeedRefreshIndicator> mFeedRefreshIndicator;

  public FeedDownloadManager$$InjectAdapter() {
    // The null provide key and the "members/" key register this binding only for member injection,
    // not as a provider of FeedDownloadManager; false marks it as not a singleton.
    super(null, "members/com.beldetro.android.caa.home.feed.FeedDownloadManager", false, FeedDownloadManager.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    mVolleyRequestQueue = (Binding<VolleyRequestQueue>)linker.requestBinding("com.beldetro.android.caa.utils.comms.VolleyRequestQueue", FeedDownloadManager.class, getClass().getClassLoader());
    mBus = (Binding<Bus>)linker.requestBinding("com.squareup.otto.Bus", FeedDownloadManager.class, getClass().getClassLoader());
    mFeedRefreshIndicator = (Binding<FeedRefreshIndicator>)linker.requestBinding("com.beldetro.android.caa.home.feed.FeedRefreshIndicator", FeedDownloadManager.class, getClass().getClassLoader());
  }

  /**
   * Adds the bindings needed to inject the members.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mVolleyRequestQueue);
    injectMembersBindings.add(mBus);
    injectMembersBindings.add(mFeedRefreshIndicator);
  }

  @Override
  public void injectMembers(FeedDownloadManager object) {
    // Requires attach to have run, or these bindings are still null.
    object.mVolleyRequestQueue = mVolleyRequestQueue.get();
    object.mBus = mBus.get();
    object.mFeedRefreshIndicator = mFeedRefreshIndicator.get();
  }

}
