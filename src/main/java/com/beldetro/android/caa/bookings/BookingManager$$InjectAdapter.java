/*
 * Dagger 1 constructor binding for BookingManager. The linker first calls attach, which resolves
 * ten dependency bindings by key. getDependencies then reports those bindings so the graph can be
 * checked and ordered. get builds a BookingManager by pulling one value from each binding. attach
 * must run before get, because every binding field starts as null and is only filled there.
 */
package com.beldetro.android.caa.bookings;

import android.content.Context;

import com.squareup.otto.Bus;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.notifications.ToastManager;
import com.beldetro.android.caa.user.CurrentProgrammeManager;
import com.beldetro.android.caa.utils.LoginChecker;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import dagger.internal.Binding;
import dagger.internal.Linker;

import epg.Epg;

import java.util.Set;

import javax.inject.Provider;

import tracking.easytracker.beldetro.EasyTracker;

/**
 * A binding from the constructor to the provider.
 */
public final class BookingManager$$InjectAdapter extends Binding<BookingManager> implements Provider<BookingManager> {
  /**
   * Each field holds the linked binding for one constructor argument. The fields stay null until
   * attach runs, and get reads them in constructor order.
   */
  private Binding<Context> context;
  private Binding<VolleyRequestQueue> volleyRequestQueue;
  private Binding<CurrentProgrammeManager> currentProgrammeManager;
  private Binding<Bus> bus;
  private Binding<AppPreferences> appPreferences;
  private Binding<ServiceUrls> serviceUrls;
  private Binding<Epg> epg;
  private Binding<ToastManager> toastManager;
  private Binding<EasyTracker> easyTracker;
  private Binding<LoginChecker> loginChecker;

  public BookingManager$$InjectAdapter() {
    // Passes the provide key, the members-injection key, true for singleton scoping (matching the
    // @Singleton annotation on BookingManager), and the class that requires the binding.
    super("com.beldetro.android.caa.bookings.BookingManager", "members/com.beldetro.android.caa.bookings.BookingManager", true, BookingManager.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    // The Context key carries the ForApplication qualifier, so only a Context bound with that
    // annotation satisfies it; an unqualified Context binding would not match.
    // BookingManager.class is passed as the requester of each binding.
    context = (Binding<Context>) linker.requestBinding("@com.beldetro.android.caa.AppModule$ForApplication()/android.content.Context", BookingManager.class, getClass().getClassLoader());
    // Every remaining key is the plain fully qualified type name with no qualifier. Each request
    // loads its type through this adapter's class loader.
    volleyRequestQueue = (Binding<VolleyRequestQueue>) linker.requestBinding("com.beldetro.android.caa.utils.comms.VolleyRequestQueue", BookingManager.class, getClass().getClassLoader());
    currentProgrammeManager = (Binding<CurrentProgrammeManager>) linker.requestBinding("com.beldetro.android.caa.user.CurrentProgrammeManager", BookingManager.class, getClass().getClassLoader());
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", BookingManager.class, getClass().getClassLoader());
    appPreferences = (Binding<AppPreferences>) linker.requestBinding("com.beldetro.android.caa.config.AppPreferences", BookingManager.class, getClass().getClassLoader());
    serviceUrls = (Binding<ServiceUrls>) linker.requestBinding("com.beldetro.android.caa.config.ServiceUrls", BookingManager.class, getClass().getClassLoader());
    epg = (Binding<Epg>) linker.requestBinding("epg.Epg", BookingManager.class, getClass().getClassLoader());
    toastManager = (Binding<ToastManager>) linker.requestBinding("com.beldetro.android.caa.notifications.ToastManager", BookingManager.class, getClass().getClassLoader());
    easyTracker = (Binding<EasyTracker>) linker.requestBinding("tracking.easytracker.beldetro.EasyTracker", BookingManager.class, getClass().getClassLoader());
    loginChecker = (Binding<LoginChecker>) linker.requestBinding("com.beldetro.android.caa.utils.LoginChecker", BookingManager.class, getClass().getClassLoader());
  }

  /**
   * Adds the bindings this binding depends on to the given sets.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All ten bindings go into getBindings because they are all constructor arguments.
    // injectMembersBindings is left untouched, since BookingManager declares no @Inject fields.
    getBindings.add(context);
    getBindings.add(volleyRequestQueue);
    getBindings.add(currentProgrammeManager);
    getBindings.add(bus);
    getBindings.add(appPreferences);
    getBindings.add(serviceUrls);
    getBindings.add(epg);
    getBindings.add(toastManager);
    getBindings.add(easyTracker);
    getBindings.add(loginChecker);
  }

  /**
   * Invoked by the injector to create a new instance when an instance isn't
   * yet available for this binding.  This method can only be invoked after
   * the dependencies returned from {#getDependencies} have themselves been
   * satisfied.
   */
  @Override public BookingManager get() {
    // The argument order must match the @Inject constructor's parameter list exactly. Each value
    // comes from the binding attached for that type.
    BookingManager result = new BookingManager(context.get(), volleyRequestQueue.get(), currentProgrammeManager.get(), bus.get(), appPreferences.get(), serviceUrls.get(), epg.get(), toastManager.get(), easyTracker.get(), loginChecker.get());
    return result;
  }

}
