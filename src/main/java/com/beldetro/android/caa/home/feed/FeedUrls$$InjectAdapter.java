/*
 * Dagger binding that builds FeedUrls by constructor injection. attach must run first, resolving
 * the four dependency bindings through the Linker by key. getDependencies reports them so the
 * graph can link and validate them, and get then reads each current value and calls the FeedUrls
 * constructor.
 */
package com.beldetro.android.caa.home.feed;

import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.config.ServiceUrls;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import tracking.swrve.SwrveManager;

public final class FeedUrls$$InjectAdapter extends Binding<FeedUrls> implements Provider<FeedUrls> {
  private Binding<AppPreferences> appPreferences;
  private Binding<ServiceUrls> serviceUrls;
  private Binding<SwrveManager> swrveManager;
  private Binding<String> tvc;

  public FeedUrls$$InjectAdapter() {
    // The false flag marks this binding as not a singleton, so each get call creates a new
    // FeedUrls.
    super("com.beldetro.android.caa.home.feed.FeedUrls", "members/com.beldetro.android.caa.home.feed.FeedUrls", false, FeedUrls.class);
  }

  @Override
  public void attach(Linker linker) {
    appPreferences = (Binding<AppPreferences>) linker.requestBinding("com.beldetro.android.caa.config.AppPreferences", FeedUrls.class, getClass().getClassLoader());
    serviceUrls = (Binding<ServiceUrls>) linker.requestBinding("com.beldetro.android.caa.config.ServiceUrls", FeedUrls.class, getClass().getClassLoader());
    swrveManager = (Binding<SwrveManager>) linker.requestBinding("tracking.swrve.SwrveManager", FeedUrls.class, getClass().getClassLoader());
    // The key carries the Build_TVC qualifier, so it resolves to that specific String binding
    // rather than to any String.
    tvc = (Binding<String>) linker.requestBinding("@com.beldetro.android.caa.AppModule$Build_TVC()/java.lang.String", FeedUrls.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(appPreferences);
    getBindings.add(serviceUrls);
    getBindings.add(swrveManager);
    getBindings.add(tvc);
  }

  @Override
  public FeedUrls get() {
    // Arguments are passed in the constructor's declared order; reordering these get calls would
    // swap dependencies.
    FeedUrls result = new FeedUrls(appPreferences.get(), serviceUrls.get(), swrveManager.get(), tvc.get());
    return result;
  }
}
