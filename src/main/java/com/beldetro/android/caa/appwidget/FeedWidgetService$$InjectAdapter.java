/*
 * Dagger binding that creates FeedWidgetService instances and fills their five injected fields.
 * attach must run before get or injectMembers: it looks up a binding for each field type by key
 * through the Linker. getDependencies reports those bindings as members-injection dependencies.
 * get builds the service with its no-argument constructor and calls injectMembers, which copies
 * each binding's value into the matching field.
 */
package com.beldetro.android.caa.appwidget;

import com.beldetro.android.caa.home.feed.FeedUrls;
import com.beldetro.android.caa.notifications.ToastManager;
import com.beldetro.android.caa.user.CurrentUserManager;
import com.beldetro.android.caa.utils.LoginChecker;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link Binding} for {@link com.beldetro.android.caa.appwidget.FeedWidgetService} that
 * glues its constructor and injectable fields to Dagger.
 */
public final class FeedWidgetService$$InjectAdapter
    extends Binding<FeedWidgetService> implements Provider<FeedWidgetService>, MembersInjector<FeedWidgetService> {
  private Binding<CurrentUserManager> mCurrentUserManager;
  private Binding<VolleyRequestQueue> mVolleyRequestQueue;
  private Binding<FeedUrls> mFeedUrls;
  private Binding<ToastManager> mToastManager;
  private Binding<LoginChecker> mLoginChecker;

  public FeedWidgetService$$InjectAdapter() {
    // The provide key is the class name and the members key adds the "members/" prefix. false
    // marks the binding as not a singleton, so each get returns a new service.
    super("com.beldetro.android.caa.appwidget.FeedWidgetService", "members/com.beldetro.android.caa.appwidget.FeedWidgetService", false, FeedWidgetService.class);
  }

  @Override public void attach(Linker linker) {
    // Each key is the field type's fully qualified name, requested on behalf of FeedWidgetService
    // with this class's loader.
    mCurrentUserManager = (Binding<CurrentUserManager>) linker.requestBinding("com.beldetro.android.caa.user.CurrentUserManager", FeedWidgetService.class, getClass().getClassLoader());
    mVolleyRequestQueue = (Binding<VolleyRequestQueue>) linker.requestBinding("com.beldetro.android.caa.utils.comms.VolleyRequestQueue", FeedWidgetService.class, getClass().getClassLoader());
    mFeedUrls = (Binding<FeedUrls>) linker.requestBinding("com.beldetro.android.caa.home.feed.FeedUrls", FeedWidgetService.class, getClass().getClassLoader());
    mToastManager = (Binding<ToastManager>) linker.requestBinding("com.beldetro.android.caa.notifications.ToastManager", FeedWidgetService.class, getClass().getClassLoader());
    mLoginChecker = (Binding<LoginChecker>) linker.requestBinding("com.beldetro.android.caa.utils.LoginChecker", FeedWidgetService.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All five go into the members set because the constructor takes no arguments, so getBindings
    // is left unchanged.
    injectMembersBindings.add(mCurrentUserManager);
    injectMembersBindings.add(mVolleyRequestQueue);
    injectMembersBindings.add(mFeedUrls);
    injectMembersBindings.add(mToastManager);
    injectMembersBindings.add(mLoginChecker);
  }

  @Override public FeedWidgetService get() {
    FeedWidgetService result = new FeedWidgetService();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(FeedWidgetService object) {
    // These direct assignments need package access, which is why FeedWidgetService declares the
    // fields protected rather than private.
    object.mCurrentUserManager = mCurrentUserManager.get();
    object.mVolleyRequestQueue = mVolleyRequestQueue.get();
    object.mFeedUrls = mFeedUrls.get();
    object.mToastManager = mToastManager.get();
    object.mLoginChecker = mLoginChecker.get();
  }
}
