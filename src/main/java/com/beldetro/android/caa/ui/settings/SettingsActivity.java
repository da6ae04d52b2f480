/*
 * Hosts the settings menu and picks its behaviour from the inflated layout. When a details holder
 * exists it works as a two-pane screen that swaps fragments into that holder and marks the chosen
 * menu button; otherwise entries open their own activity or web page. onCreate wires the shared
 * buttons, detects the layout, prepares the optional rows and then opens the section requested by
 * the intent, and onNewIntent repeats that last step when the activity is reused. The Section enum
 * links each menu tag to an optional activity used on single-pane screens.
 */
package com.beldetro.android.caa.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.configservice.ConfigServiceManager;
import com.beldetro.android.caa.remotecontrol.RemoteControlManager;
import com.beldetro.android.caa.ui.openbox.WebViewActivity;
import com.beldetro.android.caa.ui.profile.detail.EditProfileActivity;
import com.beldetro.android.caa.ui.settings.remotecontrol.SettingsRemoteControlActivity;
import com.beldetro.android.caa.ui.shared.SupportWebViewFragment;
import com.beldetro.android.caa.ui.shared.ViewUtils;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;
import com.beldetro.android.caa.utils.collections.Lists;
import com.beldetro.android.caa.utils.collections.Maps;

import epg.CurrentProviderManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import misc.WhatsNewChecker;

import tracking.easytracker.beldetro.EasyTracker;

public class SettingsActivity extends ZeeActivityBase {

    /**
     * Intent extra holding a Section to open on arrival; read by openSectionFromIntent.
     */
    public static final String KEY_INITIAL_SECTION = "initial_section";

    /**
     * True when the layout has a details holder; set once in onCreate and read wherever the code
     * chooses between fragments and separate activities.
     */
    private boolean mTwoPaneLayout;
    /**
     * Menu buttons found by tag in the two-pane layout, keyed by section; stays null in
     * single-pane mode.
     */
    private Map<Section, SettingsMainItemView> mMenuButtons;
    /**
     * Section whose button is currently marked selected, or null before the first selection; lets
     * updateMenuButtons clear just the previous one.
     */
    private Section mCurrentSection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConfigServiceManager configServiceManager = BeldetroApplication.get(ConfigServiceManager.class);
        actionBar.setTitle(R.string.settings_settings);
        setContentView(R.layout.settings);
        setActionBarColor(getResources().getColor(R.color.bmy_coral), false);

        // Listeners are attached before the layout is inspected, so the single-pane What's New
        // setup below can replace the listener on the same row.
        initSimpleButtons();

        // The layout variant chosen by resources decides the mode: only the two-pane layout
        // contains the details holder.
        mTwoPaneLayout = findViewById(R.id.settings_details_holder) != null;
        if (mTwoPaneLayout) {
            // set all menu buttons on the two-pane layout
            mMenuButtons = new HashMap<Section, SettingsMainItemView>();
            View menuGroup = findViewById(R.id.settings_menu_container);
            View view;
            // Each section's button is looked up by its tag; a section whose tag does not match a
            // SettingsMainItemView gets no entry in the map.
            for (Section section : Section.values()) {
                view = menuGroup.findViewWithTag(section.getTag());
                if (view instanceof SettingsMainItemView) {
                    mMenuButtons.put(section, (SettingsMainItemView) view);
                }
            }
            // The testing entry becomes visible only in debug mode or with full logging on.
            if (mAppPreferences.isDebugMode() || mAppPreferences.isFullLoggingEnabled()) {
                mMenuButtons.get(Section.TESTING).setVisibility(View.VISIBLE);
            }
            // Marks General as selected before any intent is handled, so a menu button is
            // highlighted from the start.
            updateMenuButtons(Section.GENERAL);
        } else {
            TextView txtWhatsNew = (TextView) findViewById(R.id.settings_whats_new);
            if (txtWhatsNew != null) {
                View txtWhatsNewSeperator = findViewById(R.id.settings_whats_new_seperator);
                // Shown only when config is loaded and reports a note for the installed version
                // number; otherwise the row and its separator are removed from the layout with
                // GONE.
                boolean showWhatsNew = configServiceManager.getConfigCaa() != null
                        && configServiceManager.getConfigCaa().isWhatsNewAvailable(mAppPreferences.getAppVersionNumber().toString());
                if (showWhatsNew) {
                    txtWhatsNew.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BeldetroApplication.get(WhatsNewChecker.class).launchWhatsNewActivity(SettingsActivity.this);
                        }
                    });
                    txtWhatsNew.setVisibility(View.VISIBLE);
                    txtWhatsNewSeperator.setVisibility(View.VISIBLE);
                } else {
                    txtWhatsNew.setVisibility(View.GONE);
                    txtWhatsNewSeperator.setVisibility(View.GONE);
                }
            }
            View testingAndLoggingPanel = findViewById(R.id.settings_testingandloggingpanel);
            if (testingAndLoggingPanel != null) {
                if (mAppPreferences.isDebugMode() || mAppPreferences.isFullLoggingEnabled()) {
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    // In single-pane mode the testing panel is embedded in this screen, tagged
                    // with the testing section's tag.
                    ft.replace(R.id.settings_testingandloggingpanel, new SettingsTestingFragment(), Section.TESTING.getTag());
                    ft.commit();
                    testingAndLoggingPanel.setVisibility(View.VISIBLE);
                } else {
                    testingAndLoggingPanel.setVisibility(View.GONE);
                }
            }
        }

        // Runs last because it depends on mTwoPaneLayout and mMenuButtons set above.
        openSectionFromIntent(getIntent());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.settings_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final boolean handled;
        switch (item.getItemId()) {
            // The edit-profile action is consumed here; every other item goes to the base class.
            case R.id.edit_profile: {
                EditProfileActivity.startActivity(this);
                handled = true;
                break;
            }
            default: {
                handled = super.onOptionsItemSelected(item);
            }
        }
        return handled;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Logged on every start, so coming back to this activity from another screen records
        // another view.
        trackPageView();
    }

    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Because createIntent uses CLEAR_TOP with SINGLE_TOP, a running instance receives new
        // requests here instead of being recreated, so the requested section is opened again.
        openSectionFromIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on each resume so the remote entry follows the manager's current enabled state
        // and the current provider.
        updateRemoteButton();
    }

    public static void startActivity(Context context) {
        // Opens settings with no preset section, which leaves two-pane screens on General.
        startActivity(context, null);
    }

    public static void startActivity(Context context, Section initialSection) {
        context.startActivity(createIntent(context, initialSection));
    }

    /**
     * NEW_TASK lets a non-activity context start it; CLEAR_TOP with SINGLE_TOP brings an existing
     * instance forward, removing activities above it, instead of stacking a second one.
     */
    public static Intent createIntent(Context context, Section initialSection) {
        Intent intent = new Intent(context, SettingsActivity.class);
        if (initialSection != null) {
            intent.putExtra(KEY_INITIAL_SECTION, initialSection);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    public boolean isTwoPaneLayout() {
        return mTwoPaneLayout;
    }

    /**
     * Maps the clicked button's tag back to a Section and shows the fragment the button supplies;
     * views of any other type are ignored.
     */
    public void onMenuItemClick(View view) {
        if (view instanceof SettingsMainItemView) {
            SettingsMainItemView menuItem = (SettingsMainItemView) view;
            Section section = Section.parse(view.getTag().toString());
            changeDetailFragment(section, menuItem.getFragment());
        }
    }

    /**
     * Each listener is attached only if its view exists in the current layout variant, so this
     * serves both layouts.
     */
    private void initSimpleButtons() {
        ViewUtils.setOnClickListenerIfPresent(findViewById(R.id.settings_edit_profile), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditProfileActivity.startActivity(v.getContext());
            }
        });

        ViewUtils.setOnClickListenerIfPresent(findViewById(R.id.settings_feedback), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserVoiceLauncher.launchContactUs(v.getContext());
            }
        });

        ViewUtils.setOnClickListenerIfPresent(findViewById(R.id.settings_help), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWebViewFragment(Section.HELP, mServiceUrls.getCorporateHelpUrl());
            }
        });

        ViewUtils.setOnClickListenerIfPresent(findViewById(R.id.settings_whats_new), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BeldetroApplication.get(WhatsNewChecker.class).launchWhatsNewActivity(SettingsActivity.this);
            }
        });

        ViewUtils.setOnClickListenerIfPresent(findViewById(R.id.settings_about), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two-pane screens show About in the details holder; single-pane screens open it
                // as its own activity, reusing an existing instance through CLEAR_TOP and
                // SINGLE_TOP.
                if (mTwoPaneLayout) {
                    changeDetailFragment(Section.ABOUT, new SettingsAboutFragment());
                } else {
                    Intent intent = new Intent(v.getContext(), SettingsAboutActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            }
        });
    }

    private void openSectionFromIntent(final Intent intent) {
        // Anything that is not a Section, including a missing extra, falls to the default branch.
        Serializable sectionExtra = intent.getSerializableExtra(KEY_INITIAL_SECTION);
        if (sectionExtra instanceof Section) {
            Section initialSection = (Section) sectionExtra;
            // Two-pane screens open the section by clicking its button; a section with no button
            // in the map is ignored.
            if (mTwoPaneLayout) {
                SettingsMainItemView btn = mMenuButtons.get(initialSection);
                if (btn != null) {
                    btn.performClick();
                }
            } else if (initialSection.getActivityClass() != null) {
                startActivity(new Intent(this, initialSection.getActivityClass()));
                finish();
            }
        } else if (mTwoPaneLayout) {
            // With no requested section, two-pane screens open General.
            mMenuButtons.get(Section.GENERAL).performClick();
        }
    }

    private void changeDetailFragment(Section section, Fragment fragment) {
        // A null fragment changes nothing, neither the selection nor the details pane.
        if (fragment != null) {
            updateMenuButtons(section);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // replace removes whatever fragment is in the holder and tags the new one with the
            // section tag.
            ft.replace(R.id.settings_details_holder, fragment, section.getTag());
            ft.commit();
        }
    }

    private void showWebViewFragment(Section section, String url) {
        // Two-pane screens load the page into a fragment in the details holder; otherwise a
        // separate zoomed web view activity opens without subtitle.
        if (mTwoPaneLayout) {
            // show the webview here
            SupportWebViewFragment webViewFragment = new SupportWebViewFragment();
            webViewFragment.setUrl(url);
            changeDetailFragment(section, webViewFragment);
        } else {
            new WebViewActivity.IntentBuilder(this, url)
                    .setIsZoomed(true)
                    .setShowSubtitle(false)
                    .startActivity();
        }
    }

    private void updateRemoteButton() {
        // Only the two-pane layout has a remote menu button, so single-pane screens skip this.
        if (mTwoPaneLayout) {
            RemoteControlManager remoteControlManager = BeldetroApplication.get(RemoteControlManager.class);
            SettingsMainItemView remoteBtn = mMenuButtons.get(Section.REMOTE);
            if (remoteControlManager.isEnabled()) {
                remoteBtn.setVisibility(View.VISIBLE);
                // The icon depends on the current provider's type: one type gets its own remote
                // icon, all others the default.
                boolean isComcastProvider = BeldetroApplication.get(CurrentProviderManager.class).getCurrentProvider().isComcast();
                if (isComcastProvider) {
                    remoteBtn.setIcon(R.drawable.settings_remote_icon_xfinity);
                } else {
                    remoteBtn.setIcon(R.drawable.settings_remote_icon);
                }
            } else {
                remoteBtn.setVisibility(View.GONE);
            }
        }
    }

    private void updateMenuButtons(Section selectedSection) {
        // Nothing changes when the section is already selected; otherwise the previous button is
        // cleared before the new one is marked, so at most one is selected.
        if (selectedSection != mCurrentSection) {
            if (mCurrentSection != null) {
                mMenuButtons.get(mCurrentSection).setSelectedState(false);
            }
            mMenuButtons.get(selectedSection).setSelectedState(true);
            mCurrentSection = selectedSection;
        }
    }

    private void trackPageView() {
        // Builds the event payload: one item map inside an "items" list, sent as a feature-shown
        // event.
        Map<String, Object> gaParams = Maps.newHashMap();
        Map<String, Object> item = Maps.newHashMap();
        item.put("ft", "me");
        item.put("ityp", "me");
        item.put("loc", "me");
        item.put("cnt", 1);
        item.put("token", "settings");
        List<Map<String, Object>> items = Lists.newArrayList();
        items.add(item);
        gaParams.put("items", items);
        mEasyTracker.trackEvent(EasyTracker.GaEvent.FEATURE_SHOWN, gaParams);
    }

    /**
     * Settings sections, each with the tag that links it to its menu view and fragment, plus an
     * optional activity used to open it on single-pane screens.
     */
    public enum Section {
        GENERAL("general"),
        REMOTE("remote", SettingsRemoteControlActivity.class),
        PRIVACY("privacy", SettingsPrivacyActivity.class),
        ALERTS("alerts", SettingsAlertsActivity.class),
        FEEDBACK("feedback"),
        HELP("help"),
        ABOUT("about", SettingsAboutActivity.class),
        TESTING("testing");

        private final String mTag;
        private final Class<? extends Activity> mActivityClass;

        /**
         * Linear search by exact tag; a null or unknown tag returns null, e.g. "remote" gives
         * REMOTE and "Remote" gives null.
         */
        public static Section parse(String tag) {
            if (tag != null) {
                for (Section section : values()) {
                    if (tag.equals(section.mTag)) {
                        return section;
                    }
                }
            }
            return null;
        }

        /**
         * Sections with no activity of their own, which single-pane screens cannot open directly
         * from an intent.
         */
        Section(String tag) {
            this(tag, null);
        }

        Section(String tag, Class<? extends Activity> activityClass) {
            mTag = tag;
            mActivityClass = activityClass;
        }

        public Class<? extends Activity> getActivityClass() {
            return mActivityClass;
        }

        public String getTag() {
            return mTag;
        }
    }
}
