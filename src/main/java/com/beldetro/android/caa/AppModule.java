/*
 * Declares the application's Dagger 1 module: the set of classes allowed as injection entry
 * points, plus provider methods for application-wide objects. The module holds one
 * BeldetroApplication, supplied at construction, and hands it out both as that type and as a
 * Context, each under its own qualifier. Two qualified Strings expose build constants, and
 * unqualified providers supply the event bus, the Volley network and the stickers image loader.
 * Every provider is @Singleton, so the graph builds each value at most once and shares it. The
 * companion adapter class turns this annotation and these methods into string-keyed bindings.
 */
package com.beldetro.android.caa;

import android.content.Context;

import com.squareup.otto.Bus;
import com.beldetro.android.caa.account.ZAccountManager;
import com.beldetro.android.caa.appwidget.FeedWidgetEventListener;
import com.beldetro.android.caa.appwidget.FeedWidgetService;
import com.beldetro.android.caa.authentication.AuthenticationFacade;
import com.beldetro.android.caa.bookings.BookingManager;
import com.beldetro.android.caa.buzz.BuzzManager;
import com.beldetro.android.caa.config.AppGlobals;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.config.AssetManager;
import com.beldetro.android.caa.config.DebugInterface;
import com.beldetro.android.caa.config.LocalConfigManager;
import com.beldetro.android.caa.config.ServerTime;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.config.configservice.ConfigServiceManager;
import com.beldetro.android.caa.config.locationservice.LocationServiceManager;
import com.beldetro.android.caa.downloads.DownloadsManager;
import com.beldetro.android.caa.entity.EntityApi;
import com.beldetro.android.caa.entity.EntityFeedContext;
import com.beldetro.android.caa.entity.EntityManager;
import com.beldetro.android.caa.entity.ui.EntityMasterFragmentWithFeed;
import com.beldetro.android.caa.entity.ui.EntityPostActivity;
import com.beldetro.android.caa.externalnetworks.facebook.FacebookAccountController;
import com.beldetro.android.caa.externalnetworks.twitter.familymode.FamilyModeManager;
import com.beldetro.android.caa.externalnetworks.twitter.hts.HTSManager;
import com.beldetro.android.caa.externalnetworks.twitter.posting.TwitterPoster;
import com.beldetro.android.caa.follow.FollowManager;
import com.beldetro.android.caa.home.discover.DiscoverManager;
import com.beldetro.android.caa.home.feed.FeedApi;
import com.beldetro.android.caa.home.feed.FeedContentMenu;
import com.beldetro.android.caa.home.feed.FeedContentModel;
import com.beldetro.android.caa.home.feed.FeedCustomWidgetController;
import com.beldetro.android.caa.home.feed.FeedDownloadManager;
import com.beldetro.android.caa.home.feed.FeedFragment;
import com.beldetro.android.caa.home.feed.FeedItemModel;
import com.beldetro.android.caa.home.feed.FeedItemRepliesAdapter;
import com.beldetro.android.caa.home.feed.FeedRefreshIndicator;
import com.beldetro.android.caa.home.feed.FeedRepliesModel;
import com.beldetro.android.caa.home.feed.FeedUrls;
import com.beldetro.android.caa.home.feed.GenresController;
import com.beldetro.android.caa.home.feed.LocallyModifiedFeedContent;
import com.beldetro.android.caa.home.mytv.MyTvManager;
import com.beldetro.android.caa.home.mytv.MyTvWeekFragment;
import com.beldetro.android.caa.like.LikeManager;
import com.beldetro.android.caa.like.LikeUrls;
import com.beldetro.android.caa.news.NewsManager;
import com.beldetro.android.caa.notifications.AlertManager;
import com.beldetro.android.caa.notifications.NotificationManager;
import com.beldetro.android.caa.notifications.ToastManager;
import com.beldetro.android.caa.notifications.push.ZPushManager;
import com.beldetro.android.caa.polls.PollsAPI;
import com.beldetro.android.caa.polls.PollsManager;
import com.beldetro.android.caa.polls.ui.ZeePollView;
import com.beldetro.android.caa.profile.WallUrls;
import com.beldetro.android.caa.recommendations.RecommendationsManager;
import com.beldetro.android.caa.reminders.RemindersManager;
import com.beldetro.android.caa.reminders.update.UpdateChecker;
import com.beldetro.android.caa.remotecontrol.RemoteControlManager;
import com.beldetro.android.caa.remotecontrol.RemoteProgrammeManager;
import com.beldetro.android.caa.search.SearchApi;
import com.beldetro.android.caa.search.SearchManager;
import com.beldetro.android.caa.setup.SetupStateHolderFragment;
import com.beldetro.android.caa.setup.screen.FollowCelebritiesSetupFragment;
import com.beldetro.android.caa.setup.screen.FollowGenresSetupFragment;
import com.beldetro.android.caa.setup.screen.FollowShowsSetupFragment;
import com.beldetro.android.caa.setup.screen.WelcomeFragment;
import com.beldetro.android.caa.share.ShareHelper;
import com.beldetro.android.caa.showtime.ShowtimeManager;
import com.beldetro.android.caa.starwatch.StarwatchManager;
import com.beldetro.android.caa.stickers.StickersApi;
import com.beldetro.android.caa.stickers.StickersManager;
import com.beldetro.android.caa.stickers.ui.StickersPreviewDialogActivity;
import com.beldetro.android.caa.stickers.ui.StickersViewHolder;
import com.beldetro.android.caa.stickers.volley.StickersVolleyDiskImageCache;
import com.beldetro.android.caa.stickers.volley.StickersVolleyImageLoader;
import com.beldetro.android.caa.stickers.volley.StickersVolleyRequestQueue;
import com.beldetro.android.caa.taskqueues.TaskQueueManager;
import com.beldetro.android.caa.tvrooms.controllers.TvRCurrentRoomManager;
import com.beldetro.android.caa.tvrooms.controllers.TvRoomsEditorImageManager;
import com.beldetro.android.caa.tvrooms.controllers.TvRoomsInviteFriendsManager;
import com.beldetro.android.caa.tvrooms.controllers.TvRoomsUrls;
import com.beldetro.android.caa.ui.feed.FeedEmptyViewManager;
import com.beldetro.android.caa.ui.feed.FeedItemRepliesActivity;
import com.beldetro.android.caa.ui.feed.NewsFeedContext;
import com.beldetro.android.caa.ui.feed.TvRoomContext;
import com.beldetro.android.caa.ui.feed.viewholder.FeedItemActionsViewHolder;
import com.beldetro.android.caa.ui.follow.FollowAdapter;
import com.beldetro.android.caa.ui.follow.FollowFragment;
import com.beldetro.android.caa.ui.follow.FollowGenresFragment;
import com.beldetro.android.caa.ui.follow.FollowMoreActivity;
import com.beldetro.android.caa.ui.follow.recommendation.FeedRecommendationWidget;
import com.beldetro.android.caa.ui.posts.BlabberApi;
import com.beldetro.android.caa.ui.posts.ComposeActivity;
import com.beldetro.android.caa.ui.posts.FloatingFeedButtonsViewHandler;
import com.beldetro.android.caa.ui.posts.PostActivity;
import com.beldetro.android.caa.ui.posts.filters.FeedMentionsFilter;
import com.beldetro.android.caa.ui.profile.ProfileManager;
import com.beldetro.android.caa.ui.profile.wall.MyWallPostActivity;
import com.beldetro.android.caa.ui.profile.wall.UserWallPostActivity;
import com.beldetro.android.caa.ui.profile.wall.WallContext;
import com.beldetro.android.caa.ui.programme.show.castandcrew.CastAndCrewItemViewHolder;
import com.beldetro.android.caa.ui.tvrooms.LikesActivity;
import com.beldetro.android.caa.ui.tvrooms.RoomPostActivity;
import com.beldetro.android.caa.ui.tvrooms.TvRoomRepliesActivity;
import com.beldetro.android.caa.user.CurrentProgrammeManager;
import com.beldetro.android.caa.user.CurrentUserManager;
import com.beldetro.android.caa.user.connector.ConnectorManager;
import com.beldetro.android.caa.user.connector.remoteevents.RemoteEventsManager;
import com.beldetro.android.caa.user.connector.user.UserManager;
import com.beldetro.android.caa.user.connector.user.UserPrivacyManager;
import com.beldetro.android.caa.user.connector.watching.WatchingManager;
import com.beldetro.android.caa.utils.LoginChecker;
import com.beldetro.android.caa.utils.SharedPreferencesWrapper;
import com.beldetro.android.caa.utils.BeldetroURIRouter;
import com.beldetro.android.caa.utils.BeldetroWebUriRouter;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;
import com.beldetro.android.caa.utils.comms.ZeeBasicNetwork;
import com.beldetro.android.caa.zstats.ZStatsManager;

import dagger.Module;
import dagger.Provides;

import epg.CurrentProviderManager;
import epg.Epg;
import epg.EpgProviderRegionManager;
import epg.ScheduleItemViewHolder;
import epg.ScheduleSearchTask;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;
import javax.inject.Singleton;

import com.android.volley.Network;
import com.android.volley.toolbox.HttpStack;

import misc.WhatsNewChecker;

import search.SearchHttpRequest;
import search.SearchSimilarShowsTask;

import tracking.FlurryManager;
import tracking.dcs.DcsManager;
import tracking.easytracker.beldetro.EasyTracker;
import tracking.easytracker.beldetro.FollowTracker;
import tracking.easytracker.beldetro.SetupTracker;
import tracking.swrve.SwrveManager;

/**
 * Only classes named in injects can be passed to the graph for members injection or requested as
 * roots; a new injectable class must be added here, and the adapter's INJECTS keys follow this
 * list. library = false keeps the unused-binding checks on, and the empty includes list means no
 * other module is pulled in.
 */
@Module(library = false,
		injects = {
				ServiceLifecycle.class,

				//tracking stuff
				FlurryManager.class,
				EasyTracker.class,
				SetupTracker.class,
				FollowTracker.class,
				ZStatsManager.class,
				SwrveManager.class,
				DcsManager.class,

                //common
                WhatsNewChecker.class,
                SharedPreferencesWrapper.class,
                LoginChecker.class,

				//managers
				AlertManager.class,
				AppGlobals.class,
				AppPreferences.class,
				AssetManager.class,
				AuthenticationFacade.class,
				AuthenticationFacade.AuthenticationFacadeWithActivity.class,
				BookingManager.class,
				Bus.class,
				BuzzManager.class,
				CurrentProgrammeManager.class,
				CurrentUserManager.class,
				DiscoverManager.class,
				DownloadsManager.class,
				EntityManager.class,
				EpgProviderRegionManager.class,
				FamilyModeManager.class,
				FollowManager.class,
				HTSManager.class,
				LikeManager.class,
				LocalConfigManager.class,
				LocationServiceManager.class,
				MyTvManager.class,
				NewsManager.class,
				NotificationManager.class,
				PollsManager.class,
				ProfileManager.class,
				RecommendationsManager.class,
				RemindersManager.class,
				RemoteControlManager.class,
				RemoteProgrammeManager.class,
				ScheduleSearchTask.class,
				SearchManager.class,
				ServerTime.class,
				ShowtimeManager.class,
				ShareHelper.class,
				StarwatchManager.class,
				ToastManager.class,
				TvRCurrentRoomManager.class,
				TvRoomsEditorImageManager.class,
				UpdateChecker.class,
				UserWallPostActivity.class,
				ServiceUrls.class,
				ZAccountManager.class,
				ZPushManager.class,
				UserPrivacyManager.class,

				//controllers
				FacebookAccountController.class,
				TvRoomsInviteFriendsManager.class,
				TvRoomsUrls.class,
				TwitterPoster.class,
				WatchingManager.class,
				UserManager.class,
				RemoteEventsManager.class,
				ConnectorManager.class,
				EntityFeedContext.class,
				TvRoomContext.class,
				NewsFeedContext.class,
				GenresController.class,
				WallContext.class,
                CurrentProviderManager.class,

				//APIs and URLs
				FeedApi.class,
				EntityApi.class,
				StickersApi.class,
				BlabberApi.class,
				LikeUrls.class,
				FeedUrls.class,
				WallUrls.class,
				PollsAPI.class,
				SearchApi.class,


				//Application stuff
				DebugInterface.class,
				ScheduleItemViewHolder.class,

				//Feed stuff
				FloatingFeedButtonsViewHandler.class,
				ComposeActivity.class,
				MyWallPostActivity.class,
				LocallyModifiedFeedContent.class,
				EntityPostActivity.class,
				RoomPostActivity.class,
				PostActivity.class,
				FeedItemActionsViewHolder.class,
				FeedContentMenu.class,
				FollowMoreActivity.class,
				FollowGenresFragment.class,
				BeldetroURIRouter.class,
				BeldetroWebUriRouter.class,
				FollowFragment.class,
				FollowAdapter.class,
				MyTvWeekFragment.class,
                FeedMentionsFilter.class,
                FeedFragment.class,
                FeedWidgetService.class,
                FeedWidgetEventListener.class,
                FeedRefreshIndicator.class,
                FeedCustomWidgetController.class,
                FeedContentModel.class,
                FeedItemModel.class,
                FeedRepliesModel.class,
                FeedItemRepliesAdapter.class,
                FeedItemRepliesActivity.class,
                LikesActivity.class,
                FeedEmptyViewManager.class,
                TvRoomRepliesActivity.class,
                FeedDownloadManager.class,

                //setup
                FollowShowsSetupFragment.class,
                FollowCelebritiesSetupFragment.class,
                FollowGenresSetupFragment.class,
                SetupStateHolderFragment.class,
                WelcomeFragment.class,

				//stickers
				StickersManager.class,
				StickersVolleyImageLoader.class,
				StickersViewHolder.class,
                StickersPreviewDialogActivity.class,
                StickersVolleyDiskImageCache.class,

				//epg
				Epg.class,

                //misc
                ConfigServiceManager.class,
                TaskQueueManager.class,
                VolleyRequestQueue.class,
                ZeePollView.class,

                //search
                SearchSimilarShowsTask.class,
                SearchHttpRequest.class,

                //entity
                EntityMasterFragmentWithFeed.class,

                //recommendation
                FeedRecommendationWidget.Factory.class,

				//cast and crew
				CastAndCrewItemViewHolder.class,

			},
		includes = {}
)

public class AppModule {
	// The single application object behind both the Application and ForApplication bindings, and
	// the context given to the stickers disk cache.
	private final BeldetroApplication mApplication;

	// Must be given the running application before the graph is built, since every provider that
	// touches the application reads this field.
	public AppModule(BeldetroApplication application) {
		mApplication = application;
	}

	/**
	 * Allow the application to be injected but require that it be annotated with
	 * {@link com.beldetro.android.caa.AppModule.Application @Application}.
	 */
	@Provides @Singleton @Application BeldetroApplication provideApplication() {
		// Same instance as the ForApplication Context binding, so injecting either gives one
		// shared object.
		return mApplication;
	}

	/**
	 * Allow the application context to be injected but require that it be annotated with
	 * {@link com.beldetro.android.caa.AppModule.ForApplication @ForApplication}.
	 */
	@Provides @Singleton
	@ForApplication Context provideApplicationContext() {
		// Returning the application itself means the ForApplication Context lives as long as the
		// process, not as long as any activity.
		return mApplication;
	}

	// Marks a Context as the application-wide one; a request for Context without this qualifier
	// does not match provideApplicationContext. Runtime retention keeps it readable by reflection
	// when injection points are inspected.
	@Qualifier
	@Retention(RetentionPolicy.RUNTIME)
	public @interface ForApplication {
	}

	// Inside AppModule, the simple name Application refers to this annotation, not to the Android
	// Application class, since only this one is in scope here.
	@Qualifier
	@Retention(RetentionPolicy.RUNTIME)
	public @interface Application {
	}

	// Qualifier separating the TVC String from the ZONE String; without distinct qualifiers, two
	// String providers would clash on the same key.
	@Qualifier
	@Retention(RetentionPolicy.RUNTIME)
	public @interface Build_TVC {
	}

	@Provides
	@Singleton
	@Build_TVC
	String provideBuildConstantTvc() {
		// A fixed literal, unlike the zone below, so every build variant injects the same value
		// here.
		return "au";
	}

	// Qualifier for the zone String, which, unlike the TVC value, comes from the build
	// configuration.
	@Qualifier
	@Retention(RetentionPolicy.RUNTIME)
	public @interface Build_ZONE {
	}

	@Provides
	@Singleton
	@Build_ZONE
	String provideBuildConstantZone() {
		// Read from the Android BuildConfig class, so each build variant can set a different zone
		// without code changes.
		return BuildConfig.ZONE;
	}

    // One bus for the graph; components that post and subscribe must get this same instance for
    // events to reach each other.
    @Provides @Singleton Bus provideBus() {
        // Otto's no-argument Bus uses its default identifier and main-thread enforcement, so
        // posting and registering must happen on the main thread.
        return new Bus();
    }

	// Builds the Network that Volley queues send requests through; injectees ask for the Network
	// interface only.
	@Provides
	@Singleton
	Network provideNetworkForVolley() {
		// Uses the OkHttpStack nested in VolleyRequestQueue as the HTTP transport beneath Volley.
		HttpStack stack = new VolleyRequestQueue.OkHttpStack();
		// Wraps the stack in ZeeBasicNetwork; @Singleton means the graph builds one network and
		// every injected queue shares it.
		return new ZeeBasicNetwork(stack);
	}

    // The queue parameter is filled from the graph by its own binding, which must exist elsewhere
    // since this module includes no other module.
    @Provides @Singleton
    StickersVolleyImageLoader providerStickersVolleyImageLoader(StickersVolleyRequestQueue queue) {
        // Each loader gets its own disk cache built on the application context; with @Singleton
        // there is one loader and so one cache.
        return new StickersVolleyImageLoader(queue, new StickersVolleyDiskImageCache(mApplication));
    }
}
