/*
 * Hosts the home screen's pager of panels (feed, discover, guide variants and profile) and keeps
 * three ways of moving between them in step: action-bar tabs, a pager indicator, or a slide
 * drawer. onCreate chooses the navigation mode once, from the drawer flag and whether the layout
 * contains an indicator. createPanels builds the panel list and reuses fragments the fragment
 * manager already holds under their tags. onCreate then picks a start panel from the intent, the
 * saved state or the stored preference, and a single page listener syncs the tab or drawer
 * highlight, tells fragments they were selected or unselected, and stores the page for the next
 * start. Lifecycle callbacks register with the event bus and record when the screen was last
 * closed, which decides whether the stored start page is kept.
 */
package com.beldetro.android.caa.home;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.beldetro.android.caa.BuildConfig;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.home.discover.DiscoverFragment;
import com.beldetro.android.caa.home.epg.EpgFragment;
import com.beldetro.android.caa.home.feed.FeedFragment;
import com.beldetro.android.caa.home.guide.GuideSlitherFragment;
import com.beldetro.android.caa.home.mytv.MyTvWeekFragment;
import com.beldetro.android.caa.reminders.RemindersManager;
import com.beldetro.android.caa.search.ui.SearchActivity;
import com.beldetro.android.caa.ui.profile.MyProfileFragment;
import com.beldetro.android.caa.ui.profile.ProfileFragment;
import com.beldetro.android.caa.ui.shared.MenuDrawerFragment;
import com.beldetro.android.caa.ui.shared.ZeeFragmentBase;
import com.beldetro.android.caa.ui.shared.ZeeTitlePagerActivity;
import com.beldetro.android.caa.ui.tvrooms.TvRoomsEditorActivity;
import com.beldetro.android.caa.utils.Logger;
import com.beldetro.android.caa.utils.collections.Lists;

import java.util.List;

import misc.WhatsNewChecker;

import tracking.easytracker.beldetro.GaType;
import tracking.easytracker.beldetro.event.SearchFeatureClickEvent;
import tracking.swrve.SwrveManager;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

public class HomeActivity extends ZeeTitlePagerActivity<ZeeFragmentBase, HomeActivity.HomePanelType> implements ActionBar.TabListener {

    /**
     * Ordinals double as panel ids in intent extras, saved state, the stored start page, tab tags
     * and fragment tags, so reordering the constants changes what stored ids mean.
     */
    public enum HomePanelType implements ZeeTitlePagerActivity.LabelledEnum {
        FEED(R.string.drawer_menu_feed),
        DISCOVER(R.string.drawer_menu_discover),
        GUIDE(R.string.drawer_menu_guide),
        FULL_GUIDE(R.string.drawer_menu_full_guide),
        MY_GUIDE(R.string.drawer_menu_my_guide),
        ME(R.string.drawer_menu_me);

        private final int mLabelResId;

        private HomePanelType(int labelResId) {
            mLabelResId = labelResId;
        }

        @Override
        public int getLabelResId() {
            return mLabelResId;
        }
    }

    /**
     * Set once in onCreate and read by the page listener, shouldOpenDrawer and isInNavigationMode.
     */
    public static enum NavigationMode {
        TABBED_ACTIONBAR, TABBED_INDICATOR, SLIDE_DRAWER
    }

    private NavigationMode mNavigationMode;
    /**
     * These are ordinals, not pager positions; FEED's ordinal 0 is written back as the start page
     * once the remember timeout has passed.
     */
    public static final int DEFAULT_FRAGMENT_TO_START_WITH = HomePanelType.FEED.ordinal();
    public static final int SECONDARY_FRAGMENT_TO_START_WITH = HomePanelType.DISCOVER.ordinal();
    public static final String EXTRAS_FRAGMENT_TO_START_WITH = "fragmentToStart";
    /**
     * In tab mode this id matches no panel ordinal, so launchFragment falls back to the first tab.
     */
    public static final int NO_SPECIFIED_FRAGMENT_TO_START = -1;
    public static final String EXTRAS_FRAGMENT_TYPE_TO_START = "fragmentTypeToStart";
    /**
     * The stored start page is reset to the feed when more than this much time has passed since
     * onStop last recorded a close time.
     */
    private static final int REMEMBER_LAST_TAB_TIMEOUT = 259200000; // 3 days (in millis)

    private static final String TAG = HomeActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BeldetroApplication.get(SwrveManager.class).onCreateHomeActivity();
        RemindersManager remindersManager = BeldetroApplication.get(RemindersManager.class);
        remindersManager.showRemindersIfNeeded(this);
        setContentView(R.layout.home_activity);
        // createPanels yields at most five panels, so every page is within four of the current one
        // and the pager keeps all panel fragments alive while switching.
        mPager.setOffscreenPageLimit(4);
        // The drawer flag takes precedence, then the presence of an indicator view; createPanels
        // uses the same indicator check to choose between one guide panel and two.
        if (mIsUsingSlideDrawer) {
            mNavigationMode = NavigationMode.SLIDE_DRAWER;
        } else if (findViewById(R.id.view_pager_indicator) != null) {
            mNavigationMode = NavigationMode.TABBED_INDICATOR;
        } else {
            mNavigationMode = NavigationMode.TABBED_ACTIONBAR;
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
            // Each tab carries a panel ordinal as its tag, and onTabSelected maps that back to a
            // pager position; GUIDE gets no tab because tab mode only occurs without an indicator,
            // where createPanels adds the two guide panels instead.
            actionBar.addTab(newTab(R.string.drawer_menu_feed, HomePanelType.FEED.ordinal()));
            actionBar.addTab(newTab(R.string.drawer_menu_discover, HomePanelType.DISCOVER.ordinal()));
            actionBar.addTab(newTab(R.string.drawer_menu_full_guide, HomePanelType.FULL_GUIDE.ordinal()));
            actionBar.addTab(newTab(R.string.drawer_menu_my_guide, HomePanelType.MY_GUIDE.ordinal()));
            actionBar.addTab(newTab(R.string.drawer_menu_me, HomePanelType.ME.ordinal()));
        }

        addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // The pager position is used directly as the tab index, which holds because tabs
                // are added in the same order as the panels: feed, discover, full guide, my guide,
                // me.
                if (mNavigationMode == NavigationMode.TABBED_ACTIONBAR) {
                    actionBar.setSelectedNavigationItem(position);
                }
                // Passing true also sends onUnselection to every other attached panel.
                dispatchOnSelectionCurrentFragment(true);
                // Stores the panel's ordinal rather than its position, so onCreate can restore the
                // same panel later.
                saveNextStartPage(position);
                if (mNavigationMode == NavigationMode.SLIDE_DRAWER) {
                    int menuIndexOfCurrentFragment = getDrawerMenuIndex();
                    if (menuIndexOfCurrentFragment != -1) {
                        monkeySetSelected(menuIndexOfCurrentFragment);
                    }
                }
            }
        });

        // Drawer mode turns off swiping so panels change only through the drawer; the tab modes
        // hide the home/up button and the title because the tabs or indicator already show the
        // panel names.
        if (mNavigationMode == NavigationMode.SLIDE_DRAWER) {
            mPager.setSwipeable(false);
            mDrawerToggle.setDrawerIndicatorEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            if (mIndicator != null) {
                mIndicator.setVisibility(View.GONE);
            }
        } else {
            mPager.setSwipeable(true);
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            if (mNavigationMode == NavigationMode.TABBED_INDICATOR && mIndicator != null) {
                mIndicator.setVisibility(View.VISIBLE);
            }
        }

        // Example: if the screen was closed four days ago, the difference exceeds the three-day
        // timeout and the stored start page becomes the feed before it is read.
        long now = System.currentTimeMillis();
        long activityLastClosed = mAppPreferences.getHomeActivityLastClosedTime();
        if (now - activityLastClosed > REMEMBER_LAST_TAB_TIMEOUT) {
            mAppPreferences.setStartPage(DEFAULT_FRAGMENT_TO_START_WITH);
        }
        int startFragmentId = mAppPreferences.getStartPage();
        // On a fresh start an intent extra overrides the stored page; on recreation a value under
        // the same key in the saved state wins.
        if (savedInstanceState == null) {
            startFragmentId = getIntent().getIntExtra(EXTRAS_FRAGMENT_TO_START_WITH, startFragmentId);
            if (shouldOpenDrawer()) {
                // Opens the drawer 300 ms later and calls onNavigationDrawerOpened directly so its
                // action-bar bookkeeping runs for this automatic opening as well.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mDrawerLayout.openDrawer(mDrawerLeftMenu);
                        onNavigationDrawerOpened();
                    }
                }, 300L);
            }
        } else {
            startFragmentId = savedInstanceState.getInt(EXTRAS_FRAGMENT_TO_START_WITH, startFragmentId);
        }

        launchFragment(startFragmentId);

        if (BuildConfig.USE_HOCKEYAPP) {
        }
    }

    /**
     * Auto-opens only in drawer mode and only while the seen-menu count, incremented in
     * onMenuDrawerClosed, is below five. The drawer views must also exist and the drawer must not
     * already be open.
     */
    private boolean shouldOpenDrawer() {
        return mNavigationMode == NavigationMode.SLIDE_DRAWER
                && mAppPreferences.getUserHasSeenMenuCount() < 5
                && mDrawerLayout != null
                && mDrawerLeftMenu != null
                && !mDrawerLayout.isDrawerOpen(mDrawerLeftMenu);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        FragmentPageDescriptor currentPanel = getCurrentPanel();
        if (currentPanel != null) {
            ZeeFragmentBase currentFragment = currentPanel.getFragment();
            if (fragment == currentFragment) {
                dispatchOnSelectionCurrentFragment();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Keeps the superclass result so items it handles still report true; search is added on
        // top, logging a tracking event before opening the search screen.
        boolean selected = super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.search:
                mEasyTracker.trackEvent(new SearchFeatureClickEvent(GaType.SEARCH_START));
                startActivity(new Intent(this, SearchActivity.class));
                selected = true;
                break;
            default:
                break;
        }
        return selected;
    }

    private boolean isTabMenuLarge() {
        return !getResources().getBoolean(R.bool.is_swrve_phone);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-sends onSelection to the current panel each time the screen becomes visible, without
        // unselecting the others.
        dispatchOnSelectionCurrentFragment();
    }

    private void dispatchOnSelectionCurrentFragment() {
        dispatchOnSelectionCurrentFragment(false);
    }

    /**
     * Relies on getCurrentPanel returning a descriptor; only attached fragments receive the
     * callbacks.
     */
    private void dispatchOnSelectionCurrentFragment(boolean dispatchUnselection) {
        ZeeFragmentBase currentFragment = getCurrentPanel().getFragment();
        if (currentFragment.isAttached()) {
            currentFragment.onSelection();
        }
        if (dispatchUnselection) {
            for (int i = 0, len = mPanels.size(); i < len; i++) {
                ZeeFragmentBase fragment = mPanels.get(i).getFragment();
                if (fragment != currentFragment && fragment.isAttached()) {
                    fragment.onUnselection();
                }
            }
        }
    }

    /**
     * The tag is the panel ordinal boxed as an Integer, which onTabSelected unboxes.
     */
    private ActionBar.Tab newTab(int labelResourceId, int panelId) {
        return actionBar.newTab()
                .setText(labelResourceId)
                .setTag(panelId)
                .setTabListener(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so bus events arrive only while the screen is
        // resumed.
        mBus.register(this);
        mCurrentProgrammeManager.onProgrammeSelected(null);
        remoteProgrammeManager.setCurrentProgramme(null);
        BeldetroApplication.get(RemindersManager.class).checkForRateAppReminder(this);
        WhatsNewChecker whatsNewModel = BeldetroApplication.get(WhatsNewChecker.class);
        // The what's-new screen is launched 1.5 s later through launchWhatsNewActivity.
        if (whatsNewModel.shouldShowWhatsNew()) {
            launchWhatsNewActivity(whatsNewModel);
        }
        // Re-syncs the drawer highlight with the current panel, which may have changed while
        // paused, for example through onNewIntent.
        if (mIsUsingSlideDrawer) {
            int menuIndexOfCurrentFragment = getDrawerMenuIndex();
            if (menuIndexOfCurrentFragment != -1) {
                monkeySetSelected(menuIndexOfCurrentFragment);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPause() {
        mBus.unregister(this);
        super.onPause();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onStop() {
        super.onStop();
        // This close time is compared against REMEMBER_LAST_TAB_TIMEOUT in the next onCreate.
        mAppPreferences.setHomeActivityClosedNow();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.search_menu, menu);
        // Returns the superclass result, which decides whether the menu is displayed.
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBackPressed() {
        // Back first tries to close the drawer; the activity handles back normally only outside
        // drawer mode or when closeNavigationDrawer returns false.
        if (!mIsUsingSlideDrawer || !closeNavigationDrawer()) {
            super.onBackPressed();
        }
    }

    private void saveNextStartPage(int position) {
        // Example: with the indicator layout, position 2 is GUIDE (ordinal 2); in the other
        // layouts position 2 is FULL_GUIDE (ordinal 3).
        int startPageId = getPanelTypeAtPosition(position).ordinal();
        mAppPreferences.setStartPage(startPageId);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // If the intent has no extra, -1 is passed and launchFragment handles it as an unknown id.
        int itemIndex = intent.getIntExtra(EXTRAS_FRAGMENT_TO_START_WITH, NO_SPECIFIED_FRAGMENT_TO_START);
        launchFragment(itemIndex);
    }

    @Override
    protected boolean onMenuDrawerClosed(boolean showFromTop) {
        // A false result from the superclass stops here, so listeners are not notified and the
        // seen-menu count is not incremented.
        if (!super.onMenuDrawerClosed(showFromTop)) {
            return false;
        }
        String fragmentClass = getCurrentPanel().getFragment().getClass().getName();
        notifyFragmentChangeListeners(fragmentClass);

        // shouldOpenDrawer reads this count and stops auto-opening once it reaches five.
        mAppPreferences.incrementUserHasSeenMenuCount();

        return true;
    }

    @Override
    protected void onNavigationDrawerOpened() {
        super.onNavigationDrawerOpened();
        // Clears the notified flag and records the selected navigation index before switching the
        // action bar to standard navigation while the drawer is open.
        mIsFragmentChangeListenersNotified = false;
        mLastSelectedNavigationIndex = actionBar.getSelectedNavigationIndex();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }

    /**
     * itemId is a panel ordinal. In tab mode it is looked up among the panels; with no match,
     * position stays 0, and a position beyond the tab count also falls back to tab 0. Example: ME
     * (ordinal 5) sits at position 4, so tab 4 is selected. In the other modes focusPanel receives
     * the ordinal and scrolls smoothly only in drawer mode.
     */
    private void launchFragment(int itemId) {
        if (actionBar.getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS && !mIsUsingSlideDrawer) {
            int position = 0;
            for (int i = 0; i < mPanels.size(); i++) {
                if (mPanels.get(i).getPanelTypeEnum().ordinal() == itemId) {
                    position = i;
                    break;
                }
            }
            if (position < actionBar.getNavigationItemCount()) {
                actionBar.setSelectedNavigationItem(position);
            } else {
                actionBar.setSelectedNavigationItem(0);
            }
        } else {
            boolean smoothScroll = mIsUsingSlideDrawer;
            focusPanel(itemId, smoothScroll);
        }
    }

    @Override
    protected boolean isCurrentMenuDrawerItem(int index) {
        boolean res = false;
        if (index != -1) {
            Fragment currentFragment = getCurrentPanel().getFragment();
            MenuDrawerFragment.MenuDrawerItem item = MenuDrawerFragment.MenuDrawerItem.values()[index];
            Class<? extends Fragment> fragmentClazz = item.getFragmentClass();
            res = currentFragment != null && currentFragment.getClass().isAssignableFrom(fragmentClazz);
        }
        return res;
    }

    /**
     * Scans every drawer item without stopping early, so if several match, the last one wins.
     * Items without a fragment class are skipped, and -1 means no match or no current fragment.
     */
    private int getDrawerMenuIndex() {
        int res = -1;
        Fragment currentFragment = getCurrentPanel().getFragment();
        if (currentFragment != null) {
            MenuDrawerFragment.MenuDrawerItem[] menuItems = MenuDrawerFragment.MenuDrawerItem.values();
            for (int i = 0; i < menuItems.length; i++) {
                Class<? extends Fragment> fragmentClazz = menuItems[i].getFragmentClass();
                if (fragmentClazz != null && currentFragment.getClass().isAssignableFrom(fragmentClazz)) {
                    res = i;
                }
            }
        }
        return res;
    }

    /**
     * The Handler is created on the thread running onResume, so the launch runs on the main thread
     * after 1.5 s.
     */
    private void launchWhatsNewActivity(final WhatsNewChecker whatsNewModel) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                whatsNewModel.launchWhatsNewActivity(HomeActivity.this);
            }
        }, 1500l);
    }

    /**
     * True for list or tab action-bar navigation, or whenever the pager indicator is in use; in
     * drawer mode it is true only if the action bar is in list or tab mode.
     */
    public boolean isInNavigationMode() {
        int navigationMode = actionBar.getNavigationMode();
        return navigationMode == ActionBar.NAVIGATION_MODE_LIST
                || navigationMode == ActionBar.NAVIGATION_MODE_TABS
                || mNavigationMode == NavigationMode.TABBED_INDICATOR;
    }

    public void onCreateTvRoomButtonClicked(View v) {
        TvRoomsEditorActivity.start(this);
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        if (tab != null) {
            int panelId = (Integer) tab.getTag();
            int position = 0;
            for (int i = 0; i < mPanels.size(); i++) {
                if (mPanels.get(i).getPanelTypeEnum().ordinal() == panelId) {
                    position = i;
                    break;
                }
            }
            mPager.setCurrentItem(position);
        } else {
            Logger.d(TAG, "null Tab selected... startup?");
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    protected List<FragmentPageDescriptor> createPanels() {
        List<FragmentPageDescriptor> panels = Lists.newArrayList();

        panels.add(createFeedPanel());
        panels.add(createPanel(HomePanelType.DISCOVER, false));
        if (!mIsUsingSlideDrawer && findViewById(R.id.view_pager_indicator) != null) {
            panels.add(createPanel(HomePanelType.GUIDE, false));
        } else {
            panels.add(createPanel(HomePanelType.FULL_GUIDE, false));
            panels.add(createPanel(HomePanelType.MY_GUIDE, false));
        }
        panels.add(createPanel(HomePanelType.ME, false));
        return panels;
    }

    /**
     * The long-click toggle is attached only when preferences offer the shortcut. A long click
     * flips the stored setting, re-dispatches selection, shows the refresh spinner and a toast,
     * and is consumed only when the feed is the current panel.
     */
    private FragmentPageDescriptor createFeedPanel() {
        final HomePanelType panelType = HomePanelType.FEED;
        FragmentPageDescriptor panel = createPanel(panelType, false);
        if (mAppPreferences.shouldOfferBestOfBeamlyShortcut()) {
            panel.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    boolean broadcast = false;
                    if (getCurrentPanel().getPanelTypeEnum() == panelType) {
                        broadcast = !mAppPreferences.isBestOfBeamlyEnabled();
                        mAppPreferences.setBestOfBeamlyEnabled(broadcast);
                        dispatchOnSelectionCurrentFragment();
                        ((PullToRefreshLayout) rootView.findViewById(R.id.ptr_layout)).setRefreshing(true);
                        toastManager.showFeedTypeChanged(broadcast);
                        return true;
                    }
                    return false;
                }
            });
        }
        return panel;
    }

    /**
     * Reuses a fragment the fragment manager already holds under this panel's tag, so a recreated
     * activity keeps the restored fragment rather than adding a second one. A new fragment is
     * created only when none is found, and ME also gets an argument bundle. The result is null
     * only if no fragment was found or created; every caller here passes false for hidden.
     */
    private FragmentPageDescriptor createPanel(HomePanelType homePanelType, boolean hidden) {
        FragmentPageDescriptor f = null;
        FragmentManager fm = getSupportFragmentManager();
        ZeeFragmentBase panel = (ZeeFragmentBase) fm.findFragmentByTag(getFragmentTag(homePanelType.ordinal()));
        if (panel == null) {
            switch (homePanelType) {
                case DISCOVER:
                    panel = new DiscoverFragment();
                    break;
                case FEED:
                    panel = new FeedFragment();
                    break;
                case FULL_GUIDE:
                    panel = new EpgFragment();
                    break;
                case MY_GUIDE:
                    panel = new MyTvWeekFragment();
                    break;
                case GUIDE:
                    panel = new GuideSlitherFragment();
                    break;
                case ME:
                    panel = new MyProfileFragment();
                    panel.setArguments(ProfileFragment.createArgsBundle(null));
                default:
                    break;
            }
        }
        if (panel != null) {
            f = new FragmentPageDescriptor(homePanelType, getResources().getString(homePanelType.getLabelResId()), panel);
            f.setHidden(hidden);
        }
        return f;
    }
}
