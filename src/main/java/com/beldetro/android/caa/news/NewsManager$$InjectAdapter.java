/*
 * Lets the injector create and fill NewsManager instances: attach looks up the bindings for
 * ServiceUrls and VolleyRequestQueue, and get builds a NewsManager with its no-argument
 * constructor and then assigns both fields. attach must run before get or injectMembers, because
 * the two binding fields are null until then.
 */
package com.beldetro.android.caa.news;

import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class NewsManager$$InjectAdapter extends Binding<NewsManager> implements Provider<NewsManager>, MembersInjector<NewsManager> {
  private Binding<ServiceUrls> mServiceUrls;
  private Binding<VolleyRequestQueue> mVolleyRequestQueue;

  public NewsManager$$InjectAdapter() {
    // The false flag marks this binding as not singleton, so each get call yields a new
    // NewsManager with its own request tag.
    super("com.beldetro.android.caa.news.NewsManager", "members/com.beldetro.android.caa.news.NewsManager", false, NewsManager.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    mServiceUrls = (Binding<ServiceUrls>) linker.requestBinding("com.beldetro.android.caa.config.ServiceUrls", NewsManager.class, getClass().getClassLoader());
    mVolleyRequestQueue = (Binding<VolleyRequestQueue>) linker.requestBinding("com.beldetro.android.caa.utils.comms.VolleyRequestQueue", NewsManager.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both go in the members set because they are assigned to fields after construction, not
    // passed to the constructor.
    injectMembersBindings.add(mServiceUrls);
    injectMembersBindings.add(mVolleyRequestQueue);
  }

  @Override
  public NewsManager get() {
    NewsManager result = new NewsManager();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(NewsManager object) {
    object.mServiceUrls = mServiceUrls.get();
    object.mVolleyRequestQueue = mVolleyRequestQueue.get();
  }
}
