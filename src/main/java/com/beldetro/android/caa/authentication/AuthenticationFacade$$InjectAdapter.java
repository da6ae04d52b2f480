/*
 * Supplies AuthenticationFacade instances and fills their eight injected fields for the Dagger 1
 * object graph. The linker first calls attach, which looks up one Binding per dependency by its
 * fully qualified type key. It then collects those bindings through getDependencies. Only after
 * that may get or injectMembers run, because both read the bindings and would fail on the
 * still-null fields of an unattached adapter. get builds the facade with its no-argument
 * constructor and then assigns each field from its binding.
 */
package com.beldetro.android.caa.authentication;

import com.squareup.otto.Bus;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.externalnetworks.facebook.FacebookAccountController;
import com.beldetro.android.caa.user.CurrentUserManager;
import com.beldetro.android.caa.user.connector.ConnectorManager;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import tracking.easytracker.beldetro.EasyTracker;

public final class AuthenticationFacade$$InjectAdapter extends Binding<AuthenticationFacade> implements Provider<AuthenticationFacade>, MembersInjector<AuthenticationFacade> {
  private Binding<FacebookAccountController> mFacebookAccountController;
  private Binding<VolleyRequestQueue> mVolleyRequestQueue;
  private Binding<CurrentUserManager> mCurrentUserManager;
  private Binding<ConnectorManager> mConnectorManager;
  private Binding<EasyTracker> mEasyTracker;
  private Binding<AppPreferences> mAppPreferences;
  private Binding<Bus> mBus;
  private Binding<ServiceUrls> mServiceUrls;

  public AuthenticationFacade$$InjectAdapter() {
    // Registers the provide key and the members key for AuthenticationFacade. The false flag marks
    // the binding as not a singleton, so each get call produces a new facade. The class is passed
    // as the requester that linking errors name.
    super("com.beldetro.android.caa.authentication.AuthenticationFacade", "members/com.beldetro.android.caa.authentication.AuthenticationFacade", false, AuthenticationFacade.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each lookup uses the dependency's fully qualified class name as its key, names
    // AuthenticationFacade as the requester and loads classes through this adapter's class loader.
    // The unchecked cast holds because the key names exactly that type.
    mFacebookAccountController = (Binding<FacebookAccountController>) linker.requestBinding("com.beldetro.android.caa.externalnetworks.facebook.FacebookAccountController", AuthenticationFacade.class, getClass().getClassLoader());
    mVolleyRequestQueue = (Binding<VolleyRequestQueue>) linker.requestBinding("com.beldetro.android.caa.utils.comms.VolleyRequestQueue", AuthenticationFacade.class, getClass().getClassLoader());
    mCurrentUserManager = (Binding<CurrentUserManager>) linker.requestBinding("com.beldetro.android.caa.user.CurrentUserManager", AuthenticationFacade.class, getClass().getClassLoader());
    mConnectorManager = (Binding<ConnectorManager>) linker.requestBinding("com.beldetro.android.caa.user.connector.ConnectorManager", AuthenticationFacade.class, getClass().getClassLoader());
    mEasyTracker = (Binding<EasyTracker>) linker.requestBinding("tracking.easytracker.beldetro.EasyTracker", AuthenticationFacade.class, getClass().getClassLoader());
    mAppPreferences = (Binding<AppPreferences>) linker.requestBinding("com.beldetro.android.caa.config.AppPreferences", AuthenticationFacade.class, getClass().getClassLoader());
    mBus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", AuthenticationFacade.class, getClass().getClassLoader());
    mServiceUrls = (Binding<ServiceUrls>) linker.requestBinding("com.beldetro.android.caa.config.ServiceUrls", AuthenticationFacade.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All eight bindings go into the members set rather than the get set, because they are
    // satisfied by assigning fields after construction, not by constructor arguments.
    injectMembersBindings.add(mFacebookAccountController);
    injectMembersBindings.add(mVolleyRequestQueue);
    injectMembersBindings.add(mCurrentUserManager);
    injectMembersBindings.add(mConnectorManager);
    injectMembersBindings.add(mEasyTracker);
    injectMembersBindings.add(mAppPreferences);
    injectMembersBindings.add(mBus);
    injectMembersBindings.add(mServiceUrls);
  }

  @Override
  public AuthenticationFacade get() {
    // The no-argument constructor itself calls BeldetroApplication.inject and builds its
    // controllers from the fields as they are at that point; injectMembers then assigns the same
    // fields once more.
    AuthenticationFacade result = new AuthenticationFacade();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(AuthenticationFacade object) {
    // Direct writes are possible because the fields are protected and this adapter is in the same
    // package; each assignment stands alone, so their order has no effect.
    object.mFacebookAccountController = mFacebookAccountController.get();
    object.mVolleyRequestQueue = mVolleyRequestQueue.get();
    object.mCurrentUserManager = mCurrentUserManager.get();
    object.mConnectorManager = mConnectorManager.get();
    object.mEasyTracker = mEasyTracker.get();
    object.mAppPreferences = mAppPreferences.get();
    object.mBus = mBus.get();
    object.mServiceUrls = mServiceUrls.get();
  }
}
