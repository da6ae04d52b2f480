/*
 * Supplies FollowManager instances to a Dagger 1 object graph, one singleton binding that builds
 * the manager from seven other bindings. The linker calls attach to resolve each dependency by its
 * type key, and getDependencies reports them to the graph. The graph then calls get, which
 * constructs the manager from the resolved values.
 */
package com.beldetro.android.caa.follow;

import com.squareup.otto.Bus;
import com.beldetro.android.caa.home.feed.FeedApi;
import com.beldetro.android.caa.user.CurrentUserManager;
import com.beldetro.android.caa.user.connector.user.UserManager;
import com.beldetro.android.caa.utils.LoginChecker;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import tracking.easytracker.beldetro.EasyTracker;

public final class FollowManager$$InjectAdapter extends Binding<FollowManager> implements Provider<FollowManager> {
  private Binding<VolleyRequestQueue> volleyRequestQueue;
  private Binding<CurrentUserManager> currentUserManager;
  private Binding<UserManager> userManager;
  private Binding<FeedApi> feedManager;
  private Binding<EasyTracker> easyTracker;
  private Binding<Bus> bus;
  private Binding<LoginChecker> loginChecker;

  public FollowManager$$InjectAdapter() {
    // The arguments are the key the graph provides FollowManager under, the key for member
    // injection, true to mark the binding singleton-scoped, and the class that needs the binding.
    super("com.beldetro.android.caa.follow.FollowManager", "members/com.beldetro.android.caa.follow.FollowManager", true, FollowManager.class);
  }

  @Override
  public void attach(Linker linker) {
    // Each dependency is looked up by its fully qualified type name. FollowManager.class and the
    // class loader let the linker name the requesting type when a binding cannot be found.
    volleyRequestQueue = (Binding<VolleyRequestQueue>) linker.requestBinding("com.beldetro.android.caa.utils.comms.VolleyRequestQueue", FollowManager.class, getClass().getClassLoader());
    currentUserManager = (Binding<CurrentUserManager>) linker.requestBinding("com.beldetro.android.caa.user.CurrentUserManager", FollowManager.class, getClass().getClassLoader());
    userManager = (Binding<UserManager>) linker.requestBinding("com.beldetro.android.caa.user.connector.user.UserManager", FollowManager.class, getClass().getClassLoader());
    feedManager = (Binding<FeedApi>) linker.requestBinding("com.beldetro.android.caa.home.feed.FeedApi", FollowManager.class, getClass().getClassLoader());
    easyTracker = (Binding<EasyTracker>) linker.requestBinding("tracking.easytracker.beldetro.EasyTracker", FollowManager.class, getClass().getClassLoader());
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", FollowManager.class, getClass().getClassLoader());
    loginChecker = (Binding<LoginChecker>) linker.requestBinding("com.beldetro.android.caa.utils.LoginChecker", FollowManager.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All seven bindings are constructor arguments, so they go into getBindings. Nothing goes into
    // injectMembersBindings because no fields are injected.
    getBindings.add(volleyRequestQueue);
    getBindings.add(currentUserManager);
    getBindings.add(userManager);
    getBindings.add(feedManager);
    getBindings.add(easyTracker);
    getBindings.add(bus);
    getBindings.add(loginChecker);
  }

  @Override
  public FollowManager get() {
    // The argument order must match the FollowManager constructor: queue, current user, user
    // manager, feed API, tracker, bus, login checker. This works only after attach has filled
    // every field.
    FollowManager result = new FollowManager(volleyRequestQueue.get(), currentUserManager.get(), userManager.get(), feedManager.get(), easyTracker.get(), bus.get(), loginChecker.get());
    return result;
  }
}
