package com.beldetro.android.caa.tvrooms.controllers;

import android.content.Context;

import com.squareup.otto.Bus;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.notifications.ToastManager;
import com.beldetro.android.caa.user.CurrentUserManager;
import com.beldetro.android.caa.utils.LoginChecker;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<TvRCurrentRoomManager>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Usable as a {@code Binding<TvRCurrentRoomManager>}
 * <li>Usable as a {@code Provider<TvRCurrentRoomManager>}
 * <li>Injectable itself
 * <li>With {@code @Inject}-annotated fields
 * </ul>
 *
 * @generated
 */
public final class TvRCurrentRoomManager$$InjectAdapter extends Binding<TvRCurrentRoomManager> implements Provider<TvRCurrentRoomManager> {
  private Binding<Context> context;
  private Binding<VolleyRequestQueue> volleyRequestQueue;
  private Binding<Bus> bus;
  private Binding<CurrentUserManager> currentUserManager;
  private Binding<AppPreferences> appPreferences;
  private Binding<ToastManager> toastManager;
  private Binding<LoginChecker> loginChecker;

  public TvRCurrentRoomManager$$InjectAdapter() {
    super("com.beldetro.android.caa.tvrooms.controllers.TvRCurrentRoomManager", "members/com.beldetro.android.caa.tvrooms.controllers.TvRCurrentRoomManager", true, TvRCurrentRoomManager.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    context = (Binding<Context>) linker.requestBinding("@com.beldetro.android.caa.AppModule$ForApplication()/android.content.Context", TvRCurrentRoomManager.class, getClass().getClassLoader());
    volleyRequestQueue = (Binding<VolleyRequestQueue>) linker.requestBinding("com.beldetro.android.caa.utils.comms.VolleyRequestQueue", TvRCurrentRoomManager.class, getClass().getClassLoader());
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", TvRCurrentRoomManager.class, getClass().getClassLoader());
    currentUserManager = (Binding<CurrentUserManager>) linker.requestBinding("com.beldetro.android.caa.user.CurrentUserManager", TvRCurrentRoomManager.class, getClass().getClassLoader());
    appPreferences = (Binding<AppPreferences>) linker.requestBinding("com.beldetro.android.caa.config.AppPreferences", TvRCurrentRoomManager.class, getClass().getClassLoader());
    toastManager = (Binding<ToastManager>) linker.requestBinding("com.beldetro.android.caa.notifications.ToastManager", TvRCurrentRoomManager.class, getClass().getClassLoader());
    loginChecker = (Binding<LoginChecker>) linker.requestBinding("com.beldetro.android.caa.utils.LoginChecker", TvRCurrentRoomManager.class, getClass().getClassLoader());
  }

  /**
   * Used internally to get dependencies at run time.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(context);
    getBindings.add(volleyRequestQueue);
    getBindings.add(bus);
    getBindings.add(currentUserManager);
    getBindings.add(appPreferences);
    getBindings.add(toastManager);
    getBindings.add(loginChecker);
  }

  /**
   * Returns the fully provisioned instance satisfying this binding.
   */
  @Override
  public TvRCurrentRoomManager get() {
    TvRCurrentRoomManager result = new TvRCurrentRoomManager(context.get(), volleyRequestQueue.get(), bus.get(), currentUserManager.get(), appPreferences.get(), toastManager.get(), loginChecker.get());
    return result;
  }

}
