/*
 * Dagger binding that supplies NotificationManager through its constructor. The linker first calls
 * attach, which looks up bindings for the request queue, current user manager, service URLs and
 * event bus by key. getDependencies then reports those four for graph checks such as cycle
 * detection, and get reads each one to call the constructor. attach must run before get, or the
 * binding fields are still null.
 */
package com.beldetro.android.caa.notifications;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class NotificationManager$$InjectAdapter extends Binding<NotificationManager> implements javax.inject.Provider<NotificationManager> {
  private Binding<com.beldetro.android.caa.utils.comms.VolleyRequestQueue> volleyRequestQueue;
  private Binding<com.beldetro.android.caa.user.CurrentUserManager> currentUserManager;
  private Binding<com.beldetro.android.caa.config.ServiceUrls> serviceUrls;
  private Binding<com.squareup.otto.Bus> bus;

  public NotificationManager$$InjectAdapter() {
    // Arguments are the provide key, the members-injection key, true to mark the binding as a
    // singleton, and the class that requires it.
    super("com.beldetro.android.caa.notifications.NotificationManager", "members/com.beldetro.android.caa.notifications.NotificationManager", true, NotificationManager.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    // Each key is the dependency's fully qualified type name with no qualifier, and
    // NotificationManager is named as the requester.
    volleyRequestQueue = (Binding<com.beldetro.android.caa.utils.comms.VolleyRequestQueue>) linker.requestBinding("com.beldetro.android.caa.utils.comms.VolleyRequestQueue", NotificationManager.class, getClass().getClassLoader());
    currentUserManager = (Binding<com.beldetro.android.caa.user.CurrentUserManager>) linker.requestBinding("com.beldetro.android.caa.user.CurrentUserManager", NotificationManager.class, getClass().getClassLoader());
    serviceUrls = (Binding<com.beldetro.android.caa.config.ServiceUrls>) linker.requestBinding("com.beldetro.android.caa.config.ServiceUrls", NotificationManager.class, getClass().getClassLoader());
    bus = (Binding<com.squareup.otto.Bus>) linker.requestBinding("com.squareup.otto.Bus", NotificationManager.class, getClass().getClassLoader());
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only constructor dependencies exist, so injectMembersBindings is left untouched.
    getBindings.add(volleyRequestQueue);
    getBindings.add(currentUserManager);
    getBindings.add(serviceUrls);
    getBindings.add(bus);
  }

  @Override
  public NotificationManager get() {
    // Arguments follow the constructor's parameter order, and each call builds a new object.
    NotificationManager result = new NotificationManager(volleyRequestQueue.get(), currentUserManager.get(), serviceUrls.get(), bus.get());
    return result;
  }

}
