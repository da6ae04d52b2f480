/*
 * A base fragment for the app's screens. onAttach casts the host to ZeeActivityBase, caches its
 * action bar, and fills protected fields with app-wide services fetched by type from the
 * application. These fields are null before the first attach and are not cleared on detach. While
 * DEBUG is set, each lifecycle callback is logged under one tag. The fragment also tracks its
 * attached state and menu visibility, so subclasses can check whether every ZeeFragmentBase
 * ancestor shows its menu. Title calls are forwarded to the activity, and an opt-in selection
 * notification can cascade to child fragments.
 */
package com.beldetro.android.caa.ui.shared;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.otto.Bus;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppGlobals;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.config.NavigationController;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.notifications.AlertManager;
import com.beldetro.android.caa.notifications.ToastManager;
import com.beldetro.android.caa.user.CurrentProgrammeManager;
import com.beldetro.android.caa.user.CurrentUserManager;
import com.beldetro.android.caa.user.connector.user.UserManager;
import com.beldetro.android.caa.utils.Logger;
import com.beldetro.android.caa.utils.LoginChecker;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import java.util.List;

import tracking.FlurryManager;
import tracking.easytracker.beldetro.EasyTracker;

public abstract class ZeeFragmentBase extends Fragment {

    private static final String TAG = "FragmentLifecycle";
    /**
     * DEBUG is a constant true, so every lifecycle log call below runs.
     */
    private static final boolean DEBUG = true;

    protected ActionBar mActionBar;
    protected AlertManager mAlertManager;
    protected AppGlobals mAppGlobals;
    protected AppPreferences mAppPreferences;
    protected Bus mBus;
    protected CurrentProgrammeManager mCurrentProgrammeManager;
    protected CurrentUserManager mCurrentUserManager;
    protected EasyTracker mEasyTracker;
    protected FlurryManager mFlurryManager;
    protected boolean mIsUsingSlideDrawer;
    protected LoginChecker mLoginChecker;
    protected ServiceUrls mServiceUrls;
    protected VolleyRequestQueue mVolleyRequestQueue;
    protected UserManager mUserManager;
    protected ToastManager mToastManager;
    protected ZeeActivityBase mActivity;
    private boolean mMenuVisible = true;
    private boolean mIsAttached;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (DEBUG) {
            Logger.v(TAG, this + " onAttach()");
        }

        // A host activity that is not a ZeeActivityBase makes this cast throw ClassCastException.
        mActivity = (ZeeActivityBase) activity;
        mActionBar = mActivity.getActionBar();

        // Each service field is filled by a type lookup on the application. Only mIsAttached is
        // reset in onDetach, so these references outlive detachment.
        mLoginChecker = BeldetroApplication.get(LoginChecker.class);
        mVolleyRequestQueue = BeldetroApplication.get(VolleyRequestQueue.class);
        mBus = BeldetroApplication.get(Bus.class);
        mCurrentProgrammeManager = BeldetroApplication.get(CurrentProgrammeManager.class);
        mCurrentUserManager = BeldetroApplication.get(CurrentUserManager.class);
        mUserManager = BeldetroApplication.get(UserManager.class);
        mAlertManager = BeldetroApplication.get(AlertManager.class);
        mToastManager = BeldetroApplication.get(ToastManager.class);
        mAppPreferences = BeldetroApplication.get(AppPreferences.class);
        mAppGlobals = BeldetroApplication.get(AppGlobals.class);
        mEasyTracker = BeldetroApplication.get(EasyTracker.class);
        mServiceUrls = BeldetroApplication.get(ServiceUrls.class);
        mFlurryManager = BeldetroApplication.get(FlurryManager.class);

        // The sliding-drawer flag is read once per attach and not refreshed afterwards.
        mIsUsingSlideDrawer = NavigationController.instance().isUsingSlidingDrawer();

        mIsAttached = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (DEBUG) {
            Logger.v(TAG, this + " onCreate()");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass returns no view here, so subclasses that show content must override this
        // method.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (DEBUG) {
            Logger.v(TAG, this + " onCreateView()");
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (DEBUG) {
            Logger.v(TAG, this + " onViewCreated()");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (DEBUG) {
            Logger.v(TAG, this + " onActivityCreated()");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (DEBUG) {
            Logger.v(TAG, this + " onStart()");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (DEBUG) {
            Logger.v(TAG, this + " onResume()");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // onSaveInstanceState is invoked with a fresh Bundle on every pause, so subclass overrides
        // run at that point. The bundle is not kept.
        onSaveInstanceState(new Bundle());
        if (DEBUG) {
            Logger.v(TAG, this + " onPause()");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (DEBUG) {
            Logger.v(TAG, this + " onStop()");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (DEBUG) {
            Logger.v(TAG, this + " onDestroyView()");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (DEBUG) {
            Logger.v(TAG, this + " onDestroy()");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mIsAttached = false;
        if (DEBUG) {
            Logger.v(TAG, this + " onDetach()");
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // The flag is recorded so that descendant fragments can read it through
        // isMenuVisibleInAllParents.
        this.mMenuVisible = menuVisible;
    }

    /**
     * Walks up the parent chain and returns false at the first ZeeFragmentBase ancestor whose menu
     * is hidden. Parents of other fragment types are skipped, and this fragment's own flag is not
     * checked.
     */
    protected boolean isMenuVisibleInAllParents() {
        Fragment parent = getParentFragment();
        while (parent != null) {
            if (parent instanceof ZeeFragmentBase && ! ((ZeeFragmentBase) parent).mMenuVisible) {
                return false;
            }
            parent = parent.getParentFragment();
        }
        return true;
    }

    public void setTitle(int resId) {
        // This requires the fragment to be attached, since mActivity is only set in onAttach.
        mActivity.setTitle(resId);
    }

    public void setTitle(CharSequence title) {
        mActivity.setTitle(title);
    }

    public void setSubtitle(CharSequence title) {
        mActivity.setSubtitle(title);
    }

    public void setSubtitle(int resid) {
        mActivity.setSubtitle(resid);
    }

    /**
     * If a activity with sub fragments, use this method to have some control over which fragments gets the selection event
     * @return true if the selection event should be passed on to the child fragments
     */
    protected boolean shouldPropagateOnSelectionToChildFragments() {
        return false;
    }

    public void onSelection() {
        // By default selection stops here, and subclasses opt in to cascading by overriding the
        // hook.
        if (shouldPropagateOnSelectionToChildFragments()) {
             //only propagates to its child fragments if shouldPropagateOnSelectionToChildFragments() is true
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            if (fragments != null) {
                // Each non-null child is cast to ZeeFragmentBase, so every child fragment must
                // extend this class when propagation is enabled. The cast is applied recursively
                // through each level.
                for (Fragment frag : fragments) {
                    if (frag != null) {
                        ((ZeeFragmentBase) frag).onSelection();
                    }
                }
            }
        }
    }

    /**
     * An empty hook that subclasses may override.
     */
    public void onUnselection() {

    }

    public boolean isAttached() {
        return mIsAttached;
    }

    protected int getActionBarColor() {
        // The colour comes from the host activity, so the fragment must be attached.
        return mActivity.getActionBarColor();
    }
}
