/*
 * Dagger binding that builds the single ServiceLifecycle through its injected constructor. The
 * linker first calls attach, which looks up a binding for each of the 29 constructor dependencies
 * by its fully qualified class name. getDependencies then reports all of them as construction-time
 * dependencies, so Dagger can check and link the graph. Finally get resolves each binding and
 * passes the results, in the constructor's parameter order, into a new ServiceLifecycle. The
 * binding fields are null until attach runs, so get depends on linking having happened first.
 */
package com.beldetro.android.caa;

import com.beldetro.android.caa.appwidget.FeedWidgetEventListener;
import com.beldetro.android.caa.bookings.BookingManager;
import com.beldetro.android.caa.buzz.BuzzManager;
import com.beldetro.android.caa.config.AppGlobals;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.config.DebugInterface;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.config.locationservice.LocationServiceManager;
import com.beldetro.android.caa.externalnetworks.facebook.FacebookAccountController;
import com.beldetro.android.caa.follow.FollowManager;
import com.beldetro.android.caa.home.feed.FeedRefreshIndicator;
import com.beldetro.android.caa.home.mytv.MyTvManager;
import com.beldetro.android.caa.notifications.AlertManager;
import com.beldetro.android.caa.notifications.NotificationManager;
import com.beldetro.android.caa.recommendations.RecommendationsManager;
import com.beldetro.android.caa.reminders.RemindersManager;
import com.beldetro.android.caa.remotecontrol.RemoteControlManager;
import com.beldetro.android.caa.starwatch.StarwatchManager;
import com.beldetro.android.caa.stickers.StickersManager;
import com.beldetro.android.caa.user.CurrentProgrammeManager;
import com.beldetro.android.caa.user.CurrentUserManager;
import com.beldetro.android.caa.utils.SharedPreferencesWrapper;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;
import com.beldetro.android.caa.zstats.ZStatsManager;

import dagger.internal.Binding;
import dagger.internal.Linker;

import epg.Epg;
import epg.EpgProviderRegionManager;

import java.util.Set;

import javax.inject.Provider;

import tracking.dcs.DcsManager;
import tracking.easytracker.beldetro.EasyTracker;
import tracking.swrve.SwrveManager;

/**
 * A binding for {@link ServiceLifecycle}.
 */
public final class ServiceLifecycle$$InjectAdapter extends Binding<ServiceLifecycle> implements Provider<ServiceLifecycle> {
  /**
   * There is one binding per constructor parameter of ServiceLifecycle. Each is filled by attach
   * and read by getDependencies and get, so adding or removing a dependency means changing this
   * field list and all three methods together.
   */
  private Binding<AlertManager> alertManager;
  private Binding<AppGlobals> appGlobals;
  private Binding<AppPreferences> appPreferences;
  private Binding<BookingManager> bookingManager;
  private Binding<BuzzManager> buzzManager;
  private Binding<CurrentProgrammeManager> currentProgrammeManager;
  private Binding<CurrentUserManager> currentUserManager;
  private Binding<DcsManager> dcsManager;
  private Binding<DebugInterface> debugInterface;
  private Binding<EasyTracker> easyTracker;
  private Binding<Epg> epg;
  private Binding<EpgProviderRegionManager> epgProviderRegionManager;
  private Binding<FacebookAccountController> facebookAccountController;
  private Binding<FeedRefreshIndicator> feedRefreshIndicator;
  private Binding<FeedWidgetEventListener> feedWidgetEventListener;
  private Binding<FollowManager> followManager;
  private Binding<LocationServiceManager> locationServiceManager;
  private Binding<MyTvManager> myTvManager;
  private Binding<NotificationManager> notificationManager;
  private Binding<RecommendationsManager> recommendationsManager;
  private Binding<RemindersManager> remindersManager;
  private Binding<RemoteControlManager> remoteControlManager;
  private Binding<ServiceUrls> serviceUrls;
  private Binding<SharedPreferencesWrapper> sharedPreferencesWrapper;
  private Binding<StarwatchManager> starwatchManager;
  private Binding<StickersManager> stickersManager;
  private Binding<SwrveManager> swrveManager;
  private Binding<VolleyRequestQueue> volleyRequestQueue;
  private Binding<ZStatsManager> zStatsManager;

  public ServiceLifecycle$$InjectAdapter() {
    // Passes four values: the provide key, which is the class name; the members-injection key, the
    // same name prefixed with members/; the singleton flag, set to true to match the @Singleton
    // annotation on ServiceLifecycle; and the class itself as the object that requires this
    // binding, which Dagger uses when reporting problems.
    super("com.beldetro.android.caa.ServiceLifecycle", "members/com.beldetro.android.caa.ServiceLifecycle", true, ServiceLifecycle.class);
  }

  /**
   * Resolves every dependency through the linker before any instance can be built. Each key is the
   * dependency's fully qualified class name with no qualifier annotation. Renaming or moving one
   * of these classes therefore requires changing its string here, or the lookup no longer matches.
   * ServiceLifecycle.class is passed as the requesting type, and this adapter's class loader is
   * used to load the named class.
   */
  @Override
  public void attach(Linker linker) {
    // The cast is unchecked, because the linker hands back a binding of unknown type; only the key
    // string decides which type is found.
    alertManager = (Binding<AlertManager>) linker.requestBinding("com.beldetro.android.caa.notifications.AlertManager", ServiceLifecycle.class, getClass().getClassLoader());
    appGlobals = (Binding<AppGlobals>) linker.requestBinding("com.beldetro.android.caa.config.AppGlobals", ServiceLifecycle.class, getClass().getClassLoader());
    appPreferences = (Binding<AppPreferences>) linker.requestBinding("com.beldetro.android.caa.config.AppPreferences", ServiceLifecycle.class, getClass().getClassLoader());
    bookingManager = (Binding<BookingManager>) linker.requestBinding("com.beldetro.android.caa.bookings.BookingManager", ServiceLifecycle.class, getClass().getClassLoader());
    buzzManager = (Binding<BuzzManager>) linker.requestBinding("com.beldetro.android.caa.buzz.BuzzManager", ServiceLifecycle.class, getClass().getClassLoader());
    currentProgrammeManager = (Binding<CurrentProgrammeManager>) linker.requestBinding("com.beldetro.android.caa.user.CurrentProgrammeManager", ServiceLifecycle.class, getClass().getClassLoader());
    currentUserManager = (Binding<CurrentUserManager>) linker.requestBinding("com.beldetro.android.caa.user.CurrentUserManager", ServiceLifecycle.class, getClass().getClassLoader());
    // Keys outside the app package, such as this tracking.dcs class, follow the same rule: the key
    // is the plain class name, whatever the package.
    dcsManager = (Binding<DcsManager>) linker.requestBinding("tracking.dcs.DcsManager", ServiceLifecycle.class, getClass().getClassLoader());
    debugInterface = (Binding<DebugInterface>) linker.requestBinding("com.beldetro.android.caa.config.DebugInterface", ServiceLifecycle.class, getClass().getClassLoader());
    easyTracker = (Binding<EasyTracker>) linker.requestBinding("tracking.easytracker.beldetro.EasyTracker", ServiceLifecycle.class, getClass().getClassLoader());
    // Classes in the bare epg package get keys with no app prefix, here just epg.Epg.
    epg = (Binding<Epg>) linker.requestBinding("epg.Epg", ServiceLifecycle.class, getClass().getClassLoader());
    epgProviderRegionManager = (Binding<EpgProviderRegionManager>) linker.requestBinding("epg.EpgProviderRegionManager", ServiceLifecycle.class, getClass().getClassLoader());
    facebookAccountController = (Binding<FacebookAccountController>) linker.requestBinding("com.beldetro.android.caa.externalnetworks.facebook.FacebookAccountController", ServiceLifecycle.class, getClass().getClassLoader());
    feedRefreshIndicator = (Binding<FeedRefreshIndicator>) linker.requestBinding("com.beldetro.android.caa.home.feed.FeedRefreshIndicator", ServiceLifecycle.class, getClass().getClassLoader());
    feedWidgetEventListener = (Binding<FeedWidgetEventListener>) linker.requestBinding("com.beldetro.android.caa.appwidget.FeedWidgetEventListener", ServiceLifecycle.class, getClass().getClassLoader());
    followManager = (Binding<FollowManager>) linker.requestBinding("com.beldetro.android.caa.follow.FollowManager", ServiceLifecycle.class, getClass().getClassLoader());
    locationServiceManager = (Binding<LocationServiceManager>) linker.requestBinding("com.beldetro.android.caa.config.locationservice.LocationServiceManager", ServiceLifecycle.class, getClass().getClassLoader());
    myTvManager = (Binding<MyTvManager>) linker.requestBinding("com.beldetro.android.caa.home.mytv.MyTvManager", ServiceLifecycle.class, getClass().getClassLoader());
    notificationManager = (Binding<NotificationManager>) linker.requestBinding("com.beldetro.android.caa.notifications.NotificationManager", ServiceLifecycle.class, getClass().getClassLoader());
    recommendationsManager = (Binding<RecommendationsManager>) linker.requestBinding("com.beldetro.android.caa.recommendations.RecommendationsManager", ServiceLifecycle.class, getClass().getClassLoader());
    remindersManager = (Binding<RemindersManager>) linker.requestBinding("com.beldetro.android.caa.reminders.RemindersManager", ServiceLifecycle.class, getClass().getClassLoader());
    remoteControlManager = (Binding<RemoteControlManager>) linker.requestBinding("com.beldetro.android.caa.remotecontrol.RemoteControlManager", ServiceLifecycle.class, getClass().getClassLoader());
    serviceUrls = (Binding<ServiceUrls>) linker.requestBinding("com.beldetro.android.caa.config.ServiceUrls", ServiceLifecycle.class, getClass().getClassLoader());
    sharedPreferencesWrapper = (Binding<SharedPreferencesWrapper>) linker.requestBinding("com.beldetro.android.caa.utils.SharedPreferencesWrapper", ServiceLifecycle.class, getClass().getClassLoader());
    starwatchManager = (Binding<StarwatchManager>) linker.requestBinding("com.beldetro.android.caa.starwatch.StarwatchManager", ServiceLifecycle.class, getClass().getClassLoader());
    stickersManager = (Binding<StickersManager>) linker.requestBinding("com.beldetro.android.caa.stickers.StickersManager", ServiceLifecycle.class, getClass().getClassLoader());
    swrveManager = (Binding<SwrveManager>) linker.requestBinding("tracking.swrve.SwrveManager", ServiceLifecycle.class, getClass().getClassLoader());
    volleyRequestQueue = (Binding<VolleyRequestQueue>) linker.requestBinding("com.beldetro.android.caa.utils.comms.VolleyRequestQueue", ServiceLifecycle.class, getClass().getClassLoader());
    zStatsManager = (Binding<ZStatsManager>) linker.requestBinding("com.beldetro.android.caa.zstats.ZStatsManager", ServiceLifecycle.class, getClass().getClassLoader());
  }

  /**
   * Declares all 29 bindings as construction-time dependencies, which Dagger uses to validate and
   * link them before get is called. The second set, for members injection, is left empty because
   * ServiceLifecycle receives everything through its constructor and has no injected fields or
   * methods.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The order of these adds does not matter because a Set is being filled. Every field assigned
    // in attach must still appear here, or that dependency is left out of the graph's checks.
    getBindings.add(alertManager);
    getBindings.add(appGlobals);
    getBindings.add(appPreferences);
    getBindings.add(bookingManager);
    getBindings.add(buzzManager);
    getBindings.add(currentProgrammeManager);
    getBindings.add(currentUserManager);
    getBindings.add(dcsManager);
    getBindings.add(debugInterface);
    getBindings.add(easyTracker);
    getBindings.add(epg);
    getBindings.add(epgProviderRegionManager);
    getBindings.add(facebookAccountController);
    getBindings.add(feedRefreshIndicator);
    getBindings.add(feedWidgetEventListener);
    getBindings.add(followManager);
    getBindings.add(locationServiceManager);
    getBindings.add(myTvManager);
    getBindings.add(notificationManager);
    getBindings.add(recommendationsManager);
    getBindings.add(remindersManager);
    getBindings.add(remoteControlManager);
    getBindings.add(serviceUrls);
    getBindings.add(sharedPreferencesWrapper);
    getBindings.add(starwatchManager);
    getBindings.add(stickersManager);
    getBindings.add(swrveManager);
    getBindings.add(volleyRequestQueue);
    // This is the last of the 29 adds, matching the last lookup in attach.
    getBindings.add(zStatsManager);
  }

  /**
   * Builds a fresh ServiceLifecycle on every call. Sharing one instance comes from the singleton
   * flag given to the super constructor, which Dagger uses to cache the result, not from anything
   * in this method.
   */
  @Override
  public ServiceLifecycle get() {
    // The arguments follow ServiceLifecycle's constructor parameters exactly, from
    // alertManager.get() first to zStatsManager.get() last, which is alphabetical by type. Adding,
    // removing or reordering a constructor parameter requires the same change to this call.
    ServiceLifecycle result = new ServiceLifecycle(alertManager.get(), appGlobals.get(), appPreferences.get(), bookingManager.get(), buzzManager.get(), currentProgrammeManager.get(), currentUserManager.get(), dcsManager.get(), debugInterface.get(), easyTracker.get(), epg.get(), epgProviderRegionManager.get(), facebookAccountController.get(), feedRefreshIndicator.get(), feedWidgetEventListener.get(), followManager.get(), locationServiceManager.get(), myTvManager.get(), notificationManager.get(), recommendationsManager.get(), remindersManager.get(), remoteControlManager.get(), serviceUrls.get(), sharedPreferencesWrapper.get(), starwatchManager.get(), stickersManager.get(), swrveManager.get(), volleyRequestQueue.get(), zStatsManager.get());
    return result;
  }

}
