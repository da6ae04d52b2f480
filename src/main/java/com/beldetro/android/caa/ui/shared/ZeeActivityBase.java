/*
 * Abstract base activity that gets app-wide services in its constructor, wraps every screen's
 * layout in a shared root container with a drawer layout and alerts view, and manages the action
 * bar's color, title and drawer state. onCreate builds the container and reads intent extras
 * (fullscreen, launch URI, action bar color); subclasses' setContentView calls then inflate into a
 * stub inside that container. Lifecycle callbacks come in pairs: onStart/onStop attach and detach
 * the remote programme listener and analytics session, and onResume/onPause register the event-bus
 * listener and flip mIsResumed. onResume may finish the activity to launch signup. The action bar
 * color is copied into intents started through the overridden start methods, so child screens open
 * with the same color. Opening and closing the drawer saves and restores the action bar title,
 * subtitle, display options and custom view.
 */
package com.beldetro.android.caa.ui.shared;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.facebook.Settings;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppGlobals;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.config.NavigationController;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.externalnetworks.facebook.FacebookAccountController;
import com.beldetro.android.caa.home.HomeActivity;
import com.beldetro.android.caa.notifications.Alert;
import com.beldetro.android.caa.notifications.AlertManager;
import com.beldetro.android.caa.notifications.NotificationManager;
import com.beldetro.android.caa.notifications.ToastManager;
import com.beldetro.android.caa.notifications.models.NotificationsChangedEvent;
import com.beldetro.android.caa.remotecontrol.RemoteControlManager;
import com.beldetro.android.caa.remotecontrol.RemoteProgramme;
import com.beldetro.android.caa.remotecontrol.RemoteProgrammeChangeListener;
import com.beldetro.android.caa.remotecontrol.RemoteProgrammeManager;
import com.beldetro.android.caa.remotecontrol.RemoteProgrammeSource;
import com.beldetro.android.caa.setup.SetupActivityLauncher;
import com.beldetro.android.caa.share.ShareHelper;
import com.beldetro.android.caa.share.ShareListener;
import com.beldetro.android.caa.ui.alerts.AlertsView;
import com.beldetro.android.caa.ui.notifications.NotificationsActivity;
import com.beldetro.android.caa.ui.openbox.WebViewActivity;
import com.beldetro.android.caa.ui.programme.ProgrammeActivity;
import com.beldetro.android.caa.ui.settings.SettingsActivity;
import com.beldetro.android.caa.ui.shared.actionbar.ActionBarTwoButtonCabView;
import com.beldetro.android.caa.ui.shared.actionbar.FadingActionBarHelper;
import com.beldetro.android.caa.ui.shared.typeface.ZeeContextWrapper;
import com.beldetro.android.caa.ui.shared.typeface.ZeeTypefaceConfig;
import com.beldetro.android.caa.ui.sharing.TwitterSharePopup;
import com.beldetro.android.caa.user.CurrentProgrammeManager;
import com.beldetro.android.caa.user.CurrentUserManager;
import com.beldetro.android.caa.user.connector.user.CurrentUser;
import com.beldetro.android.caa.user.connector.user.UserManager;
import com.beldetro.android.caa.utils.DateFormatter;
import com.beldetro.android.caa.utils.LoginChecker;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import epg.Epg;

import java.util.ArrayList;
import java.util.List;

import misc.LeakChecker;
import misc.Listeners;

import tracking.FlurryManager;
import tracking.easytracker.beldetro.EasyTracker;
import tracking.easytracker.beldetro.event.AppLaunchEvent;

/**
 * Base Activity for the app. Extend this class to get access to the essential bits of the app.
 *
 */
public abstract class ZeeActivityBase extends FragmentActivity implements MenuDrawerFragment.DrawerClient, RemoteProgrammeChangeListener {

    /**
     * Sentinel for "no color chosen yet". Opaque white is also -1 as an ARGB int, so a white color
     * is treated as unset: it is not saved in onSaveInstanceState and not copied into started
     * intents by setGlobalExtras.
     */
    private static final int ACTIONBAR_COLOR_NOT_SET = -1;
    public static final String EXTRA_ORIGIN = "origin";
    /**
     * Intent extra read in onCreate. Its value is later handed to the signup launcher, so that
     * launcher gets the URI this screen was opened for.
     */
    public static final String EXTRAS_LAUNCH_URI = "launchUri";

    /**
     * Key of a parcelable AppLaunchEvent extra. handleIntent tracks it and then removes it, so it
     * is reported once per intent.
     */
    public static final String APP_LAUNCH_EVENT = "appLaunchEvent";

    protected DrawerLayout mDrawerLayout;

    /**
     * Only read here, by notifyFragmentChangeListeners, which passes it to each listener as the
     * navigation index.
     */
    protected int mLastSelectedNavigationIndex;
    /**
     * Duration of the TransitionDrawable fade in setActionBarColor when fadeIn is requested and no
     * fading helper is set.
     */
    public static final int ACTIONBAR_COLOR_FADE_IN_TIME_MS = 250;
    public static final String DEEP_LINK_PREVIEW_CODE_INTENT_KEY = "previewcode";
    public static final String DEEP_LINK_COMMENTID_INTENT_KEY = "deeplinkcomment";
    /**
     * Boolean extra. When it is true and a "url" string extra is present, handleIntent opens that
     * URL in WebViewActivity.
     */
    public static final String AUTO_OPEN_WEBVIEW = "autoopenwebview";

    /**
     * Callback registered per fragment name through addFragmentChangeListener. It gets the name
     * and mLastSelectedNavigationIndex.
     */
    public static interface FragmentChangeListener {
        void onFragmentChanged(String fragmentName, int navigationIndex);
    }

    /**
     * Boolean extra. setScreenUse copies it into mFullScreen, and onCreate hides the action bar
     * when it is true.
     */
    public final static String FULLSCREEN_INTENTKEY = "fullscreen";

    /**
     * Pattern handed to DateFormatter.formatTime by getFormattedTime.
     */
    private static final String TIME_PATTERN = "h:mma";

    /**
     * When null, onPrepareOptionsMenu removes the share item and triggerShareAction returns false.
     */
    private ShareListener mShareListener;

    /**
     * Defaults to true. onCreate lets an intent extra override it, and while it is true onResume
     * checks whether signup is needed.
     */
    private boolean mIsProtectedByLogin = true;

    /**
     * When set, setActionBarColor hands the new background to this helper instead of setting it on
     * the action bar itself.
     */
    private FadingActionBarHelper mFadingActionBarHelper;
    private static final String EXTRAS_ACTIONBAR_COLOR = "actionbar_color";
    /**
     * Last color applied by setActionBarColor. It is also passed to the notification badge code
     * and saved in instance state.
     */
    private int mActionBarColor = ACTIONBAR_COLOR_NOT_SET;

    /**
     * Set by makeModal. While true, shouldShowOptionsMenu returns false.
     */
    private boolean mModal;
    /**
     * Written by the global layout listener set up in onCreate and read by isKeyboardShowing.
     */
    private boolean softKeyboardShowing;
    private AlertsView alertsView;
    /**
     * True while the two-button contextual action bar is active, which hides the options menu.
     */
    private boolean mNoOptionsMenuWanted;
    private ActionBarTwoButtonCabView mTwoButtonCab;
    /**
     * Title and subtitle captured by onNavigationDrawerOpened and put back by onMenuDrawerClosed.
     */
    private CharSequence mSavedSubTitle;
    private CharSequence mSavedTitle;
    /**
     * Guards the saving of display options and the custom view, so a second open callback does not
     * overwrite the values saved by the first.
     */
    private boolean mDrawerOpen;
    private int mActionBarDisplayOptionsToRestore;
    private View mActionBarCustomViewToRestore;
    /**
     * Keyed by fragment name. Listeners are added with weak references.
     */
    private final Listeners<FragmentChangeListener> listeners = new Listeners<FragmentChangeListener>();
    protected View mDrawerLeftMenu;
    protected ActionBarDrawerToggle mDrawerToggle;
    /**
     * Read from NavigationController in the constructor. When false, no ActionBarDrawerToggle is
     * created and the left drawer is locked closed.
     */
    protected boolean mIsUsingSlideDrawer;

    // DEEP LINK DATA
    public static final String DEEP_LINK_OPENBOX_PARAMS_INTENT_KEY = "openboxparams";
    private DrawerMonkey mMonkey;
    /**
     * Created in onCreate. Runnables posted to it run on the thread that ran onCreate.
     */
    private Handler handler;
    protected ActionBar actionBar;
    /**
     * First child of the content frame. Its height is compared with the window root's height to
     * detect the soft keyboard.
     */
    protected View rootView;
    private String mLaunchUri;
    /**
     * Once true, notifyFragmentChangeListeners does nothing more. Nothing in this class sets it
     * back to false.
     */
    protected boolean mIsFragmentChangeListenersNotified;
    protected boolean mFullScreen;

    public FadingActionBarHelper getFadingActionBarHelper() {
        return mFadingActionBarHelper;
    }

    public static final String TAG = ZeeActivityBase.class.getSimpleName();
    protected final Bus mBus;
    protected final UserManager mUserManager;
    protected final CurrentUserManager currentUserManager;
    private EventBusListeners mEventBusListeners;
    private boolean mIsResumed;
    protected final VolleyRequestQueue mVolleyRequestQueue;
    protected final LoginChecker mLoginChecker;
    protected final CurrentProgrammeManager mCurrentProgrammeManager;
    protected final Epg epg;
    protected final AlertManager alertManager;
    protected final ToastManager toastManager;
    protected final RemoteControlManager remoteControlManager;
    protected final RemoteProgrammeManager remoteProgrammeManager;
    protected final EasyTracker mEasyTracker;
    protected final AppPreferences mAppPreferences;
    protected final AppGlobals mAppGlobals;
    protected final FlurryManager mFlurryManager;
    protected final ServiceUrls mServiceUrls;
    /**
     * Updated only from NotificationsChangedEvent and drawn into the notifications badge in
     * onPrepareOptionsMenu.
     */
    protected int mUnreadNotificationCount;

    /**
     * All services are resolved here, before attachBaseContext or any lifecycle callback, so every
     * subclass can use the final fields from its first callback on. The instance is registered
     * with LeakChecker and removed again in finalize.
     */
    public ZeeActivityBase() {
        LeakChecker.add(this);
        epg = BeldetroApplication.get(Epg.class);
        mBus = BeldetroApplication.get(Bus.class);
        mVolleyRequestQueue = BeldetroApplication.get(VolleyRequestQueue.class);
        mLoginChecker = BeldetroApplication.get(LoginChecker.class);
        mCurrentProgrammeManager = BeldetroApplication.get(CurrentProgrammeManager.class);
        currentUserManager = BeldetroApplication.get(CurrentUserManager.class);
        mUserManager = BeldetroApplication.get(UserManager.class);
        alertManager = BeldetroApplication.get(AlertManager.class);
        toastManager = BeldetroApplication.get(ToastManager.class);
        remoteControlManager = BeldetroApplication.get(RemoteControlManager.class);
        remoteProgrammeManager = BeldetroApplication.get(RemoteProgrammeManager.class);
        mEasyTracker = BeldetroApplication.get(EasyTracker.class);
        mAppPreferences = BeldetroApplication.get(AppPreferences.class);
        mAppGlobals = BeldetroApplication.get(AppGlobals.class);
        mFlurryManager = BeldetroApplication.get(FlurryManager.class);
        mServiceUrls = BeldetroApplication.get(ServiceUrls.class);
        // Read once per instance. A change in NavigationController does not affect activities that
        // already exist.
        mIsUsingSlideDrawer = NavigationController.instance().isUsingSlidingDrawer();
    }

    @Override
    public void finalize() throws Throwable {
        LeakChecker.remove(this);
        super.finalize();
    }

    /**
     * A separate object is registered on the bus instead of the activity itself. It is registered
     * in onResume and unregistered in onPause, so count updates arrive only while the activity is
     * resumed.
     */
    private class EventBusListeners {
        @Subscribe
        public void onNotificationsChangedEventListener(NotificationsChangedEvent event) {
            int count = event.getToReadCount();

            // The menu is rebuilt only when the count actually changes. For example, going from 3
            // to 3 does nothing, while going from 3 to 0 invalidates the menu so the badge is
            // redrawn.
            if (mUnreadNotificationCount != count) {
                mUnreadNotificationCount = count;
                supportInvalidateOptionsMenu();
            }
        }
    }

    @Override
    public Resources getResources() {
        // Every resource lookup through this activity uses the application's Resources object, not
        // the one from the activity's own context.
        return BeldetroApplication.getInstance().getResources();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The incoming context is wrapped here, before onCreate. From then on, every call the
        // activity forwards to its base context goes through ZeeContextWrapper.
        super.attachBaseContext(new ZeeContextWrapper(newBase, android.R.attr.tag));
    }

    // support-v4 21 handles <fragment> tags in the three-argument onCreateView only; the platform's
    // four-argument one would build them as framework fragments.
    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        // Tags other than "fragment" get null here and fall through to the platform's
        // four-argument version. A "fragment" tag that the three-argument version does not build
        // also falls through.
        View view = "fragment".equals(name) ? onCreateView(name, context, attrs) : null;
        return view != null ? view : super.onCreateView(parent, name, context, attrs);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The default typeface is set before super.onCreate and before any layout is inflated
        // below.
        ZeeTypefaceConfig.initDefault(TypefaceUtil.Font.ROBOTO_REGULAR);
        BeldetroApplication.getInstance().onActivityCreated(this);

        final Intent intent = getIntent();

        // Runs before super.onCreate, so the requested orientation and mFullScreen are set before
        // the action bar is configured further down.
        setScreenUse(intent.getExtras());

        super.onCreate(savedInstanceState);
        mIsProtectedByLogin = LoginChecker.getIsProtectedByLoginExtra(intent, mIsProtectedByLogin);
        handler = new Handler();
        // Only created here. It is registered on the bus in onResume and unregistered in onPause.
        mEventBusListeners = new EventBusListeners();
        // Calls the superclass version directly, because this class's own setContentView overloads
        // put views inside this root layout. Those overloads work only after this line has run.
        super.setContentView(R.layout.zee_container_root);
        // The launch URI is read from the intent on every creation, with a fixed home URI when
        // the extra is empty.
        mLaunchUri = intent.getStringExtra(EXTRAS_LAUNCH_URI);
        if (TextUtils.isEmpty(mLaunchUri)) {
            mLaunchUri = "beamly://home";
        }

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerLeftMenu = findViewById(R.id.menu_left_drawer);

        mDrawerLayout.setScrimColor(0x88000000);// That's a 0x88 alpha, black.
        // The right-hand drawer is always locked closed. Only the left menu can ever be opened.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
        // Drawer events are forwarded to mDrawerToggle only for the left menu, and only when the
        // slide drawer is in use. mDrawerToggle is null otherwise, so the check also keeps these
        // calls off a null toggle.
        mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                if (mIsUsingSlideDrawer && drawerView == mDrawerLeftMenu) {
                    mDrawerToggle.onDrawerSlide(drawerView, slideOffset);
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                if (mIsUsingSlideDrawer && drawerView == mDrawerLeftMenu) {
                    mDrawerToggle.onDrawerOpened(drawerView);
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                if (mIsUsingSlideDrawer && drawerView == mDrawerLeftMenu) {
                    mDrawerToggle.onDrawerClosed(drawerView);
                }
            }
        });

        if (mIsUsingSlideDrawer) {
            // The toggle's open and close callbacks save and restore the action bar state through
            // onNavigationDrawerOpened and onMenuDrawerClosed(true).
            mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
                    mDrawerLayout, /* DrawerLayout object */
                    R.drawable.ic_drawer, /* nav drawer icon to replace 'Up' caret */
                    R.string.drawer_open, /* "open drawer" description */
                    R.string.drawer_close /* "close drawer" description */) {

                @Override
                public void onDrawerClosed(View drawerView) {
                    super.onDrawerClosed(drawerView);

                    onMenuDrawerClosed(true);
                }

                @Override
                public void onDrawerOpened(View view) {
                    super.onDrawerOpened(view);

                    onNavigationDrawerOpened();
                }
            };
            // With the indicator disabled, the action bar keeps the normal Up caret instead of the
            // drawer icon.
            mDrawerToggle.setDrawerIndicatorEnabled(false);
        }
        else
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);

        // Null when the theme has no action bar; this block is skipped in that case.
        actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            // The title stays empty until a subclass sets one.
            actionBar.setTitle("");
            setActionBarTypeface();

            if(mFullScreen){
                actionBar.hide();
            }
        }

        // A subclass that returns true from hasItsActionBarColor always starts with the default
        // color. Otherwise the first available source wins: saved state, then an intent extra
        // added by a parent screen's setGlobalExtras, then the coral resource. For example, after
        // a rotation the saved color is used even if the intent carries another one.
        if (hasItsActionBarColor()) {
            setActionBarColor(getResources().getColor(R.color.default_actionbar_bg), false);
        } else {
            if (savedInstanceState != null && savedInstanceState.containsKey(EXTRAS_ACTIONBAR_COLOR)) {
                setActionBarColor(savedInstanceState.getInt(EXTRAS_ACTIONBAR_COLOR), false);
            } else if (intent.hasExtra(EXTRAS_ACTIONBAR_COLOR)) {
                setActionBarColor(intent.getIntExtra(EXTRAS_ACTIONBAR_COLOR, ACTIONBAR_COLOR_NOT_SET), false);
            } else {
                setActionBarColor(getResources().getColor(R.color.bmy_coral), false);
            }
        }



        alertsView = (AlertsView) findViewById(R.id.alertsview);

        // Install publishing is skipped in debug mode.
        if (!mAppPreferences.isDebugMode()) {
            try {
                Settings.publishInstallAsync(this, mAppGlobals.getFacebookAppId());
            } catch (Throwable e) {
            }
        }

        // Tracks whether the soft keyboard is showing
        rootView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The difference in pixels between the window root and the content view. For
                // example, roots of 1920 and 1100 give 820, which is more than 100, so the
                // keyboard counts as showing.
                int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
                softKeyboardShowing = heightDiff > 100;
            }
        });

        final Resources.Theme theme = getTheme();
        // Reads the ActivityAsDialog theme flag. The TypedArray is recycled right after the read
        // and is not used again.
        final TypedArray attrs = theme.obtainStyledAttributes(R.styleable.BeldetroTheme);
        final boolean isActivityAsDialog = attrs.getBoolean(R.styleable.BeldetroTheme_ActivityAsDialog, false);
        attrs.recycle();
        if (isActivityAsDialog) {
            makeModal();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a chosen color is saved, which the saved-state branch in onCreate reads back on
        // recreation.
        if (mActionBarColor != ACTIONBAR_COLOR_NOT_SET) {
            outState.putInt(ZeeActivityBase.EXTRAS_ACTIONBAR_COLOR, mActionBarColor);
        }
    }

    /**
     * Resolves the theme's actionBarSize to pixels, or keeps 0 if the attribute does not resolve.
     * It uses that value as the left drawer's top margin so the drawer starts below the action
     * bar. requestLayout applies the new margin.
     */
    public void setActionBarHeightToTopMarginDrawers(){
        TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }

        DrawerLayout.LayoutParams lpLeftDrawer = (DrawerLayout.LayoutParams) mDrawerLeftMenu.getLayoutParams();
        lpLeftDrawer.setMargins(0, actionBarHeight, 0, 0);
        mDrawerLayout.requestLayout();
    }
    /**
     * Hook for subclasses. Returning true makes onCreate ignore saved and intent colors and use
     * the default action bar background.
     */
    protected boolean hasItsActionBarColor() {
        return false;
    }

    /**
     * Does nothing without an action bar or when the color is unchanged. A fading helper takes
     * precedence over fadeIn. Otherwise the old color fades to the new one, or the new color is
     * set at once. The menu is invalidated because the notifications badge is drawn using
     * mActionBarColor.
     */
    public void setActionBarColor(int color, boolean fadeIn) {
        if (actionBar != null) {
            if (color != mActionBarColor) {
                ColorDrawable newBackground = new ColorDrawable(color);

                if (mFadingActionBarHelper != null) {
                    mFadingActionBarHelper.setActionBarBackground(newBackground);
                } else if (fadeIn) {
                    ColorDrawable oldBackground = new ColorDrawable(mActionBarColor);
                    TransitionDrawable td = new TransitionDrawable(new Drawable[]{
                            oldBackground,
                            newBackground
                    });
                    // With cross-fade off, the old color stays opaque underneath while the new
                    // layer fades in over it.
                    td.setCrossFadeEnabled(false);
                    actionBar.setBackgroundDrawable(td);
                    td.startTransition(ACTIONBAR_COLOR_FADE_IN_TIME_MS);
                } else {
                    actionBar.setBackgroundDrawable(newBackground);
                }

                mActionBarColor = color;
                supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * @return the color of the actionbar, or -1 if it has not yet been defined.
     */
    public int getActionBarColor() {
        return mActionBarColor;
    }

    public void setFadingActionBarHelper(FadingActionBarHelper fadingActionBarHelper) {
        mFadingActionBarHelper = fadingActionBarHelper;
    }

    /**
     * Looks up the framework's title and subtitle view ids by name. A result of 0 means the id
     * does not exist on this platform, and that view is skipped.
     */
    private void setActionBarTypeface() {

        int titleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
        if (titleId != 0) {
            TextView title = (TextView) findViewById(titleId);
            TypefaceUtil.setRobotoMedium(title);
        }

        int subtitleId = Resources.getSystem().getIdentifier("action_bar_subtitle", "id", "android");
        if (subtitleId != 0) {
            TextView subtitle = (TextView) findViewById(subtitleId);
            TypefaceUtil.setRobotoMedium(subtitle);
        }
    }

    /**
     * The View parameter lets a layout use this method directly as a click handler. It shows a
     * hidden action bar and hides a visible one.
     */
    public void showHideActionBar(View view) {
        if (actionBar != null) {
            if(actionBar.isShowing()){
                actionBar.hide();
            }else{
                actionBar.show();
            }
        }
    }

    private void setScreenUse(Bundle intentExtras) {
        // mFullScreen changes only when the key is present, so an onNewIntent without the key
        // keeps the earlier value.
        if (intentExtras != null && intentExtras.containsKey(FULLSCREEN_INTENTKEY)) {
            mFullScreen = intentExtras.getBoolean(FULLSCREEN_INTENTKEY);
        }
        final boolean lockToPortrait = getResources().getBoolean(R.bool.lock_to_portrait_orientation);
        // The lock_to_portrait_orientation resource chooses between fixed portrait and
        // sensor-driven orientation.
        setRequestedOrientation(lockToPortrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR);

    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent ev) {
        // Trackball events are consumed and ignored
        return true;
    }

    /**
     * Inflates the given layout into the main content stub of the root container.
     */
    @Override
    public void setContentView(final int layoutResID) {
        final ViewStub stub = (ViewStub) findViewById(R.id.main_content_stub);
        stub.setLayoutResource(layoutResID);
        stub.inflate();
    }

    @Override
    public void setContentView(final View view) {
        // We add the requested ContentView on top of the layout (at index 0)

        final ViewGroup layout = (ViewGroup) findViewById(R.id.new_root);
        // Index 0 makes the view the first child of new_root, ahead of the container's own
        // children in drawing order.
        layout.addView(view, 0);
    }

    @Override
    public void setContentView(final View view,
            final ViewGroup.LayoutParams params) {
        // We add the requested ContentView on top of the layout (at index 0)

        final ViewGroup layout = (ViewGroup) findViewById(R.id.new_root);
        layout.addView(view, 0, params);
    }


    /*
     * Used when the theme marks the activity as a dialog
     */
    private void makeModal() {
        // Sizes the window to 80% of the display in each direction, for example 1080x1920 becomes
        // 864x1536. It also dims what is behind the window to 0.4 and locks the left drawer.
        // Setting mModal hides the options menu.
        final DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        final int width = (int) (displaymetrics.widthPixels * 0.8);
        final int height = (int) (displaymetrics.heightPixels * 0.8);
        getWindow().setLayout(width, height);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setDimAmount(0.4f);
        lockMenuDrawer();
        mModal = true;
    }

    protected void lockMenuDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
        }
    }

    public boolean isKeyboardShowing() {
        return softKeyboardShowing;
    }

    public AlertsView getAlertsView() {
        return alertsView;
    }

    /**
     * Always applies mSavedTitle, which sets a null title when nothing was saved. The subtitle is
     * restored only when one was saved. Display options and the custom view come back only if the
     * drawer was marked open and restoreState is true. With restoreState false, the saved custom
     * view is dropped. Returns true only when the state was restored.
     */
    protected boolean onMenuDrawerClosed(final boolean restoreState) {
        boolean restored = false;

        actionBar.setTitle(mSavedTitle);
        mSavedTitle = null;

        if (mSavedSubTitle != null) {
            actionBar.setSubtitle(mSavedSubTitle);
            mSavedSubTitle = null;
        }

        if (mDrawerOpen) {
            mDrawerOpen = false;

            if (restoreState) {
                actionBar.setDisplayOptions(mActionBarDisplayOptionsToRestore);

                if (mActionBarCustomViewToRestore != null) {
                    actionBar.setCustomView(mActionBarCustomViewToRestore);
                    mActionBarCustomViewToRestore = null;
                } else
                    actionBar.setCustomView(null);

                restored = true;
            } else
                mActionBarCustomViewToRestore = null;

            // Invalidating the menu here lets shouldShowOptionsMenu show the menu again now that
            // mDrawerOpen is false.
            supportInvalidateOptionsMenu();
        }

        return restored;
    }

    /**
     * Display options and the custom view are captured only on the first call while the drawer is
     * marked closed. The title and subtitle are captured on every call. The header is then cleared
     * and the app name shown, and the menu is rebuilt so it is hidden while mDrawerOpen is true.
     */
    protected void onNavigationDrawerOpened() {
        if (!mDrawerOpen) {
            mDrawerOpen = true;
            mActionBarDisplayOptionsToRestore = actionBar.getDisplayOptions();

            if (actionBar.getCustomView() != null)
                mActionBarCustomViewToRestore = actionBar.getCustomView();
        }

        mSavedTitle = actionBar.getTitle();
        mSavedSubTitle = actionBar.getSubtitle();

        setTextHeaderWithSubTitle(null, null);
        actionBar.setTitle(R.string.app_name);
        actionBar.setDisplayShowCustomEnabled(true);

        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Returning false shows no menu. This happens whenever shouldShowOptionsMenu is false.
        boolean result = false;

        if (shouldShowOptionsMenu()) {
            final MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.options_menu, menu);
            inflater.inflate(R.menu.notifications_badge, menu);
            final View v = menu.findItem(R.id.notifications).getActionView();
            if (v != null) {
                // A tap on the badge's action view passes that view on, so onNotificationClicked
                // can scale up from its bounds.
                v.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onNotificationClicked(v);
                    }
                });
            }

            result = true;
        }

        return result;
    }

    /**
     * The options menu is hidden while the activity is modal, while the two-button bar is active,
     * or while the drawer is open.
     */
    public boolean shouldShowOptionsMenu() {
        return !mModal && !mNoOptionsMenuWanted && !mDrawerOpen;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // setShareListener invalidates the menu, so the share item comes back when a listener is
        // set later.
        if (mShareListener == null) {
            menu.removeItem(R.id.share);
        }

        final MenuItem notifications = menu.findItem(R.id.notifications);

        if (notifications != null) {
            // The boolean returned by NotificationManager decides whether the item is shown in the
            // action bar or moved to the overflow.
            boolean showAsAction = NotificationManager.populateActionViewWithCount(notifications, mUnreadNotificationCount, mActionBarColor);
            notifications.setShowAsAction(showAsAction ? MenuItem.SHOW_AS_ACTION_ALWAYS : MenuItem.SHOW_AS_ACTION_NEVER);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * On API 16 and above, with a source view, the new screen scales up from that view's bounds.
     * Selecting the menu item passes null and gets a plain start. Both paths go through this
     * class's startActivity overrides, which add the action bar color.
     */
    @TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN)
    private void onNotificationClicked(View sourceView) {

        final Intent intent = new Intent(this, NotificationsActivity.class);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN && sourceView != null) {
            final Bundle activityOptions =
                    ActivityOptionsCompat.makeScaleUpAnimation(
                            sourceView, 0, 0, sourceView.getWidth(), sourceView.getHeight()).toBundle();
            startActivity(intent, activityOptions);
        } else {
            startActivity(intent);
        }
    }

    @TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Defaults to true for the items handled here. Share returns whatever triggerShareAction
        // returns, and unknown items defer to the superclass.
        boolean result = true;

        // A Home press that closes or opens the drawer is consumed first and does not reach the
        // switch.
        if (!closeDrawerIfOpenAndHomeSelected(item)) {
            switch (item.getItemId()) {
                case R.id.share:
                    result = triggerShareAction();
                    break;

                case R.id.notifications:
                    onNotificationClicked(null);
                    break;

                case R.id.settings:
                    SettingsActivity.startActivity(this);
                    break;

                case android.R.id.home:
                    // Null unless a subclass overrides getParentActivityIntent. In that case the
                    // Up press goes to goHome(null).
                    final Intent intent = getParentActivityIntent();
                        if (intent != null) {
                            // CLEAR_TOP followed by finish returns to the existing parent instance
                            // instead of stacking a new one over this screen.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        } else {
                            goHome(null);
                        }
                    break;

                default:
                    result = super.onOptionsItemSelected(item);
                    break;
            }
        }

        return result;
    }

    /**
     * Returns false without a share listener, so the menu selection is reported as not handled.
     */
    public boolean triggerShareAction() {
        boolean result;

        if (mShareListener == null) {
            result = false;
        } else {
            ShareHelper.share(this, mShareListener);
            result = true;
        }

        return result;
    }

    @Override
    public Intent getParentActivityIntent() {
        return null;
    }

    /**
     * Only acts on the Home id, and only when a drawer toggle exists. An open drawer is closed.
     * Otherwise the toggle gets the item, which can open the drawer. The menu is rebuilt whenever
     * the press is consumed.
     */
    protected boolean closeDrawerIfOpenAndHomeSelected(final MenuItem item) {
        boolean consumed = false;

        if (item.getItemId() == android.R.id.home) {
            if (mDrawerToggle != null) {
                if (mDrawerLayout.isDrawerOpen(mDrawerLeftMenu)) {
                    mDrawerLayout.closeDrawer(mDrawerLeftMenu);
                    consumed = true;
                } else if (mDrawerToggle.onOptionsItemSelected(item))
                    consumed = true;
            }

            if (consumed)
                supportInvalidateOptionsMenu();
        }

        return consumed;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The analytics session and the remote programme listener are started here and stopped in
        // onStop, so programme changes arrive only while the activity is started.
        mFlurryManager.startSession(this);
        remoteProgrammeManager.addListener(this);
        // handleIntent runs on every start. It removes the extras it acts on, so a later onStart
        // with the same intent does not act on them again.
        handleIntent(getIntent());
    }

    private void handleIntent(final Intent intent) {
        if (intent != null) {
            final boolean autoOpenWebviewForUrl = intent.getBooleanExtra(AUTO_OPEN_WEBVIEW, false);

            if (autoOpenWebviewForUrl) {
                final String url = intent.getStringExtra("url");
                if (url != null) {
                    // The url extra is removed before starting the web view, so the page opens
                    // once even though AUTO_OPEN_WEBVIEW stays in the intent.
                    intent.removeExtra("url");
                    new WebViewActivity.IntentBuilder(this, url).startActivity();
                }
            }

            final AppLaunchEvent appLaunchEvent = intent.getParcelableExtra(APP_LAUNCH_EVENT);
            if (appLaunchEvent != null) {
                mEasyTracker.trackEvent(appLaunchEvent);
                intent.removeExtra(APP_LAUNCH_EVENT);
            }
        }
    }

    @Override
    protected void onResume() {
        // The application is told the activity is resumed before super.onResume runs.
        BeldetroApplication.getInstance().onActivityResumed(this);
        super.onResume();

        mBus.register(mEventBusListeners);

        // mIsResumed is set before the signup check, so isPaused reads false even if the activity
        // finishes right after.
        mIsResumed = true;
        // When login protection is on and signup had to be launched, this screen finishes and
        // alertsView is not resumed.
        if( mIsProtectedByLogin && launchSetupIfNecessary()) {
            finish();
        } else {
            alertsView.onResume();
        }
    }

    @Override
    public void onBackPressed() {
        // The first Back press closes an open left drawer. Only a press with the drawer closed
        // reaches the normal back handling.
        if (!closeNavigationDrawer()) {
            super.onBackPressed();
        }
    }

    protected boolean closeNavigationDrawer() {
        boolean result;

        // Both views are null-checked, so this also works before onCreate has found them.
        if (mDrawerLayout != null && mDrawerLeftMenu != null && mDrawerLayout.isDrawerOpen(mDrawerLeftMenu)) {
            mDrawerLayout.closeDrawer(mDrawerLeftMenu);
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Mirrors onResume: the bus listener is unregistered and mIsResumed is cleared before the
        // application is told about the pause.
        mBus.unregister(mEventBusListeners);

        mIsResumed = false;
        alertsView.onPause();
        BeldetroApplication.getInstance().onActivityPaused(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        remoteProgrammeManager.removeListener(this);
        mFlurryManager.endSession(this);
    }

    @Override
    protected void onDestroy() {
        // Queued tracker events are dispatched before the activity is torn down.
        mEasyTracker.dispatch();
        super.onDestroy();
    }

    @Override
    public void onRemoteProgrammeChanged(final RemoteProgrammeSource source) {
        // The work is posted to handler, so it runs on the thread that created it in onCreate.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ArrayList<RemoteProgramme> programmes = source.getCurrentProgrammes();
                // if there is a clash of programmes, don't show the alert
                if (programmes.size() == 1) {
                    final RemoteProgramme programme = programmes.get(0);
                    String programmeImageUrl = programme.getImageUrl();
                    String title = getString(R.string.nowontv_onyourtv);
                    String message = programme.getBrandTitle();
                    new Alert().setProgrammeImageUrl(programmeImageUrl)
                            .setTitle(title)
                            .setMessage(message)
                            .setCallToActionVerb(R.string.alert_verb_view)
                            .setClickRunnable(new AlertManager.AlertRunnable() {

                                @Override
                                public void run(Context context) {
                                    // Tapping the alert opens the programme page from this
                                    // activity.
                                    ProgrammeActivity.startForProgramme(ZeeActivityBase.this, programme, ProgrammeActivity.ShowPageOrigin.UNKNOWN);
                                }
                            }).show();
                }
            }
        });

    }

    /**
     * These remote callbacks need no handling in the base class.
     */
    @Override
    public void onRemoteStatusChanged(RemoteProgrammeSource source) {
    }

    @Override
    public void onRemotePaused(RemoteProgrammeSource source) {
    }

    @Override
    public void onRemoteResumed(RemoteProgrammeSource source) {
    }

    @Override
    public void onRemoteDetectionStarted() {
    }

    @Override
    public void onNewIntent(final Intent intent) {
        // getIntent still returns the original intent, because setIntent is not called. The new
        // intent's extras are applied here directly, and onStart keeps handling the original one.
        super.onNewIntent(intent);

        setScreenUse(intent.getExtras());
        handleIntent(intent);
    }

    /**
     * Starts the in-app signup flow for any social network.
     */
    public void onLoginClicked(View v) {
        SetupActivityLauncher.startInAppSignup(this, SetupActivityLauncher.RequiredSocialNetwork.ANY, null);
    }

    /**
     * Passes the clicked view's context to the static invite flow.
     */
    public void onShareBeldetroClicked(View v) {
        inviteZoBeldetro(v.getContext());
    }

    /**
     * Does nothing when the user has no social connections or there is no current user. When both
     * networks have valid tokens, only Facebook's invite dialog is shown. The Twitter popup
     * appears only when Facebook's token is not valid.
     */
    public static void inviteZoBeldetro(final Context context) {
        final LoginChecker loginChecker = BeldetroApplication.get(LoginChecker.class);
        loginChecker.checkUserHasSocialNetwork(context, new LoginChecker.LoginCheckerCallback() {
            @Override
            public void onUserHasConnections() {
                CurrentUserManager manager = BeldetroApplication.get(CurrentUserManager.class);
                CurrentUser currentUser = manager.getCurrentUser();

                if (currentUser != null) {
                    final boolean isFacebookValid = currentUser.isConnectedToFacebookWithValidToken();
                    final boolean isTwitterValid = currentUser.isConnectedToTwitterWithValidToken();
                    // only one network is used; Facebook takes precedence
                    if (isFacebookValid) {
                        FacebookAccountController facebookAccountController = BeldetroApplication.get(FacebookAccountController.class);
                        facebookAccountController.showInviteToBeldetroDialog(context, true, null);
                    } else if (isTwitterValid) {
                        TwitterSharePopup tsp = new TwitterSharePopup(context);
                        tsp.createInvitePopup().show();
                    }

                }
            }

            @Override
            public void onUserDoesNotHaveConnections() {
            }
        });
    }

    /**
     * Formats one timestamp with TIME_PATTERN through DateFormatter.
     */
    public static String getFormattedTime(final long time) {
        final DateFormatter df = DateFormatter.getInstance();
        return df.formatTime(time, TIME_PATTERN);
    }

    public static String getFormattedDuration(long start, long end) {
        // Joins the two formatted times with " - ", start first.
        return getFormattedTime(start) + " - " + getFormattedTime(end);
    }

    public void goHome(MenuDrawerFragment.MenuDrawerItem item) {
        // A null item becomes -1, which goHome(int) treats as "no panel chosen".
        goHome(item == null ? -1 : item.ordinal());
    }

    /**
     * On the slide drawer, saved action bar state is restored only when isCurrentMenuDrawerItem
     * approves, which never happens in this class. A non-negative index must be a valid
     * MenuDrawerItem ordinal. The item is matched to a home panel by label resource. All panels
     * are checked, so the last match wins, and no match adds no extra. SINGLE_TOP with CLEAR_TOP
     * reuses a HomeActivity already in the task.
     */
    public void goHome(int fragmentIndex) {
        if (mIsUsingSlideDrawer) {
            onMenuDrawerClosed(isCurrentMenuDrawerItem(fragmentIndex));
        }

        Intent intent = new Intent(this, HomeActivity.class);
        if (fragmentIndex != -1) {
            // HomeActivity reads the extra as a HomePanelType ordinal: the panel with the drawer item's label.
            for (HomeActivity.HomePanelType panel : HomeActivity.HomePanelType.values()) {
                if (panel.getLabelResId() == MenuDrawerFragment.MenuDrawerItem.values()[fragmentIndex].getLabelResId()) {
                    intent.putExtra("fragmentToStart", panel.ordinal());
                }
            }
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Hook for subclasses. Returning true lets goHome restore the action bar state saved when the
     * drawer opened.
     */
    protected boolean isCurrentMenuDrawerItem(int fragmentIndex) {
        return false;
    }

    public void onListenButtonClicked(View v) {
        // Starts detection. Results come back through onRemoteProgrammeChanged while the activity
        // is between onStart and onStop.
        BeldetroApplication.get(RemoteProgrammeManager.class).detect();
    }

    public void setShareListener(ShareListener listener) {
        // The menu is rebuilt only when the listener actually changes, which adds or removes the
        // share item.
        if (mShareListener != listener) {
            mShareListener = listener;
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * Sets the action bar title and subtitle.
     *
     * @param title - the title, or null
     * @param subtitle - the subtitle, or null
     */
    protected void setTextHeaderWithSubTitle(String title, String subtitle) {
        // Both values go to the action bar. A null title or subtitle clears that line.
        setTitle(title);
        setSubtitle(subtitle);
    }

    /**
     * Resource-id overload of the String version above.
     */
    protected void setTextHeaderWithSubTitle(int title, int subtitle) {
        setTitle(title);
        setSubtitle(subtitle);
    }

    public void addFragmentChangeListener(String fragmentName, FragmentChangeListener listener) {
        // Registered with a weak reference, so the caller must keep its own strong reference, or
        // the listener may stop receiving calls.
        listeners.add(fragmentName, listener, Listeners.REFTYPE_WEAK);
    }

    public void removeFragmentChangeListener(String fragmentName, FragmentChangeListener listener) {
        listeners.remove(fragmentName, listener);
    }

    /**
     * Dispatches only to listeners registered under this fragment name, and only the first time it
     * is called for this activity, whatever name is passed later.
     */
    protected void notifyFragmentChangeListeners(final String fragmentName) {
        if (!mIsFragmentChangeListenersNotified) {
            mIsFragmentChangeListenersNotified = true;

            listeners.dispatchForSingleKey(fragmentName, new Listeners.EventPerKey<FragmentChangeListener>() {
                @Override
                protected void dispatch(String key, List<FragmentChangeListener> listeners) {
                    for (FragmentChangeListener listener : listeners) {
                        listener.onFragmentChanged(fragmentName, mLastSelectedNavigationIndex);
                    }
                }
            });
        }
    }

    @Override
    public void onDrawerItemClicked(final MenuDrawerFragment.MenuDrawerItem item) {
        if (mIsUsingSlideDrawer) {
            // The drawer is closed 300 ms after the click, so the drawer closes after the click
            // has been handled.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mDrawerLayout.closeDrawer(mDrawerLeftMenu);
                }
            }, 300);
        }

        // Hides any custom action bar view before navigating.
        actionBar.setDisplayShowCustomEnabled(false);

        // Items that need login navigate only after the connection check succeeds. Without
        // connections the screen stays where it is.
        if (!item.isLoginRequired()) {
            goHome(item);
        } else {
            BeldetroApplication.get(LoginChecker.class).checkUserConnected(this, new LoginChecker.LoginCheckerCallback() {

                @Override
                public void onUserHasConnections() {
                    goHome(item);
                }

                @Override
                public void onUserDoesNotHaveConnections() {
                }
            });
        }
    }

    @Override
    public void setDrawerMonkey(DrawerMonkey monkey) {
        mMonkey = monkey;
    }

    @Override
    public void setTitle(CharSequence title)
    {
        super.setTitle(title);
        if (actionBar != null) {
            actionBar.setTitle(title);
        }

    }

    @Override
    public void setTitle(int titleID)
    {
        super.setTitle(titleID);
        if (actionBar != null) {
            actionBar.setTitle(titleID);
        }
    }

    /**
     * Subtitles live only in the action bar. Without one, this does nothing.
     */
    public void setSubtitle(CharSequence subtitle)
    {
        if (actionBar != null) {
            actionBar.setSubtitle(subtitle);
        }
    }

    public void setSubtitle(int subtitleID)
    {
        if (actionBar != null) {
            actionBar.setSubtitle(subtitleID);
        }
    }

    /**
     * A non-null adapter switches the action bar to list navigation. A null adapter switches it
     * back to standard mode.
     */
    public void setSpinner(SpinnerAdapter adapter, ActionBar.OnNavigationListener navigationListener)
    {
        if (adapter != null) {
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
            actionBar.setListNavigationCallbacks(adapter, navigationListener);
        } else {
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        }
    }

    /**
     * Takes effect at the next onResume, where it decides whether the signup check runs.
     */
    public void setIsProtectedByLogin(final boolean isProtectedByLogin) {
        mIsProtectedByLogin = isProtectedByLogin;
    }

    /**
     * Created lazily on first use with the action bar's themed context, then reused.
     */
    public ActionBarTwoButtonCabView getTwoButtonCAB() {
        if (mTwoButtonCab == null)
            mTwoButtonCab = new ActionBarTwoButtonCabView(getActionBar().getThemedContext());

        return mTwoButtonCab;
    }

    /**
     * Activating shows only the custom view: the mask turns on DISPLAY_SHOW_CUSTOM and turns off
     * title and home. It also hides the options menu. Deactivating clears the custom view and
     * restores the Up affordance.
     */
    public void setTwoButtonCabActive(boolean active) {
        if (active) {
            mNoOptionsMenuWanted = true;
            // The CAB shown is the one created by getTwoButtonCAB, which must be called first.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM
                    | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
            actionBar.setCustomView(mTwoButtonCab, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            actionBar.setDisplayHomeAsUpEnabled(false);
        } else {
            mNoOptionsMenuWanted = false;
            actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(null);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Syncs the toggle after the restored state is applied, so it reflects whether the drawer
        // is open.
        if (mDrawerToggle != null)
            mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (mDrawerToggle != null)
            mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Opens the drawer, then after 1000 ms asks the DrawerMonkey to select the item. Nothing is
     * selected if no monkey is set by then.
     */
    public void monkeySelect(final int item) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                mDrawerLayout.openDrawer(mDrawerLeftMenu);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mMonkey != null)
                            mMonkey.monkeySelect(item);
                    }
                }, 1000);
            }
        });

    }

    public void monkeySetSelected(int item) {
        if (mMonkey != null) {
            mMonkey.monkeySetSelected(item);
        }
    }

    /**
     * SignupType.NONE means nothing is needed. Any other type starts signup with mLaunchUri,
     * switches off the transition animation, and returns true so onResume finishes this screen.
     */
    private boolean launchSetupIfNecessary() {
        boolean result = false;

        LoginChecker loginChecker = BeldetroApplication.get(LoginChecker.class);
        final LoginChecker.SignupType signupType = loginChecker.getSignupTypeNeeded();
        if (signupType != LoginChecker.SignupType.NONE) {
            SetupActivityLauncher.startSignup(signupType, this, mLaunchUri);
            overridePendingTransition(0, 0);
            result = true;
        }

        return result;
    }

    /**
     * Changes the given intent in place and returns it. A chosen color is added as the action bar
     * color extra, which onCreate reads on the started screen.
     */
    private Intent setGlobalExtras(final Intent intent) {
        if (mActionBarColor != ACTIONBAR_COLOR_NOT_SET)
            intent.putExtra(EXTRAS_ACTIONBAR_COLOR, mActionBarColor);

        return intent;
    }

    /**
     * See {@link Activity#startActivity(Intent)} and {@link #setGlobalExtras(Intent)}
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void startActivity(final Intent intent,
                              final Bundle options) {
        // Each start method below passes its intent through setGlobalExtras before the superclass
        // starts it.
        super.startActivity(setGlobalExtras(intent), options);
    }

    /**
     * See {@link Activity#startActivityForResult(Intent, int, Bundle)} and {@link #setGlobalExtras(Intent)}
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void startActivityForResult(final Intent intent,
                                       final int requestCode,
                                       final Bundle options) {
        super.startActivityForResult(setGlobalExtras(intent), requestCode, options);
    }

    /**
     * See {@link Activity#startActivityFromChild(Activity, Intent, int, Bundle)} and {@link #setGlobalExtras(Intent)}
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void startActivityFromChild(final Activity child,
                                       final Intent intent,
                                       final int requestCode,
                                       final Bundle options) {
        super.startActivityFromChild(child, setGlobalExtras(intent), requestCode, options);
    }

    /**
     * See {@link Activity#startActivityFromFragment(Fragment, Intent, int, Bundle)} and {@link #setGlobalExtras(Intent)}
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void startActivityFromFragment(final Fragment fragment,
                                          final Intent intent,
                                          final int requestCode,
                                          final Bundle options) {
        super.startActivityFromFragment(fragment, setGlobalExtras(intent), requestCode, options);
    }

    /**
     * See {@link Activity#startActivityIfNeeded(Intent, int, Bundle)} and {@link #setGlobalExtras(Intent)}
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public boolean startActivityIfNeeded(final Intent intent,
                                          final int requestCode,
                                          final Bundle options) {
        return super.startActivityIfNeeded(setGlobalExtras(intent), requestCode, options);
    }

    /**
     * True before the first onResume and after every onPause.
     */
    public boolean isPaused() {
        return !mIsResumed;
    }
}
