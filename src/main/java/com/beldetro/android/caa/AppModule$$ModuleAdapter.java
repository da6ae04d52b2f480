/*
 * Registers AppModule's provider methods with a Dagger 1 object graph and declares which types the
 * module may inject. The adapter class passes the module's settings to ModuleAdapter: the
 * injectable-type keys, no static injections, no includes, and its complete and library flags.
 * getBindings then adds one ProvidesBinding per provider method, each under a string key. Every
 * binding keeps the AppModule instance and calls back into it from get(). Only the stickers
 * image-loader binding depends on another binding. It must be attached through a Linker before
 * get() is called, and it reports that dependency so the graph can resolve it first.
 */
package com.beldetro.android.caa;

import android.content.Context;

import com.squareup.otto.Bus;
import com.beldetro.android.caa.stickers.volley.StickersVolleyImageLoader;
import com.beldetro.android.caa.stickers.volley.StickersVolleyRequestQueue;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

import com.android.volley.Network;

public final class AppModule$$ModuleAdapter extends ModuleAdapter<AppModule> {
  /**
   * One "members/" key per class in AppModule's injects list; the prefix names a members-injection
   * entry point, so each class here can be passed to the graph for field injection. A class
   * missing from this array cannot be a root, even if it is listed in the annotation.
   */
  private static final String[] INJECTS = { "members/com.beldetro.android.caa.notifications.AlertManager", "members/com.beldetro.android.caa.config.AppGlobals", "members/com.beldetro.android.caa.config.AppPreferences", "members/com.beldetro.android.caa.config.AssetManager", "members/com.beldetro.android.caa.authentication.AuthenticationFacade$AuthenticationFacadeWithActivity", "members/com.beldetro.android.caa.authentication.AuthenticationFacade", "members/com.beldetro.android.caa.ui.posts.BlabberApi", "members/com.beldetro.android.caa.bookings.BookingManager", "members/com.squareup.otto.Bus", "members/com.beldetro.android.caa.buzz.BuzzManager", "members/com.beldetro.android.caa.ui.programme.show.castandcrew.CastAndCrewItemViewHolder", "members/com.beldetro.android.caa.ui.posts.ComposeActivity", "members/com.beldetro.android.caa.config.configservice.ConfigServiceManager", "members/com.beldetro.android.caa.user.connector.ConnectorManager", "members/com.beldetro.android.caa.user.CurrentProgrammeManager", "members/epg.CurrentProviderManager", "members/com.beldetro.android.caa.user.CurrentUserManager", "members/tracking.dcs.DcsManager", "members/com.beldetro.android.caa.config.DebugInterface", "members/com.beldetro.android.caa.home.discover.DiscoverManager", "members/com.beldetro.android.caa.downloads.DownloadsManager", "members/tracking.easytracker.beldetro.EasyTracker", "members/com.beldetro.android.caa.entity.EntityApi", "members/com.beldetro.android.caa.entity.EntityFeedContext", "members/com.beldetro.android.caa.entity.EntityManager", "members/com.beldetro.android.caa.entity.ui.EntityMasterFragmentWithFeed", "members/com.beldetro.android.caa.entity.ui.EntityPostActivity", "members/epg.Epg", "members/epg.EpgProviderRegionManager", "members/com.beldetro.android.caa.notifications.push.ZPushManager", "members/com.beldetro.android.caa.externalnetworks.facebook.FacebookAccountController", "members/com.beldetro.android.caa.externalnetworks.twitter.familymode.FamilyModeManager", "members/com.beldetro.android.caa.home.feed.FeedApi", "members/com.beldetro.android.caa.home.feed.LocallyModifiedFeedContent", "members/com.beldetro.android.caa.home.feed.FeedContentMenu", "members/com.beldetro.android.caa.home.feed.FeedContentModel", "members/com.beldetro.android.caa.home.feed.FeedCustomWidgetController", "members/com.beldetro.android.caa.home.feed.FeedDownloadManager", "members/com.beldetro.android.caa.ui.feed.FeedEmptyViewManager", "members/com.beldetro.android.caa.home.feed.FeedFragment", "members/com.beldetro.android.caa.ui.feed.viewholder.FeedItemActionsViewHolder", "members/com.beldetro.android.caa.home.feed.FeedItemModel", "members/com.beldetro.android.caa.ui.feed.FeedItemRepliesActivity", "members/com.beldetro.android.caa.home.feed.FeedItemRepliesAdapter", "members/com.beldetro.android.caa.ui.posts.filters.FeedMentionsFilter", "members/com.beldetro.android.caa.ui.follow.recommendation.FeedRecommendationWidget$Factory", "members/com.beldetro.android.caa.home.feed.FeedRefreshIndicator", "members/com.beldetro.android.caa.home.feed.FeedRepliesModel", "members/com.beldetro.android.caa.home.feed.FeedUrls", "members/com.beldetro.android.caa.appwidget.FeedWidgetEventListener", "members/com.beldetro.android.caa.appwidget.FeedWidgetService", "members/com.beldetro.android.caa.ui.posts.FloatingFeedButtonsViewHandler", "members/tracking.FlurryManager", "members/com.beldetro.android.caa.ui.follow.FollowAdapter", "members/com.beldetro.android.caa.setup.screen.FollowCelebritiesSetupFragment", "members/com.beldetro.android.caa.ui.follow.FollowFragment", "members/com.beldetro.android.caa.ui.follow.FollowGenresFragment", "members/com.beldetro.android.caa.setup.screen.FollowGenresSetupFragment", "members/com.beldetro.android.caa.follow.FollowManager", "members/com.beldetro.android.caa.ui.follow.FollowMoreActivity", "members/com.beldetro.android.caa.setup.screen.FollowShowsSetupFragment", "members/tracking.easytracker.beldetro.FollowTracker", "members/com.beldetro.android.caa.home.feed.GenresController", "members/com.beldetro.android.caa.externalnetworks.twitter.hts.HTSManager", "members/com.beldetro.android.caa.like.LikeManager", "members/com.beldetro.android.caa.like.LikeUrls", "members/com.beldetro.android.caa.ui.tvrooms.LikesActivity", "members/com.beldetro.android.caa.config.LocalConfigManager", "members/com.beldetro.android.caa.config.locationservice.LocationServiceManager", "members/com.beldetro.android.caa.utils.LoginChecker", "members/com.beldetro.android.caa.home.mytv.MyTvManager", "members/com.beldetro.android.caa.home.mytv.MyTvWeekFragment", "members/com.beldetro.android.caa.ui.profile.wall.MyWallPostActivity", "members/com.beldetro.android.caa.ui.feed.NewsFeedContext", "members/com.beldetro.android.caa.news.NewsManager", "members/com.beldetro.android.caa.notifications.NotificationManager", "members/com.beldetro.android.caa.polls.PollsAPI", "members/com.beldetro.android.caa.polls.PollsManager", "members/com.beldetro.android.caa.ui.posts.PostActivity", "members/com.beldetro.android.caa.ui.profile.ProfileManager", "members/com.beldetro.android.caa.recommendations.RecommendationsManager", "members/com.beldetro.android.caa.reminders.RemindersManager", "members/com.beldetro.android.caa.remotecontrol.RemoteControlManager", "members/com.beldetro.android.caa.user.connector.remoteevents.RemoteEventsManager", "members/com.beldetro.android.caa.remotecontrol.RemoteProgrammeManager", "members/com.beldetro.android.caa.ui.tvrooms.RoomPostActivity", "members/epg.ScheduleItemViewHolder", "members/epg.ScheduleSearchTask", "members/com.beldetro.android.caa.search.SearchApi", "members/search.SearchHttpRequest", "members/com.beldetro.android.caa.search.SearchManager", "members/search.SearchSimilarShowsTask", "members/com.beldetro.android.caa.config.ServerTime", "members/com.beldetro.android.caa.ServiceLifecycle", "members/com.beldetro.android.caa.config.ServiceUrls", "members/com.beldetro.android.caa.setup.SetupStateHolderFragment", "members/tracking.easytracker.beldetro.SetupTracker", "members/com.beldetro.android.caa.utils.SharedPreferencesWrapper", "members/com.beldetro.android.caa.share.ShareHelper", "members/com.beldetro.android.caa.showtime.ShowtimeManager", "members/com.beldetro.android.caa.starwatch.StarwatchManager", "members/com.beldetro.android.caa.stickers.StickersApi", "members/com.beldetro.android.caa.stickers.StickersManager", "members/com.beldetro.android.caa.stickers.ui.StickersPreviewDialogActivity", "members/com.beldetro.android.caa.stickers.ui.StickersViewHolder", "members/com.beldetro.android.caa.stickers.volley.StickersVolleyImageLoader", "members/com.beldetro.android.caa.stickers.volley.StickersVolleyDiskImageCache", "members/tracking.swrve.SwrveManager", "members/com.beldetro.android.caa.taskqueues.TaskQueueManager", "members/com.beldetro.android.caa.notifications.ToastManager", "members/com.beldetro.android.caa.tvrooms.controllers.TvRCurrentRoomManager", "members/com.beldetro.android.caa.ui.feed.TvRoomContext", "members/com.beldetro.android.caa.ui.tvrooms.TvRoomRepliesActivity", "members/com.beldetro.android.caa.tvrooms.controllers.TvRoomsEditorImageManager", "members/com.beldetro.android.caa.tvrooms.controllers.TvRoomsInviteFriendsManager", "members/com.beldetro.android.caa.tvrooms.controllers.TvRoomsUrls", "members/com.beldetro.android.caa.externalnetworks.twitter.posting.TwitterPoster", "members/com.beldetro.android.caa.reminders.update.UpdateChecker", "members/com.beldetro.android.caa.user.connector.user.UserManager", "members/com.beldetro.android.caa.user.connector.user.UserPrivacyManager", "members/com.beldetro.android.caa.ui.profile.wall.UserWallPostActivity", "members/com.beldetro.android.caa.utils.comms.VolleyRequestQueue", "members/com.beldetro.android.caa.ui.profile.wall.WallContext", "members/com.beldetro.android.caa.profile.WallUrls", "members/com.beldetro.android.caa.user.connector.watching.WatchingManager", "members/com.beldetro.android.caa.setup.screen.WelcomeFragment", "members/misc.WhatsNewChecker", "members/com.beldetro.android.caa.account.ZAccountManager", "members/com.beldetro.android.caa.utils.BeldetroURIRouter", "members/com.beldetro.android.caa.utils.BeldetroWebUriRouter", "members/com.beldetro.android.caa.polls.ui.ZeePollView", "members/com.beldetro.android.caa.zstats.ZStatsManager", };
  /**
   * Empty: the module requests no static field injection.
   */
  private static final Class<?>[] STATIC_INJECTIONS = {  };
  /**
   * Empty, matching includes = {}, so bindings needed by this module must come from this module or
   * from others placed in the same graph.
   */
  private static final Class<?>[] INCLUDES = {  };

  public AppModule$$ModuleAdapter() {
    // ModuleAdapter's arguments after the arrays are overrides = false, complete = true and
    // library = false. Complete means the whole graph below this module is expected to resolve;
    // library = false matches the annotation on AppModule.
    super(AppModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, false);
  }

  /**
   * Called with the module instance held by the graph; each adapter gets that same instance, so
   * all provided values come from one AppModule and its single application reference.
   */
  @Override public void getBindings(BindingsGroup map, AppModule module) {
    // Qualified keys take the form "@QualifierClass()/type", so an injection point needs both the
    // @Application annotation and the BeldetroApplication type to match this entry.
    map.contributeProvidesBinding("@com.beldetro.android.caa.AppModule$Application()/com.beldetro.android.caa.BeldetroApplication", new ProvideApplicationProvidesAdapter(module));
     // Same pattern as the line above, but for the ForApplication qualifier and the Context type;
     // an unqualified Context request does not reach this binding.
     map.contributeProvidesBinding("@com.beldetro.android.caa.AppModule$ForApplication()/android.content.Context", new ProvideApplicationContextProvidesAdapter(module));
     map.contributeProvidesBinding("@com.beldetro.android.caa.AppModule$Build_TVC()/java.lang.String", new ProvideBuildConstantTvcProvidesAdapter(module));
     map.contributeProvidesBinding("@com.beldetro.android.caa.AppModule$Build_ZONE()/java.lang.String", new ProvideBuildConstantZoneProvidesAdapter(module));
     // Unqualified keys are just the fully qualified type name, so any plain Bus injection point
     // gets this binding.
     map.contributeProvidesBinding("com.squareup.otto.Bus", new ProvideBusProvidesAdapter(module));
     map.contributeProvidesBinding("com.android.volley.Network", new ProvideNetworkForVolleyProvidesAdapter(module));
     // The adapter class and method name keep the module's spelling "provider" rather than
     // "provide"; renaming the module method requires changing the string passed to the adapter's
     // constructor as well.
     map.contributeProvidesBinding("com.beldetro.android.caa.stickers.volley.StickersVolleyImageLoader", new ProviderStickersVolleyImageLoaderProvidesAdapter(module));
  }

  /**
   * Adapts AppModule.provideApplication to the graph's Binding and javax.inject Provider types; it
   * has no dependencies, so it overrides neither attach nor getDependencies.
   */
  public static final class ProvideApplicationProvidesAdapter extends ProvidesBinding<BeldetroApplication> implements Provider<BeldetroApplication> {
    /**
     * The module instance whose method get() delegates to; fixed at construction.
     */
    private final AppModule module;

    public ProvideApplicationProvidesAdapter(AppModule module) {
      // Arguments are the binding key, a singleton flag (true, matching @Singleton on the module
      // method), the module class name and the provider method name, used when reporting errors.
      super("@com.beldetro.android.caa.AppModule$Application()/com.beldetro.android.caa.BeldetroApplication", true, "com.beldetro.android.caa.AppModule", "provideApplication");
      this.module = module;
      // Not marked as a library binding, in line with library = false on the module.
      setLibrary(false);
    }

    /**
     * Delegates to the module each time the graph asks; the singleton flag is what lets the graph
     * reuse one result.
     */
    @Override public BeldetroApplication get() {
      return module.provideApplication();
    }
  }

  /**
   * Binds the application object under the ForApplication-qualified Context key; the value is the
   * same object the Application-qualified binding returns.
   */
  public static final class ProvideApplicationContextProvidesAdapter extends ProvidesBinding<Context> implements Provider<Context> {
    private final AppModule module;

    public ProvideApplicationContextProvidesAdapter(AppModule module) {
      // Key and method name must match AppModule.provideApplicationContext and its @ForApplication
      // qualifier.
      super("@com.beldetro.android.caa.AppModule$ForApplication()/android.content.Context", true, "com.beldetro.android.caa.AppModule", "provideApplicationContext");
      this.module = module;
      setLibrary(false);
    }

    /**
     * Returns whatever the module's field holds; if the module was built with null, this returns
     * null.
     */
    @Override public Context get() {
      return module.provideApplicationContext();
    }
  }

  /**
   * Supplies the Build_TVC-qualified String; keyed by qualifier, so it does not collide with the
   * Build_ZONE String.
   */
  public static final class ProvideBuildConstantTvcProvidesAdapter extends ProvidesBinding<String> implements Provider<String> {
    private final AppModule module;

    public ProvideBuildConstantTvcProvidesAdapter(AppModule module) {
      super("@com.beldetro.android.caa.AppModule$Build_TVC()/java.lang.String", true, "com.beldetro.android.caa.AppModule", "provideBuildConstantTvc");
      this.module = module;
      setLibrary(false);
    }

    @Override public String get() {
      // Returns the module's fixed literal; no other binding is involved.
      return module.provideBuildConstantTvc();
    }
  }

  /**
   * Supplies the Build_ZONE-qualified String, which the module reads from the Android build
   * configuration.
   */
  public static final class ProvideBuildConstantZoneProvidesAdapter extends ProvidesBinding<String> implements Provider<String> {
    private final AppModule module;

    public ProvideBuildConstantZoneProvidesAdapter(AppModule module) {
      super("@com.beldetro.android.caa.AppModule$Build_ZONE()/java.lang.String", true, "com.beldetro.android.caa.AppModule", "provideBuildConstantZone");
      this.module = module;
      setLibrary(false);
    }

    @Override public String get() {
      // Returns BuildConfig.ZONE through the module.
      return module.provideBuildConstantZone();
    }
  }

  /**
   * Binds the event bus under the plain Bus key; since Bus also appears as a members/ key, the
   * graph can both provide it and inject into it.
   */
  public static final class ProvideBusProvidesAdapter extends ProvidesBinding<Bus> implements Provider<Bus> {
    private final AppModule module;

    public ProvideBusProvidesAdapter(AppModule module) {
      super("com.squareup.otto.Bus", true, "com.beldetro.android.caa.AppModule", "provideBus");
      this.module = module;
      setLibrary(false);
    }

    @Override public Bus get() {
      // Each call builds a new Bus in the module, so sharing one bus across injectees relies on
      // the singleton flag passed to super.
      return module.provideBus();
    }
  }

  /**
   * Binds Volley's Network interface; callers receive the module's concrete network without
   * knowing its class.
   */
  public static final class ProvideNetworkForVolleyProvidesAdapter extends ProvidesBinding<Network> implements Provider<Network> {
    private final AppModule module;

    public ProvideNetworkForVolleyProvidesAdapter(AppModule module) {
      super("com.android.volley.Network", true, "com.beldetro.android.caa.AppModule", "provideNetworkForVolley");
      this.module = module;
      setLibrary(false);
    }

    @Override public Network get() {
      // The network is constructed inside the module method, so a new HTTP stack is made per call;
      // the singleton flag limits this to one.
      return module.provideNetworkForVolley();
    }
  }

  /**
   * The only adapter here with a dependency: the loader needs a StickersVolleyRequestQueue, which
   * the graph must resolve from another binding.
   */
  public static final class ProviderStickersVolleyImageLoaderProvidesAdapter extends ProvidesBinding<StickersVolleyImageLoader> implements Provider<StickersVolleyImageLoader> {
    private final AppModule module;
    /**
     * Null until attach runs; calling get() before the linker has attached this binding throws a
     * NullPointerException.
     */
    private Binding<StickersVolleyRequestQueue> queue;

    public ProviderStickersVolleyImageLoaderProvidesAdapter(AppModule module) {
      super("com.beldetro.android.caa.stickers.volley.StickersVolleyImageLoader", true, "com.beldetro.android.caa.AppModule", "providerStickersVolleyImageLoader");
      this.module = module;
      setLibrary(false);
    }

    @Override public void attach(Linker linker) {
      // Looks up the queue by its unqualified type key; AppModule.class is passed as the
      // requester, and the class loader is used if the binding has to be found by reflection. The
      // unchecked cast relies on the key naming that exact type.
      queue = (Binding<StickersVolleyRequestQueue>) linker.requestBinding("com.beldetro.android.caa.stickers.volley.StickersVolleyRequestQueue", AppModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Reporting the queue as a get() dependency lets the graph validate and link it before this
      // binding is used; leaving it out hides the dependency from graph checks.
      getBindings.add(queue);
    }

    @Override public StickersVolleyImageLoader get() {
      // Resolves the queue through its own binding on each call and hands it to the module, which
      // wraps it with a new disk cache.
      return module.providerStickersVolleyImageLoader(queue.get());
    }
  }
}
