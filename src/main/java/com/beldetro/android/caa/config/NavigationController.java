/*
 * Lazy singleton that holds whether sliding drawer navigation is in use, starting from the stored
 * preference. A user choice is saved to preferences and marks the mode as user-chosen. setVariant
 * applies an A/B variant only when AB_TEST_ACTIVE is set and either override is requested or the
 * user has not chosen.
 */
package com.beldetro.android.caa.config;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.utils.Logger;

public class NavigationController {
    public static boolean AB_TEST_ACTIVE = false;
    private static final String TAG = NavigationController.class.getSimpleName();
    public static final boolean SLIDE_IS_APP_DEFAULT = false;
    private boolean mIsUsingSlideDrawer;
    private boolean mUserChosenNavMode;

    private static NavigationController instance;
    private NavigationController() {
        AppPreferences appPreferences = BeldetroApplication.get(AppPreferences.class);
        mIsUsingSlideDrawer = appPreferences.useSlideNavigation();
    }
    public static NavigationController instance() {
        if (instance==null) {
            // The first call reads AppPreferences through the application, so the application must
            // be ready before instance is first used.
            instance = new NavigationController();
        }
        return instance;
    }
    public boolean isUsingSlidingDrawer() {
        return mIsUsingSlideDrawer;
    }
    public void setUsingSlidingDrawer(boolean isUsing, boolean userChanged) {
        // Note: during AB if user manually changes drawer, this takes priority
        Logger.d(TAG, "setUsingSlidingDrawer() "+isUsing+"(from user: "+userChanged);
        mIsUsingSlideDrawer = isUsing;
        mUserChosenNavMode = userChanged; //if the user chose this, override any AB assignments
        if (userChanged) {
            AppPreferences appPreferences = BeldetroApplication.get(AppPreferences.class);
            appPreferences.setSlideNavigationPreferred(isUsing);
        }
    }

    public void setVariant(int variant, boolean override) {
        if (AB_TEST_ACTIVE) {
            // Variant 1 means the drawer; any other number, such as 0 or 2, means no drawer.
            boolean isUsing =  (variant == 1);
            if (override || !mUserChosenNavMode) {
                setUsingSlidingDrawer(isUsing, false);
            }
        } else {
            // With the test inactive, the drawer is switched off regardless of override or any
            // user choice.
            setUsingSlidingDrawer(false, false);
        }
    }

    public void onUpgrade() {
    }
}
