/*
 * Holds one instance each of 29 app services and managers and drives their lifecycle as a group.
 * startAll starts them in a fixed order, stopAll stops them and ends with the services that
 * startAll begins with, and resetManagers resets five managers. All collaborators arrive through
 * the injected constructor and are kept in final fields, and the singleton scope gives every
 * caller the same set. Nothing here records whether services are running, so calling startAll or
 * stopAll twice simply repeats every call.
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
import com.beldetro.android.caa.utils.Logger;
import com.beldetro.android.caa.utils.SharedPreferencesWrapper;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;
import com.beldetro.android.caa.zstats.ZStatsManager;

import epg.Epg;
import epg.EpgProviderRegionManager;

import javax.inject.Inject;
import javax.inject.Singleton;

import tracking.dcs.DcsManager;
import tracking.easytracker.beldetro.EasyTracker;
import tracking.swrve.SwrveManager;

@Singleton
public class ServiceLifecycle {

    /**
     * Each field is assigned once in the constructor and never replaced. The names mirror the
     * constructor parameters; the widget listener is stored as mFeedWidgetEventsListener.
     */
    private final AlertManager mAlertManager;
    private final AppGlobals mAppGlobals;
    private final AppPreferences mAppPreferences;
    private final BookingManager mBookingManager;
    private final BuzzManager mBuzzManager;
    private final CurrentProgrammeManager mCurrentProgrammeManager;
    private final CurrentUserManager mCurrentUserManager;
    private final DcsManager mDcsManager;
    private final DebugInterface mDebugInterface;
    private final EasyTracker mEasyTracker;
    private final Epg mEpg;
    private final EpgProviderRegionManager mEpgProviderRegionManager;
    private final FacebookAccountController mFacebookAccountController;
    private final FeedRefreshIndicator mFeedRefreshIndicator;
    private final FeedWidgetEventListener mFeedWidgetEventsListener;
    private final FollowManager mFollowManager;
    private final LocationServiceManager mLocationServiceManager;
    private final MyTvManager mMyTvManager;
    private final NotificationManager mNotificationManager;
    private final RecommendationsManager mRecommendationsManager;
    private final RemindersManager mRemindersManager;
    private final RemoteControlManager mRemoteControlManager;
    private final ServiceUrls mServiceUrls;
    private final SharedPreferencesWrapper mSharedPreferencesWrapper;
    private final StarwatchManager mStarwatchManager;
    private final StickersManager mStickersManager;
    private final SwrveManager mSwrveManager;
    private final VolleyRequestQueue mVolleyRequestQueue;
    private final ZStatsManager mZStatsManager;

    /**
     * The injection binding calls this with one resolved instance per parameter, in exactly this
     * order. The constructor only stores references and starts nothing, so no service runs until
     * startAll is called.
     */
    @Inject
    public ServiceLifecycle(
            AlertManager alertManager,
            AppGlobals appGlobals,
            AppPreferences appPreferences,
            BookingManager bookingManager,
            BuzzManager buzzManager,
            CurrentProgrammeManager currentProgrammeManager,
            CurrentUserManager currentUserManager,
            DcsManager dcsManager,
            DebugInterface debugInterface,
            EasyTracker easyTracker,
            Epg epg,
            EpgProviderRegionManager epgProviderRegionManager,
            FacebookAccountController facebookAccountController,
            FeedRefreshIndicator feedRefreshIndicator,
            FeedWidgetEventListener feedWidgetEventsListener,
            FollowManager followManager,
            LocationServiceManager locationServiceManager,
            MyTvManager myTvManager,
            NotificationManager notificationManager,
            RecommendationsManager recommendationsManager,
            RemindersManager remindersManager,
            RemoteControlManager remoteControlManager,
            ServiceUrls serviceUrls,
            SharedPreferencesWrapper sharedPreferencesWrapper,
            StarwatchManager starwatchManager,
            StickersManager stickersManager,
            SwrveManager swrveManager,
            VolleyRequestQueue volleyRequestQueue,
            ZStatsManager zStatsManager) {
        mAlertManager = alertManager;
        mAppGlobals = appGlobals;
        mAppPreferences = appPreferences;
        mBookingManager = bookingManager;
        mBuzzManager = buzzManager;
        mCurrentProgrammeManager = currentProgrammeManager;
        mCurrentUserManager = currentUserManager;
        mDcsManager = dcsManager;
        mDebugInterface = debugInterface;
        mEasyTracker = easyTracker;
        mEpg = epg;
        mEpgProviderRegionManager = epgProviderRegionManager;
        mFacebookAccountController = facebookAccountController;
        mFeedRefreshIndicator = feedRefreshIndicator;
        mFeedWidgetEventsListener = feedWidgetEventsListener;
        mFollowManager = followManager;
        mLocationServiceManager = locationServiceManager;
        mMyTvManager = myTvManager;
        mNotificationManager = notificationManager;
        mRecommendationsManager = recommendationsManager;
        mRemindersManager = remindersManager;
        mRemoteControlManager = remoteControlManager;
        mServiceUrls = serviceUrls;
        mSharedPreferencesWrapper = sharedPreferencesWrapper;
        mStarwatchManager = starwatchManager;
        mStickersManager = stickersManager;
        mSwrveManager = swrveManager;
        mVolleyRequestQueue = volleyRequestQueue;
        mZStatsManager = zStatsManager;
    }

    /**
     * Starts services in a fixed order. The network request queue starts first and the three
     * tracking services right after it, ahead of AppGlobals, Epg and the feature managers. Some
     * steps link two objects instead of starting one.
     */
    public void startAll() {
        Logger.d(BeldetroApplication.TAG, "Starting all services...");

        // The queue starts before every other service here and stops after all of them in stopAll,
        // so it is running whenever any service started here is running.
        mVolleyRequestQueue.start();
        mEasyTracker.start();
        mSwrveManager.start();
        mDcsManager.start();
        // AppGlobals and Epg start before the feature managers below, and stopAll stops them among
        // the first.
        mAppGlobals.start();
        mEpg.start();
        mStarwatchManager.start();
        mRemoteControlManager.start();
        // Channel detection starts only after the remote control manager itself has started. In
        // stopAll it is stopped just after the manager is stopped.
        mRemoteControlManager.startDetectingChannels();
        mBuzzManager.start();
        mCurrentProgrammeManager.start();
        mCurrentUserManager.start();
        mBookingManager.start();
        mZStatsManager.start();
        mNotificationManager.start();
        mRemindersManager.start();
        mAlertManager.start();
        mFollowManager.start();
        mMyTvManager.start();
        // The wrapper is bound to AppPreferences only after everything above has started. stopAll
        // undoes this with the matching unbind call.
        mSharedPreferencesWrapper.bind(mAppPreferences);
        mStickersManager.start();
        // This bind comes well after mEpg.start(), so Epg is already running when AppPreferences
        // is bound to it. In stopAll, Epg is stopped before this binding is undone.
        mAppPreferences.bind(mEpg);
        mFeedWidgetEventsListener.start();
        mFeedRefreshIndicator.start();
        // DebugInterface is only initialised here, and stopAll has no matching call for it.
        mDebugInterface.init();
        mServiceUrls.start();
        mFacebookAccountController.start();
    }

    /**
     * Stops services in a fixed order. It ends with the tracking services and the request queue,
     * the first ones startAll starts, so they stay available while the others stop.
     */
    public void stopAll() {
        Logger.d(BeldetroApplication.TAG, "Stopping all services...");

        mRecommendationsManager.stop();

        mAppGlobals.stop();
        mEpg.stop();
        mLocationServiceManager.stop();

        mStarwatchManager.stop();
        mRemoteControlManager.stop(true);
        mRemoteControlManager.stopDetectingChannels();
        mBuzzManager.stop();
        mCurrentProgrammeManager.stop();
        mCurrentUserManager.stop();
        mBookingManager.stop();
        mZStatsManager.stop();
        mNotificationManager.stop();
        mRemindersManager.stop();
        mAlertManager.stop();
        mFollowManager.stop();
        mMyTvManager.stop();
        // The two unbinds run in the same order as the two binds in startAll.
        mSharedPreferencesWrapper.unbind(mAppPreferences);
        mAppPreferences.unbind(mEpg);
        mFeedWidgetEventsListener.stop();
        mFeedRefreshIndicator.stop();
        mServiceUrls.stop();
        mStickersManager.stop();
        mFacebookAccountController.stop();
        // The tracking services stop in the same order they started, and after every feature
        // manager.
        mEasyTracker.stop();
        mSwrveManager.stop();
        mDcsManager.stop();
        // The queue is stopped last, mirroring its place as the first service started.
        mVolleyRequestQueue.stop();
    }

    /**
     * Resets five managers without starting or stopping anything. EpgProviderRegionManager is used
     * only here and is never started or stopped by this class.
     */
    public void resetManagers() {
        mCurrentProgrammeManager.reset();
        mCurrentUserManager.reset();
        mStarwatchManager.reset();
        mZStatsManager.reset();
        mEpgProviderRegionManager.reset();
    }

}
