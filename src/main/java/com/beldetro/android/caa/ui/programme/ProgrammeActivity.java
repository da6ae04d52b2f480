/*
 * Runs the detail screen for one TV programme as a pager of info, live and Twitter panels. The
 * static start and create helpers pack identifiers into intent extras. refresh turns those extras
 * into a ProgrammeDetails request and asks the EPG to bind a programme: first by broadcast event
 * id, then by brand, then by episode, with a retry on the next key when a broadcast lookup fails.
 * When onProgrammeLoaded receives the programme, it sets the header and colour, pushes the
 * programme to every panel fragment, starts zeetag polling and asks once for a showtime config.
 * That config's reply can add a background skin, focus a panel and install a sponsor banner. The
 * time reference is server time unless the intent asks for the remote programme being tracked, and
 * the bus registration and network work follow onStart and onStop.
 */
package com.beldetro.android.caa.ui.programme;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppGlobals;
import com.beldetro.android.caa.config.ServerTime;
import com.beldetro.android.caa.config.TimeReference;
import com.beldetro.android.caa.downloads.DownloadsManager;
import com.beldetro.android.caa.entity.EntityManager;
import com.beldetro.android.caa.entity.EntityType;
import com.beldetro.android.caa.entity.json.EntityResponse;
import com.beldetro.android.caa.entity.ui.EntityMasterDetailActivity;
import com.beldetro.android.caa.events.openbox.FocusPanelEvent;
import com.beldetro.android.caa.home.feed.FeedApi;
import com.beldetro.android.caa.home.feed.json.FeedDescriptor;
import com.beldetro.android.caa.recommendations.RecommendationsManager;
import com.beldetro.android.caa.remotecontrol.RemoteProgramme;
import com.beldetro.android.caa.remotecontrol.RemoteProgrammeManager;
import com.beldetro.android.caa.remotecontrol.RemoteProgrammeSource;
import com.beldetro.android.caa.share.ProgrammeShare;
import com.beldetro.android.caa.showtime.ShowtimeManager;
import com.beldetro.android.caa.showtime.model.ShowtimeConfig;
import com.beldetro.android.caa.showtime.model.ShowtimeSkin;
import com.beldetro.android.caa.ui.programme.ads.AdsHandler;
import com.beldetro.android.caa.ui.programme.latestzeetag.LatestZeetagFragment;
import com.beldetro.android.caa.ui.programme.live.ProgrammeLiveFragment;
import com.beldetro.android.caa.ui.programme.show.ProgrammeFragment;
import com.beldetro.android.caa.ui.programme.show.ProgrammeInfoFragment;
import com.beldetro.android.caa.ui.programme.social.SocialPostActivity;
import com.beldetro.android.caa.ui.programme.twitter.ProgrammeTwitterFragment;
import com.beldetro.android.caa.ui.shared.ZeeTitlePagerActivity;
import com.beldetro.android.caa.ui.tvrooms.TvRoomsEditorActivity;
import com.beldetro.android.caa.ui.tvrooms.TvRoomsRoomActivity;
import com.beldetro.android.caa.user.connector.user.CurrentUser;
import com.beldetro.android.caa.utils.DateFormatter;
import com.beldetro.android.caa.utils.TimeUtils;
import com.beldetro.android.caa.utils.collections.Lists;
import com.beldetro.android.caa.zeetags.SpotSynchManager;
import com.beldetro.android.caa.zeetags.ZeetagManager;

import epg.Epg;
import epg.EpgProgramme;

import images.ZeeNetworkImageView;

import java.util.ArrayList;
import java.util.List;

import misc.Utils;

import tracking.easytracker.beldetro.GaLocation;

/**
 * Receives EPG load results, showtime config replies and feed availability callbacks, and acts as
 * the consumer the live panel fragment reads its programme, time reference and managers from.
 */
public class ProgrammeActivity extends ZeeTitlePagerActivity<ProgrammeFragment, ProgrammeActivity.ProgrammePanel> implements Epg.LoadProgrammeListener, ShowtimeManager.LoadShowtimeConfigCallback, ProgrammeLiveFragment.LiveFragmentConsumer, FeedApi.FeedAvailabilityCallback {

    /**
     * Keys for intent extras; refresh and ProgrammeDetails.fromIntent read them each time the
     * activity (re)loads, so every launch path must put the broadcast, brand or episode id under
     * these names.
     */
    public static final String BROADCASTEVENT_ID_KEY = "broadcasteventid";
    public static final String CHANNEL_SERVICE_ID = "serviceid";
    public static final String MASTERBRAND_ID_KEY = "masterbrand";
    public static final String EPISODE_ID_KEY = "episodeid";
    public static final String BRAND_ID_KEY = "brandid";
    public static final String LAUNCHED_FROM_GA = "launchedFromGA";
    /**
     * Only the presence of this extra matters: getTimeReferenceFromIntent checks hasExtra and
     * ignores the stored value.
     */
    public static final String TIMEREFERENCE_KEY = "timeReference";
    public static final String ALLOW_IMAGE_OVERRIDE = "enrichShouldNotOverrideImage";
    public static final String DEFAULT_TAB_TAG_INTENTKEY = "default_tab";
    public static final String SHOW_BOOKING_SHARE_DIALOG = "showBookingShareDialog";
    public static final String WATCH_AFTER_LAUNCH = "watchAfterLaunch";
    public static final String BOOK_AFTER_LAUNCH = "bookAfterLaunch";

    private static final String TAG = ProgrammeActivity.class.getSimpleName();
    private static final boolean DEBUG = false;
    /**
     * Created in onCreate, so its posts run on the main thread where views and fragments may be
     * touched.
     */
    private Handler handler;
    private ZeetagManager zeetagManager;
    private DownloadsManager downloadsManager;
    private AdsHandler bannerAdsHandler;

    /**
     * Identifiers of the programme being asked for; onProgrammeNotFound mutates it to retry with
     * the next kind of key.
     */
    private ProgrammeDetails mRequestedDetails;
    /**
     * Null from the start of each refresh until onProgrammeLoaded runs, which is what
     * isProgrammeInfoLoaded and isProgrammeTrackable test.
     */
    private EpgProgramme programme;

    private String previewCode;
    private String openboxParams;
    private String defaultTab;
    private TimeReference timeReference;

    /**
     * While true, focusPanel(String) does nothing; it starts true when auto focus is disabled
     * globally and becomes true when state is restored, so a recreated screen is not moved away
     * from its panel.
     */
    private boolean mBlockAutoFocusPanel = !AppGlobals.sAutoFocusEnabled;
    /**
     * Cleared in onPause and set again in onPostResume, so it is true only while the activity is
     * fully resumed.
     */
    public boolean allowFragmentsToResume = true;
    /**
     * Keeps the brand entity request to one per activity instance, even though refresh can lead to
     * onProgrammeLoaded running again.
     */
    private boolean hasRequestedEntity;
    /**
     * Once the programme's own accent colour is applied, the feed colour from the brand entity is
     * no longer used, so the programme colour wins whichever reply arrives first.
     */
    private boolean mColourHasBeenSet = false;
    private ProgrammeLiveFragment liveFrag;
    private ProgrammeInfoFragment infoFrag;

    private TextView errorMsg;
    private View loadingView;

    /**
     * Limits the showtime config request to one per activity instance.
     */
    private boolean hasRequestedShowtime;

    private LatestZeetagFragment latestZeetagFragment;
    /**
     * Set at the very start of onDestroy so that an EPG reply arriving afterwards is dropped by
     * onProgrammeLoaded.
     */
    public boolean isBeingDestroyed;
    private ZeeNetworkImageView showtimeSkinBg;
    /**
     * Set by onRestart and not reset in this class; exposed to fragments through isRestarting().
     */
    private boolean isRestarting;
    /**
     * The ?ref= query is appended only to the first tracked page view of this instance.
     */
    private boolean mHasTrackedRef;
    private String launchedFromGA;
    private int mColumnCount;

    /**
     * Descriptor of the panel last sent to analytics, compared by reference to skip repeats;
     * cleared in onPause so the next resume tracks again.
     */
    private FragmentPageDescriptor mLastPaneltracked;
    /**
     * Read from the intent on every refresh; hasShownBookingShareDialog ensures the share screen
     * is opened at most once per instance.
     */
    private boolean mShowBookingShareDialog;
    private boolean hasShownBookingShareDialog;
    private FeedApi mFeedManager;

    /**
     * Launches with no booking share dialog, via the four-argument createIntent.
     */
    public static void startForProgramme(final Context context, final String broadcastEventId, final ShowPageOrigin launchedFromGa) {
        final Intent intent = createIntent(context, broadcastEventId, launchedFromGa);
        context.startActivity(intent);
    }

    /**
     * Adds a brand id beside the broadcast event id; if the broadcast lookup fails,
     * onProgrammeNotFound clears that id and requestProgramDetails falls back to a best match from
     * this brand.
     */
    public static void startForProgrammeFailSafe(final Context context, final String broadcastEventId, String brandId, final ShowPageOrigin launchedFromGa) {
        final Intent intent = createIntent(context, broadcastEventId, launchedFromGa);
        intent.putExtra(BRAND_ID_KEY, brandId);
        context.startActivity(intent);
    }

    public static Intent createIntent(final Context context, final String broadcastEventId, final ShowPageOrigin launchedFromGa) {
        return createIntent(context, broadcastEventId, launchedFromGa, false);
    }

    /**
     * Accepts any IRef so callers outside this class can pass their own origin; only its label is
     * stored, and it later becomes the ref parameter in trackPageView.
     */
    public static Intent createIntent(final Context context, final String broadcastEventId, final TvRoomsRoomActivity.IRef launchedFromGa, boolean showBookingShareDialog ) {
        final Intent intent = new Intent(context, ProgrammeActivity.class);
        intent.putExtra(BROADCASTEVENT_ID_KEY, broadcastEventId);
        intent.putExtra(LAUNCHED_FROM_GA, launchedFromGa.getLabel());
        intent.putExtra(SHOW_BOOKING_SHARE_DIALOG, showBookingShareDialog);
        return intent;
    }

    /**
     * Same identifiers as createIntent, plus a watch-after-launch flag and no booking share flag.
     */
    public static Intent createWatchingIntent(final Context context, final String broadcastEventId, final TvRoomsRoomActivity.IRef launchedFromGa) {
        final Intent intent = new Intent(context, ProgrammeActivity.class);
        intent.putExtra(BROADCASTEVENT_ID_KEY, broadcastEventId);
        intent.putExtra(LAUNCHED_FROM_GA, launchedFromGa.getLabel());
        intent.putExtra(WATCH_AFTER_LAUNCH, true);
        return intent;
    }

    /**
     * Same identifiers as createIntent, plus a book-after-launch flag.
     */
    public static Intent createBookingIntent(final Context context, final String broadcastEventId, final TvRoomsRoomActivity.IRef launchedFromGa) {
        final Intent intent = new Intent(context, ProgrammeActivity.class);
        intent.putExtra(BROADCASTEVENT_ID_KEY, broadcastEventId);
        intent.putExtra(LAUNCHED_FROM_GA, launchedFromGa.getLabel());
        intent.putExtra(BOOK_AFTER_LAUNCH, true);
        return intent;
    }

    /**
     * EPG launches always record FULL_GUIDE as the origin and pass false for the image override
     * flag.
     */
    public static void startForProgrammeFromEPG(final Context context, final int broadcastEventId, final String channelServiceId) {
        startForProgramme(context, broadcastEventId, channelServiceId, ShowPageOrigin.FULL_GUIDE, false);
    }

    /**
     * The int id is stored as a String because ProgrammeDetails reads it with getStringExtra,
     * which returns null for an extra of another type.
     */
    public static void startForProgramme(final Context context, final int broadcastEventId, final String channelServiceId, final ShowPageOrigin launchedFromGa, final boolean overrideImage) {
        final Intent intent = new Intent(context, ProgrammeActivity.class);
        intent.putExtra(BROADCASTEVENT_ID_KEY, Integer.toString(broadcastEventId));
        intent.putExtra(CHANNEL_SERVICE_ID, channelServiceId);
        intent.putExtra(LAUNCHED_FROM_GA, launchedFromGa.getLabel());
        intent.putExtra(ALLOW_IMAGE_OVERRIDE, overrideImage);
        context.startActivity(intent);
    }

    /**
     * Extras are added only for values the remote programme has; an episode id of 0 counts as
     * absent. The time reference flag makes the activity time itself against the remote programme
     * manager's current programme.
     */
    public static void startForProgramme(final Context context, final RemoteProgramme programme, final ShowPageOrigin launchedFromGa) {
        final Intent intent = new Intent(context, ProgrammeActivity.class);
        if(programme.getBroadcastEventId() != null) {
            intent.putExtra(BROADCASTEVENT_ID_KEY, programme.getBroadcastEventId());
        }
        if(programme.getEpisodeId() != 0) {
            intent.putExtra(EPISODE_ID_KEY, Integer.toString(programme.getEpisodeId()));
        }
        if (programme.getChannel() != null) {
            intent.putExtra(CHANNEL_SERVICE_ID, programme.getChannel().getServiceId());
        }
        intent.putExtra(TIMEREFERENCE_KEY, true);
        intent.putExtra(LAUNCHED_FROM_GA, launchedFromGa.getLabel());
        context.startActivity(intent);
        // The remote programme manager gets this programme one second later on the main looper,
        // independent of the activity's lifecycle; until then getTimeReferenceFromIntent sees the
        // previous current programme or, if none, falls back to server time.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                BeldetroApplication.get(RemoteProgrammeManager.class).setCurrentProgramme(programme);

            }
        }, 1000);

    }

    /**
     * With only a brand id in the intent, requestProgramDetails binds by best match from the
     * brand.
     */
    public static void startForBrand(final Context context, final String brandId, final ShowPageOrigin launchedFromGa) {
        final Intent intent = new Intent(context, ProgrammeActivity.class);
        intent.putExtra(BRAND_ID_KEY, brandId);
        intent.putExtra(LAUNCHED_FROM_GA, launchedFromGa.getLabel());
        context.startActivity(intent);
    }

    /**
     * getManagers runs before super.onCreate, and getViews before initLatestZeetagFragment,
     * because the latter registers the fragment on zeetagManager's ad manager and adds a pager
     * listener.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        getManagers();
        super.onCreate(savedInstanceState);

        handler = new Handler();

        // A non-null bundle means the activity is being recreated, which blocks automatic panel
        // focus for this instance.
        restoreInstanceState(savedInstanceState);

        // A placeholder until refresh picks the real reference from the intent.
        timeReference = ServerTime.getInstance(); //Initially assume server time

        // The same column count also decides page widths in getPageWidths and is used by the
        // analytics page listener.
        mColumnCount = getResources().getInteger(R.integer.displayed_columns);



        getViews();

        initLatestZeetagFragment();

        // Read only here, so a later onNewIntent keeps the original launch origin for the ref
        // parameter.
        launchedFromGA = getIntent().getStringExtra(LAUNCHED_FROM_GA);

        addOnPageChangeListener(mPageChangeListenerForAnalytics);
    }

    @Override
    protected boolean hasItsActionBarColor() {
        return true;
    }

    /**
     * setIntent must come before refresh, which reads every extra through getIntent(); otherwise
     * the old programme would be loaded again.
     */
    @Override
    public void onNewIntent(final Intent intent) {
        setIntent(intent);
        super.onNewIntent(intent);

        refresh();
    }

    /**
     * A programme already loaded when the activity comes back from the stopped state is not
     * fetched again; only an unloaded or partly loaded one triggers refresh.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!isProgrammeInfoLoaded()) {
            refresh();
        }
        mBus.register(this);
    }

    /**
     * Resumes zeetag polling that onStop halted through stopNetwork; polling starts only if the
     * programme is fully loaded and not already being polled.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        isRestarting = true;

        startZeetagPollingIfNecessary();

    }

    /**
     * Because mLastPaneltracked was cleared in onPause, this tracks the current panel once on
     * every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();

        trackPageView();
        bannerAdsHandler.onResume();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        allowFragmentsToResume = true;

    }

    @Override
    protected void onPause() {
        super.onPause();
        mFeedManager.onPause();
        allowFragmentsToResume = false;
        mLastPaneltracked = null;
        bannerAdsHandler.onPause();
    }

    private void restoreInstanceState(final Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mBlockAutoFocusPanel = true;
        }
    }

    /**
     * If this screen was timed against the remote programme currently being tracked, leaving it
     * clears that programme from the manager before the normal back handling.
     */
    @Override
    public void onBackPressed() {
        RemoteProgramme currentlyTrackingProgramme = remoteProgrammeManager.getCurrentProgramme();
        if (timeReference != null && currentlyTrackingProgramme != null && (timeReference.equals(currentlyTrackingProgramme))) {
            remoteProgrammeManager.setCurrentProgramme(null);
        }

        super.onBackPressed();
    }

    /**
     * Pairs with onStart: stops zeetag polling and downloads, then stops bus events, so
     * FocusPanelEvent arrives only while started.
     */
    @Override
    protected void onStop() {
        super.onStop();
        stopNetwork();
        mBus.unregister(this);
    }

    /**
     * The flag is raised before anything else so late callbacks are ignored; the managers are
     * nulled after disposal, which startZeetagPollingIfNecessary checks for.
     */
    @Override
    protected void onDestroy() {
        isBeingDestroyed = true;

        super.onDestroy();
        zeetagManager.destroy();
        zeetagManager = null;
        downloadsManager.dispose();
        downloadsManager = null;

        // Releases this activity as the EPG listener.
        epg.unbindProgramme(this);

    }

    /**
     * Bus events carry a tab tag and go through the same blocking check as other tag-based focus
     * requests.
     */
    @Subscribe
    public void onEvent(FocusPanelEvent e) {
        focusPanel(e.getTab());
    }


    /**
     * Up navigation leads to the brand entity screen; before a programme loads it uses the
     * requested brand id with no name or image, so a broadcast-only launch yields a null brand id
     * here.
     */
    @Override
    public Intent getParentActivityIntent() {

        String brandId = programme != null ? programme.getBrandId() : mRequestedDetails.brandId;
        String name = programme != null ? programme.getBrandTitle() : null;
        String imageUrl = programme != null ? programme.getImageTemplate() : null;

        return new EntityMasterDetailActivity.IntentBuilder(this, EntityType.BRAND, brandId, GaLocation.SHOW)
                .setName(name)
                .setImageUrl(imageUrl)
                .getIntent();
    }

    /**
     * The feed API is shared from the application, while the zeetag and downloads managers and the
     * ads handler belong to this activity and are torn down with it.
     */
    private void getManagers() {
        zeetagManager = new ZeetagManager();
        downloadsManager = new DownloadsManager();
        bannerAdsHandler = new AdsHandler(this);
        mFeedManager = BeldetroApplication.get(FeedApi.class);
    }

    /**
     * The error text is set once here; resetViews hides it at the start of every load.
     */
    private void getViews() {

        setContentView(R.layout.programme_activity);

        loadingView = findViewById(R.id.loading_spinner);
        errorMsg = (TextView)findViewById(R.id.generic_msg);
        errorMsg.setText(R.string.programme_error);
        showtimeSkinBg = (ZeeNetworkImageView)findViewById(R.id.showtime_skin_bg);
    }

    private void stopNetwork() {
        zeetagManager.stopPolling();
        downloadsManager.stop();
    }
    @Override
    public boolean isRestarting() {
        return isRestarting;
    }

    @Override
    public LatestZeetagFragment getLatestZeetagFragment() {
        return latestZeetagFragment;
    }

    @Override
    public EpgProgramme getProgramme() {
        return programme;
    }

    @Override
    public TimeReference getTimeReference() {
        return timeReference;
    }

    @Override
    public ZeetagManager getZeetagManager() {
        return zeetagManager;
    }

    public DownloadsManager getDownloadsManager() {
        return downloadsManager;
    }

    /**
     * Panel order must match ProgrammePanel ordinals, since getFragmentTag and focusPanel(int) use
     * the ordinal as the page position.
     */
    @Override
    protected List<FragmentPageDescriptor> createPanels() {
        List<FragmentPageDescriptor> panels = Lists.newArrayList();

        panels.add(createPanel(ProgrammePanel.INFO));
        panels.add(createPanel(ProgrammePanel.LIVE));
        panels.add(createPanel(ProgrammePanel.TWITTER));

        return panels;
    }

    /**
     * Fraction of the screen width one page takes: 3 columns give 0.35 per page, 2 give 0.4, any
     * other count shows one full-width page.
     */
    @Override
    protected float getPageWidths() {
        int columnCount = getResources().getInteger(R.integer.displayed_columns);

        return columnCount == 3 ? 0.35f : columnCount == 2 ? 0.4f : 1f;
    }

    /**
     * Wraps the panel's fragment with its label and tracking name; all three enum values produce a
     * fragment, so the null branch applies only to an unhandled value.
     */
    private FragmentPageDescriptor createPanel(ProgrammePanel panel) {
        ProgrammeFragment fragment = null;
        switch (panel) {
            case INFO:
                fragment = createInfoFragment();
                break;
            case LIVE:
                fragment = createLiveFragment();
                break;
            case TWITTER:
                fragment = createTwitterFragment();
                break;
        }
        return fragment == null ? null : new FragmentPageDescriptor(
                panel,
                getResources().getString(panel.getLabelResId()),
                fragment,
                panel.mTrackingName);
    }

    /**
     * Tags are keyed by position, which equals the panel ordinal.
     */
    String getFragmentTag(ProgrammePanel panel) {
        return getFragmentTag(panel.ordinal());
    }

    /**
     * A fragment the FragmentManager already holds, for example after recreation, is reused so no
     * duplicate is added; the field is kept for forwarding feed availability.
     */
    private ProgrammeFragment createInfoFragment() {
        FragmentManager fm = getSupportFragmentManager();
        ProgrammeInfoFragment fragment = ((ProgrammeInfoFragment) fm.findFragmentByTag(getFragmentTag(ProgrammePanel.INFO)));
        if(fragment == null) {
            fragment = new ProgrammeInfoFragment();
        }
        infoFrag = fragment;
        return fragment;
    }

    /**
     * Consumer and mode are set on both new and reused fragments, because a reused instance also
     * needs this activity as its consumer.
     */
    private ProgrammeFragment createLiveFragment() {
        FragmentManager fm = getSupportFragmentManager();
        ProgrammeLiveFragment fragment = ((ProgrammeLiveFragment) fm.findFragmentByTag(getFragmentTag(ProgrammePanel.LIVE)));
        if(fragment == null) {
            fragment = new ProgrammeLiveFragment();
        }
        fragment.setConsumer(this);
        fragment.setMode(ProgrammeLiveFragment.ShowtimeMode.ALL);
        liveFrag = fragment;
        return fragment;
    }

    /**
     * Reuses an existing Twitter fragment in the same way; no reference to it is kept.
     */
    private ProgrammeFragment createTwitterFragment() {
        FragmentManager fm = getSupportFragmentManager();
        ProgrammeTwitterFragment fragment = ((ProgrammeTwitterFragment) fm.findFragmentByTag(getFragmentTag(ProgrammePanel.TWITTER)));
        if(fragment == null) {
            fragment = new ProgrammeTwitterFragment();
        }
        return fragment;
    }

    /**
     * The fragment comes from the layout and may be missing, in which case nothing is set up. It
     * shows ads only, starts hidden without animation, and after each page change is shown or
     * hidden with animation by shouldShowLatestZeetag.
     */
    private void initLatestZeetagFragment() {
        latestZeetagFragment = (LatestZeetagFragment)
                getSupportFragmentManager().findFragmentById(R.id.programme_latest_zeetags_fragment);

        if (latestZeetagFragment != null) {
            latestZeetagFragment.setForAdsOnly(true);
            latestZeetagFragment.hide(false);
            zeetagManager.getSyncAdsManager().addListener(latestZeetagFragment);
            addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int page) {
                    if (shouldShowLatestZeetag()) {
                        latestZeetagFragment.setEnabled(true);
                        showLatestZeetagFragment(true, true);
                    } else {
                        latestZeetagFragment.setEnabled(false);
                        showLatestZeetagFragment(false, true);
                    }
                }
            });
        }
    }

    /**
     * Does nothing when the layout has no latest zeetag fragment.
     */
    private void showLatestZeetagFragment(boolean show, boolean animate) {
        if (latestZeetagFragment != null) {
            if (show) {
                latestZeetagFragment.show(animate);
            } else {
                latestZeetagFragment.hide(animate);
            }
        }
    }

    /**
     * Chooses exactly one lookup: broadcast event id first, then brand id, then episode id; for
     * example an intent with both broadcast and brand ids binds by broadcast, and only after a
     * not-found reply by brand.
     */
    private void requestProgramDetails() {

        if(mRequestedDetails.broadcastEventId != null) {
            epg.bindProgramme(mRequestedDetails.broadcastEventId, mRequestedDetails.masterBrandId, mRequestedDetails.channelServiceId, this, true);
        } else if(mRequestedDetails.brandId != null) {
            epg.bindProgrammeByBestMatchFromBrand(mRequestedDetails.brandId, this, true);
        } else
            epg.bindProgrammeByEpisodeId(mRequestedDetails.episodeId, mRequestedDetails.masterBrandId, this, true);
    }


    /**
     * Clears the programme first so isProgrammeInfoLoaded is false until the new reply, then
     * re-reads every intent extra that drives loading, focus and the share dialog.
     */
    private void refresh() {
        programme = null;
        previewCode = getIntent().getStringExtra("previewcode");
        openboxParams = getIntent().getStringExtra("openboxparams");
        defaultTab = getIntent().getStringExtra(DEFAULT_TAB_TAG_INTENTKEY);
        mShowBookingShareDialog = getIntent().getBooleanExtra(SHOW_BOOKING_SHARE_DIALOG, false);

        resetViews();

        // Must run before the request so the time reference is ready when the programme arrives.
        getTimeReferenceFromIntent();

        mRequestedDetails = ProgrammeDetails.fromIntent(getIntent());
        requestProgramDetails();
        // Set after the request is sent, so the preview code applies from the next polling start.
        zeetagManager.setPreviewCode(previewCode);
    }

    private void resetViews() {
        errorMsg.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        actionBar.setTitle(R.string.loading);
    }

    /**
     * Uses the tracked remote programme only when the intent carries the time reference flag and
     * the manager has a programme; every other case uses server time.
     */
    private void getTimeReferenceFromIntent() {
        if(getIntent().hasExtra(TIMEREFERENCE_KEY)) {
            timeReference = remoteProgrammeManager.getCurrentProgramme();
            if (timeReference == null) {
                timeReference = ServerTime.getInstance();
            }
        } else {
            timeReference = ServerTime.getInstance();
        }
    }

    /**
     * Called by the EPG with the bound programme; it drives every step that needs programme data,
     * and several steps are guarded by flags so they happen once per instance even if loading
     * repeats.
     */
    @Override
    public void onProgrammeLoaded(EpgProgramme programme) {
        if(isBeingDestroyed) return;

        this.programme = programme;
        loadingView.setVisibility(View.GONE);

        if (programme != null && programme.hasAccentColor()) {
            setActionBarColor(programme.getAccentColor(), true);
            mColourHasBeenSet = true;
        }

        // The recommendations event is posted on every load of a branded programme; the brand
        // entity fetch happens only once, and its feed id is forwarded to the info panel.
        if(programme.hasBrand()) {
            BeldetroApplication.get(RecommendationsManager.class).postZeeingEvent(programme);
            if (!hasRequestedEntity) {

                final EntityManager entityManager = BeldetroApplication.get(EntityManager.class);
                if (entityManager != null) {
                    entityManager.getEntity(programme.getBrandId(), EntityType.BRAND, new EntityManager.Callback<EntityResponse>() {
                        @Override
                        public void onDataLoaded(EntityResponse response) {
                            if(response.hasFeed()) {
                                onFeedAvailable(response.getFeedId());
                                if (!mColourHasBeenSet) {
                                    FeedDescriptor feedItem = response.getFeed();
                                    if (feedItem != null && feedItem.hasAccentColor()) {
                                        setActionBarColor(feedItem.getAccentColor(), true);
                                        mColourHasBeenSet = true;
                                    }
                                }
                            }
                        }

                        // A failed entity load is ignored, leaving the colour and feed as they
                        // are.
                        @Override
                        public void onDataError() {
                        }
                    });
                }
                hasRequestedEntity = true;
            }
        }



        // Passes a margin of 900000 ms (15 × 60 × 1000, fifteen minutes) to the on-now check
        // against the chosen time reference before selecting the programme.
        if(TimeUtils.isProgrammeOnNow(programme, timeReference, 15L * 60L * 1000L)) {
            mCurrentProgrammeManager.onProgrammeSelected(programme);
        }

        String title = programme.getTitle();
        int year = programme.getYearOfMovie();
        // Appends the movie year in parentheses when positive; a year of 0 or less leaves the
        // title unchanged.
        if (year > 0) {
            title = title + " (" + programme.getYearOfMovie() + ")";
        }

        long startTime = programme.getStartTime();
        long endTime = programme.getEndTime();
        // Subtitle detail grows with distance: a programme starting today shows only its duration,
        // one inside the seven-day guide shows day and times, anything else shows the full date.
        if(TimeUtils.isStartingToday(programme)) {
            setTextHeaderWithSubTitle(title, DateFormatter.getFormattedDuration(startTime, endTime));
        } else if(Epg.isIn7DayEPG(startTime, endTime)) {
            setTextHeaderWithSubTitle(title, DateFormatter.getFormattedDayAndStartTimeAndEndTime(startTime, endTime));
        } else {
            setTextHeaderWithSubTitle(title, DateFormatter.getFormattedFullDate(startTime, endTime));
        }

        setShareListener(new ProgrammeShare(programme, GaLocation.SHOW));

        // The requested default tab is used once and then cleared, so a later load and the
        // showtime focus are not overridden by it.
        if(defaultTab != null) {
            focusPanel(defaultTab);
            defaultTab = null;
        }

        downloadsManager.fetch(programme);
        updateFragments(programme);

        startZeetagPollingIfNecessary();

        // The showtime request carries the openbox parameters and preview code read by refresh.
        if (!hasRequestedShowtime) {
            ShowtimeManager showtimeManager = BeldetroApplication.get(ShowtimeManager.class);
            showtimeManager.load(programme, this, getOpenboxParams(), getPreviewCode());
            hasRequestedShowtime = true;
        }

        // This on-now check uses no margin and changes the channel only when auto channel change
        // is enabled.
        if (TimeUtils.isProgrammeOnNow(programme) && remoteControlManager.isAutoChangeChannelsEnabled()) {
            remoteControlManager.changeChannel(programme.getChannel(), false);
        }

        mCurrentProgrammeManager.setCurrentProgramme(programme);
        trackPageView();

        // Opens the booking share screen once, on the first load whose intent asked for it.
        if( mShowBookingShareDialog && !hasShownBookingShareDialog) {
            String mBroadcastEventId = programme.getBroadcastEventId();
            SocialPostActivity.startForBookingShare(this, mBroadcastEventId, false);
            hasShownBookingShareDialog = true;
        }

    }

    /**
     * Gives every panel the new programme and registers each panel that handles ad lifecycle with
     * the ad sync manager.
     */
    private void updateFragments(final EpgProgramme programme) {
        for(int i = 0; i < getPanelCount(); i++) {
            ProgrammeFragment fragment = getPanelFragmentAtPosition(i);
            fragment.onProgrammeUpdated(programme);
            if (fragment instanceof SpotSynchManager.AdLifeCycleListener) {
                zeetagManager.getSyncAdsManager().addListener((SpotSynchManager.AdLifeCycleListener) fragment);
            }
        }
    }



    /**
     * Falls back through the lookup keys: with a broadcast id it retries without it, so brand or
     * episode lookup follows; once none is left it toasts the user's first name, if a user exists,
     * and finishes 600 ms later.
     */
    @Override
    public void onProgrammeNotFound() {
        if(mRequestedDetails.broadcastEventId != null) {
            // retry without the broadcast event id
            mRequestedDetails.broadcastEventId = null;
            requestProgramDetails();
        } else {
            CurrentUser currentUser = currentUserManager.getCurrentUser();
            if (currentUser != null) {
                toastManager.showCannotLoadProgramme(currentUser.getFirstName());
            }

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 600);
        }
    }

    /**
     * Ignores a null config. The programme zone is sent to panels only when it has a URL, while
     * the skin, focus and banner parts are each applied on their own when present.
     */
    @Override
    public void onGotShowtimeConfig(final String broadcastEventId, final ShowtimeConfig config) {
        if(config == null) {
            return;
        }

        if(config.getProgrammeZone() != null && config.getProgrammeZone().getUrl() != null) {
            for(int i = 0; i < getPanelCount(); i++) {
                getPanelFragmentAtPosition(i).onGotShowtimeConfig(broadcastEventId, config);
            }
        }

        if(showtimeSkinBg != null) {
            ShowtimeSkin skin = config.getSkin();
            if(skin != null) {
                String bgUrl = skin.getBackgroundImage();
                if(bgUrl != null) {
                    showtimeSkinBg.setImageUrl(bgUrl);
                }
            }
        }

        final String focus = config.getFocus();
        // Config focus applies only when no default tab was requested and the value is one of the
        // three known tags, and it is posted to run after the current message.
        if(defaultTab == null && !TextUtils.isEmpty(focus) && ("live".equals(focus) || "info".equals(focus) || "social".equals(focus))) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    focusPanel(focus);
                }
            });
        }



        // The banner needs both a URL and a wrapper view in the layout; the spacer is passed in
        // case the layout has one.
        String bannerUrl = config.getSponsorBannerUrl();
        if(bannerUrl != null) {
            FrameLayout bannerAdsWrapper = (FrameLayout) findViewById(R.id.sponsorship_banner_wrapper);

            if(bannerAdsWrapper != null) {
                View bannerSpacer = findViewById(R.id.programme_margin_top_spacer);
                bannerAdsHandler.init(programme, bannerUrl, bannerAdsWrapper, bannerSpacer);
            }

        }
    }

    /**
     * Maps only "info" and "live" to panel positions; any other tag, or any tag while focus is
     * blocked, leaves the pager where it is.
     */
    public void focusPanel(final String tag) {
        if(!mBlockAutoFocusPanel) {
            if(tag.equals("info")) {
                focusPanel(ProgrammePanel.INFO.ordinal());
            } else if(tag.equals("live")) {
                focusPanel(ProgrammePanel.LIVE.ordinal());
            }
        }
    }

    /**
     * Ignores a remote change that reports exactly one programme with this screen's broadcast
     * event id; any other change goes to the superclass.
     */
    @Override
    public void onRemoteProgrammeChanged(final RemoteProgrammeSource source) {
        if(source != null) {
            ArrayList<RemoteProgramme> p = source.getCurrentProgrammes();
            if(programme != null && p != null && p.size() == 1 && p.get(0).getBroadcastEventId() != null && p.get(0).getBroadcastEventId().equals(programme.getBroadcastEventId())) return;
        }
        super.onRemoteProgrammeChanged(source);
    }

    @Override
    public String getPreviewCode() {
        return previewCode;
    }

    @Override
    public String getOpenboxParams() { return openboxParams; }

    /**
     * Launch origins; each label becomes the ref query parameter of the first tracked page view.
     */
    public enum ShowPageOrigin implements TvRoomsRoomActivity.IRef {

        TV_ROOM("tvroom"),
        FEED_SCHEDULE("feed-schedule"),
        FULL_GUIDE("guide-full"),
        ACTIVITY("activity"),
        BRAND("brand"),
        ME_ACTIVITY("me-activity"),
        ME_BOOKINGS("me-bookings"),
        FRIENDS_BOOKINGS("friends-bookings"),
        TV_PICKS("tvpicks"),
        MY_TV_HEADER("mytv-header"),
        MY_GUIDE("guide-my"),
        NOTIFICATIONS("notifications"),
        FEED("feed"),
        UNKNOWN("unknown");

        private String label;

        ShowPageOrigin(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }

        @Override
        public String getLabel() {
            return label;
        }
    }

    /**
     * Ordinals are page positions. A null tracking name, as for INFO, makes trackPageView drop the
     * sub-page segment from the path.
     */
    enum ProgrammePanel implements ZeeTitlePagerActivity.LabelledEnum {

        INFO(R.string.tab_programme_info, null),
        LIVE(R.string.tab_programme_live, "live"),
        TWITTER(R.string.tab_programme_twitter, "twitter");

        private final int mLabelResId;
        String mTrackingName; // null tracking name is permitted

        ProgrammePanel(int labelResId, String trackingName) {
            mTrackingName = trackingName;
            mLabelResId = labelResId;
        }

        @Override
        public int getLabelResId() {
            return mLabelResId;
        }
    }

    /**
     * True only when the current panel supports the latest zeetag strip and, when several panels
     * share the screen and a panel exists to the right, that one does too; for example with two
     * columns on INFO, LIVE is checked as well.
     */
    public boolean shouldShowLatestZeetag() {
        FragmentPageDescriptor fragmentDesc = getCurrentPanel();
        if (fragmentDesc != null) {
            if ((fragmentDesc.getFragment()).supportsLatestZeetagFragment()) {
                if (mPageWidths < 1 && getCurrentItem() < (getPanelCount() - 1)) { // check right hand panel too if we are showing two or three panels at once
                    ProgrammeFragment nextPage = getPanelFragmentAtPosition(getCurrentItem() + 1);
                    return nextPage.supportsLatestZeetagFragment();
                } else {
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * Page views are sent only once a broadcast event id is known, since it forms part of the
     * tracked path.
     */
    private boolean isProgrammeTrackable() {
        return programme != null && programme.getBroadcastEventId() != null;
    }



    /**
     * Every page selection requests tracking; trackPageView itself skips a panel already tracked.
     */
    private final ViewPager.OnPageChangeListener mPageChangeListenerForAnalytics = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageSelected(int i) {
            if(mColumnCount > 1 && i > getPanelCount() - mColumnCount) {
                i = getPanelCount() - mColumnCount;
            }

            trackPageView();
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    /**
     * Reads brand id and title from the loaded programme, so it relies on onProgrammeLoaded having
     * run.
     */
    public void onCreateTvRoomButtonClicked(View v) {
        TvRoomsEditorActivity.start(this, programme.getBrandId(), programme.getBrandTitle());
    }

    /**
     * Both pause and resume of the remote source refresh the live panel after the superclass
     * handling.
     */
    @Override
    public void onRemotePaused(RemoteProgrammeSource source) {
        super.onRemotePaused(source);
        updateLiveFragment();
    }

    @Override
    public void onRemoteResumed(RemoteProgrammeSource source) {
        super.onRemoteResumed(source);
        updateLiveFragment();
    }

    /**
     * Builds the path from a template: broadcast id "123" on the LIVE panel gives /show/123/<slug
     * of title>/live, while INFO drops the last segment to /show/123/<slug of title>; the first
     * view also gets ?ref= with the origin label, or "unknown" if none was given.
     */
    public void trackPageView() {
        if (getCurrentPanel() == mLastPaneltracked) {
            return;
        }
        if (isProgrammeTrackable()) {
            String page = "/show/:beid/:show_name/:sub_page";
            String subPage = getCurrentPanel().getTrackingName();


            page = page.replace(":beid", programme.getBroadcastEventId());
            page = page.replace(":show_name", Utils.slugifyText(programme.getTitle()));
            if (TextUtils.isEmpty(subPage)) {
                page = page.replace("/:sub_page", "");
            } else {
                page = page.replace(":sub_page", subPage);
            }

            if (!mHasTrackedRef) {
                if(TextUtils.isEmpty(launchedFromGA)) {
                    launchedFromGA = ShowPageOrigin.UNKNOWN.getLabel();
                }
                page += "?ref=" + launchedFromGA;
                this.mHasTrackedRef = true;
            }

            mEasyTracker.trackPageView(page);
            mLastPaneltracked = getCurrentPanel();
        }
    }

    /**
     * Starts polling only for a fully loaded programme that is not already being polled, and only
     * while the manager still exists after onDestroy.
     */
    private void startZeetagPollingIfNecessary() {
        if(isProgrammeInfoLoaded() && zeetagManager != null && !zeetagManager.isAlreadyPollingForThisBroadcast(programme.getBroadcastEventId())) {
            zeetagManager.startPolling(programme.getBroadcastEventId(), programme.getChannel().getServiceId(), timeReference, programme.getStartTime());
        }
    }

    /**
     * Requires a broadcast event id and a channel with a service id, the values
     * startZeetagPollingIfNecessary passes on.
     */
    private boolean isProgrammeInfoLoaded() {
        return programme != null && programme.getBroadcastEventId() != null && programme.getChannel() != null && programme.getChannel().getServiceId() != null;
    }

    /**
     * Posted so the update runs on the main thread after the current message, with whatever
     * programme is set at that moment.
     */
    private void updateLiveFragment() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ProgrammeLiveFragment liveFrag = getLiveFragment();
                if(liveFrag != null) {
                    liveFrag.onProgrammeUpdated(programme);
                }
            }
        });
    }

    private ProgrammeLiveFragment getLiveFragment() {
        return liveFrag != null ? liveFrag : null;
    }

    /**
     * Mutable holder for the lookup keys; extras missing from the intent stay null, which decides
     * the branch requestProgramDetails takes.
     */
    private static class ProgrammeDetails {

        String broadcastEventId, channelServiceId, masterBrandId, episodeId, brandId;

        static ProgrammeDetails fromIntent(Intent intent) {
            ProgrammeDetails details = new ProgrammeDetails();
            details.broadcastEventId = intent.getStringExtra(BROADCASTEVENT_ID_KEY);
            details.channelServiceId = intent.getStringExtra(CHANNEL_SERVICE_ID);
            details.masterBrandId = intent.getStringExtra(MASTERBRAND_ID_KEY);
            details.episodeId = intent.getStringExtra(EPISODE_ID_KEY);
            details.brandId = intent.getStringExtra(BRAND_ID_KEY);
            return details;
        }

    }


    /**
     * Forwards the feed id to the info panel kept by createInfoFragment.
     */
    @Override
    public void onFeedAvailable(String feedId) {
        infoFrag.onFeedAvailable(feedId);
    }

    @Override
    public void onFeedUnavailable() {

    }
}
