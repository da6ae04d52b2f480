/*
 * Lets Dagger build the Facebook account controller without reflection. attach looks up a binding
 * for each of the six constructor dependencies by key, getDependencies reports those bindings to
 * the object graph, and get asks each binding for its instance and passes them to the @Inject
 * constructor. attach must have run before get, or the binding fields are still null.
 */
package com.beldetro.android.caa.externalnetworks.facebook;

import com.squareup.otto.Bus;
import com.beldetro.android.caa.config.AppGlobals;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.notifications.ToastManager;
import com.beldetro.android.caa.utils.SharedPreferencesWrapper;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A Dagger binding for {@link com.beldetro.android.caa.externalnetworks.facebook.FacebookAccountController FacebookAccountController}.
 */
public final class FacebookAccountController$$InjectAdapter extends Binding<FacebookAccountController> implements Provider<FacebookAccountController> {
  /**
   * Filled in by attach; each field holds the binding for the constructor parameter of the same
   * name.
   */
  private Binding<AppGlobals> appGlobals;
  private Binding<ServiceUrls> serviceUrls;
  private Binding<ToastManager> toastManager;
  private Binding<VolleyRequestQueue> volleyRequestQueue;
  private Binding<SharedPreferencesWrapper> sharedPreferencesWrapper;
  private Binding<Bus> bus;

  public FacebookAccountController$$InjectAdapter() {
    // The first key is the one the controller is provided under and the second is its
    // member-injection key; true marks the binding as singleton, in line with @Singleton on the
    // class.
    super("com.beldetro.android.caa.externalnetworks.facebook.FacebookAccountController", "members/com.beldetro.android.caa.externalnetworks.facebook.FacebookAccountController", true, FacebookAccountController.class);
  }

  /**
   * Requests the bindings for the constructor dependencies.
   */
  @Override public void attach(Linker linker) {
    // Each key is the dependency's fully qualified class name, the controller class is passed as
    // the type that requires it, and this adapter's class loader is used for the lookup.
    appGlobals = (Binding<AppGlobals>) linker.requestBinding("com.beldetro.android.caa.config.AppGlobals", FacebookAccountController.class, getClass().getClassLoader());
    serviceUrls = (Binding<ServiceUrls>) linker.requestBinding("com.beldetro.android.caa.config.ServiceUrls", FacebookAccountController.class, getClass().getClassLoader());
    toastManager = (Binding<ToastManager>) linker.requestBinding("com.beldetro.android.caa.notifications.ToastManager", FacebookAccountController.class, getClass().getClassLoader());
    volleyRequestQueue = (Binding<VolleyRequestQueue>) linker.requestBinding("com.beldetro.android.caa.utils.comms.VolleyRequestQueue", FacebookAccountController.class, getClass().getClassLoader());
    sharedPreferencesWrapper = (Binding<SharedPreferencesWrapper>) linker.requestBinding("com.beldetro.android.caa.utils.SharedPreferencesWrapper", FacebookAccountController.class, getClass().getClassLoader());
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", FacebookAccountController.class, getClass().getClassLoader());
  }

  /**
   * All six go into getBindings because all are constructor arguments; injectMembersBindings stays
   * empty since the controller has no injected fields.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(appGlobals);
    getBindings.add(serviceUrls);
    getBindings.add(toastManager);
    getBindings.add(volleyRequestQueue);
    getBindings.add(sharedPreferencesWrapper);
    getBindings.add(bus);
  }

  @Override public FacebookAccountController get() {
    // Arguments follow the constructor's parameter order exactly.
    FacebookAccountController result = new FacebookAccountController(appGlobals.get(), serviceUrls.get(), toastManager.get(), volleyRequestQueue.get(), sharedPreferencesWrapper.get(), bus.get());
    return result;
  }

}
