package com.beldetro.android.caa.user.connector.user;

import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.user.CurrentUserManager;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing an object in the graph. This is used by the linker to create
 * bindings to satisfy framework-created injections.
 */
public final class UserPrivacyManager$$InjectAdapter extends Binding<UserPrivacyManager> implements Provider<UserPrivacyManager> {
  private Binding<VolleyRequestQueue> volleyRequestQueue;
  private Binding<CurrentUserManager> currentUserManager;
  private Binding<ServiceUrls> serviceUrls;

  /**
   * Creates a binding representing an object in the graph. It is linked with a provider
   * binding to provide instances of itself. This association means the object should not
   * be injected directly, but instead should be injected via a javax.inject.Provider.
   */
  public UserPrivacyManager$$InjectAdapter() {
    // The first two arguments are the provide key and the members key, both built from the fully
    // qualified class name. true marks the binding as a singleton, matching @Singleton on the
    // class. Moving or renaming UserPrivacyManager makes these strings stale.
    super("com.beldetro.android.caa.user.connector.user.UserPrivacyManager", "members/com.beldetro.android.caa.user.connector.user.UserPrivacyManager", true, UserPrivacyManager.class);
  }

  /**
   * Used by the Injector to request the dependencies needed by this binding.
   */
  @Override
  public void attach(Linker linker) {
    // The keys are the fully qualified type names. UserPrivacyManager.class names the class that
    // needs them, for error reports.
    volleyRequestQueue = (Binding<VolleyRequestQueue>) linker.requestBinding("com.beldetro.android.caa.utils.comms.VolleyRequestQueue", UserPrivacyManager.class, getClass().getClassLoader());
    currentUserManager = (Binding<CurrentUserManager>) linker.requestBinding("com.beldetro.android.caa.user.CurrentUserManager", UserPrivacyManager.class, getClass().getClassLoader());
    serviceUrls = (Binding<ServiceUrls>) linker.requestBinding("com.beldetro.android.caa.config.ServiceUrls", UserPrivacyManager.class, getClass().getClassLoader());
  }

  /**
   * Used by the Injector to request other bindings which must be injected before
   * this object is injected. Typically this is used to request injections for
   * the superclass.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three are constructor dependencies, so they go in getBindings. injectMembersBindings
    // stays empty because the class has no injected fields or superclass.
    getBindings.add(volleyRequestQueue);
    getBindings.add(currentUserManager);
    getBindings.add(serviceUrls);
  }

  /**
   * Returns a new instance of the injected type, with its dependencies injected.
   * This method will be called by the graph, during injection.
   */
  @Override
  public UserPrivacyManager get() {
    // The argument order must match the UserPrivacyManager constructor. This must only run after
    // attach has set all three bindings.
    UserPrivacyManager result = new UserPrivacyManager(volleyRequestQueue.get(), currentUserManager.get(), serviceUrls.get());
    return result;
  }

}
