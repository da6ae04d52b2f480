/*
 * Dagger binding that supplies UserManager through its constructor. attach asks the Linker for
 * bindings of VolleyRequestQueue, ServiceUrls and RemoteEventsManager, and getDependencies reports
 * those three as get-time dependencies. get takes a value from each binding and passes them to the
 * UserManager constructor. attach must run before get, because the three fields stay null until
 * the linker fills them.
 */
package com.beldetro.android.caa.user.connector.user;

import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.user.connector.remoteevents.RemoteEventsManager;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class UserManager$$InjectAdapter extends Binding<UserManager> implements Provider<UserManager> {
  private Binding<VolleyRequestQueue> volleyRequestQueue;
  private Binding<ServiceUrls> serviceUrls;
  private Binding<RemoteEventsManager> remoteEventsManager;

  public UserManager$$InjectAdapter() {
    // The two strings are the provide key and the members key for UserManager; true marks the
    // binding as a singleton, matching the @Singleton annotation on UserManager.
    super("com.beldetro.android.caa.user.connector.user.UserManager", "members/com.beldetro.android.caa.user.connector.user.UserManager", true, UserManager.class);
  }

  @Override
  public void attach(Linker linker) {
    volleyRequestQueue = (Binding<VolleyRequestQueue>) linker.requestBinding("com.beldetro.android.caa.utils.comms.VolleyRequestQueue", UserManager.class, getClass().getClassLoader());
    serviceUrls = (Binding<ServiceUrls>) linker.requestBinding("com.beldetro.android.caa.config.ServiceUrls", UserManager.class, getClass().getClassLoader());
    remoteEventsManager = (Binding<RemoteEventsManager>) linker.requestBinding("com.beldetro.android.caa.user.connector.remoteevents.RemoteEventsManager", UserManager.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(volleyRequestQueue);
    getBindings.add(serviceUrls);
    getBindings.add(remoteEventsManager);
  }

  @Override
  public UserManager get() {
    // The argument order must match the parameter order of the UserManager constructor.
    UserManager result = new UserManager(volleyRequestQueue.get(), serviceUrls.get(), remoteEventsManager.get());
    return result;
  }
}
