/*
 * Maps each setup step to the fragment class that displays it and tracks which step is current.
 * Callers move between steps with changeState. getCurrentFragment creates the fragment for the
 * current step by reflection and caches it until the state changes, while getFragmentForState
 * builds a new instance on every call. States declared without a class, such as BEGIN, TV_BEGIN or
 * FINISH, mark the edges of a sub flow and produce null instead of a fragment.
 */
package com.beldetro.android.caa.setup;

import com.beldetro.android.caa.setup.screen.BaseSetupFragment;
import com.beldetro.android.caa.setup.screen.ChooseLoginTypeFragment;
import com.beldetro.android.caa.setup.screen.ChooseSignupTypeFragment;
import com.beldetro.android.caa.setup.screen.ConnectFragment;
import com.beldetro.android.caa.setup.screen.EmailSigninFragment;
import com.beldetro.android.caa.setup.screen.EmailSignupCompletionFragment;
import com.beldetro.android.caa.setup.screen.FollowCelebritiesSetupFragment;
import com.beldetro.android.caa.setup.screen.FollowGenresSetupFragment;
import com.beldetro.android.caa.setup.screen.FollowShowsSetupFragment;
import com.beldetro.android.caa.setup.screen.ForgotPasswordFragment;
import com.beldetro.android.caa.setup.screen.InAppSignupFacebookFragment;
import com.beldetro.android.caa.setup.screen.InAppSignupTwitterFragment;
import com.beldetro.android.caa.setup.screen.InAppSignupBeldetroFragment;
import com.beldetro.android.caa.setup.screen.RemoteControllerSelectDeviceFragment;
import com.beldetro.android.caa.setup.screen.RemoteControllerSetupFragment;
import com.beldetro.android.caa.setup.screen.RemoteControllerSetupStepFragment;
import com.beldetro.android.caa.setup.screen.TvMasterProviderFragment;
import com.beldetro.android.caa.setup.screen.TvOptionsFragment;
import com.beldetro.android.caa.setup.screen.TvProviderFragment;
import com.beldetro.android.caa.setup.screen.TvRegionFragment;
import com.beldetro.android.caa.setup.screen.TvZipCodeFragment;
import com.beldetro.android.caa.setup.screen.WelcomeFragment;

/**
 * SetupWorkflow is responsible for creating the SetupFragment objects An instance of this class is part of SetupStateHolderFragment
 * 
 */
public class SetupWorkflow {
    /**
     * {@code State} will hold the mapping ({@code mSetupFragment}) to the actual SetupFragment
     * 
     */
    public static enum State {
        /**
         * States with no class argument use the no-argument constructor and leave mSetupFragment
         * null. SIGNIN_EMAIL and LOGIN_EMAIL both map to EmailSigninFragment, so the same screen
         * class appears under two states.
         */
        BEGIN, WELCOME(WelcomeFragment.class), SIGNIN_BEGIN, SIGNUP(ChooseSignupTypeFragment.class), LOGIN(ChooseLoginTypeFragment.class), IN_APP_SIGNUP_BELDETRO(
                InAppSignupBeldetroFragment.class), IN_APP_SIGNUP_FACEBOOK(InAppSignupFacebookFragment.class), IN_APP_SIGNUP_TWITTER(
                InAppSignupTwitterFragment.class), SIGNIN_EMAIL(EmailSigninFragment.class), LOGIN_EMAIL(EmailSigninFragment.class), SIGNIN_SIGNUP_COMPLETION(
                EmailSignupCompletionFragment.class), CONNECT_BEGIN, CONNECT_CONNECT(ConnectFragment.class), CONNECT_FINISH,

        FOLLOW_GENRES(FollowGenresSetupFragment.class), FOLLOW_TOP_SHOWS(FollowShowsSetupFragment.class), FOLLOW_CELEBRITIES(FollowCelebritiesSetupFragment.class), SIGNIN_FORGOT_PASSWORD(
                ForgotPasswordFragment.class), SIGNIN_END, TV_BEGIN, TV_ZIP_CODE(TvZipCodeFragment.class), TV_MASTER_PROVIDER(TvMasterProviderFragment.class), TV_PROVIDER(
                TvProviderFragment.class), TV_REGION(TvRegionFragment.class), TV_OPTIONS(TvOptionsFragment.class), TV_FINISH, REMOTE_CTRL_START, REMOTE_CTRL_SETUP(
                RemoteControllerSetupFragment.class), REMOTE_CTRL_SETUP_STEP(RemoteControllerSetupStepFragment.class), REMOTE_CTRL_SELECT_DEVICE(
                RemoteControllerSelectDeviceFragment.class), REMOTE_CTRL_FINISH, FINISH,;
        /**
         * Null for marker states; createFragmentForState returns null for them instead of
         * throwing.
         */
        private Class<? extends BaseSetupFragment> mSetupFragment;

        private State() {

        }

        private State(Class<? extends BaseSetupFragment> fragmentClass) {
            mSetupFragment = fragmentClass;
        }
    }

    /**
     * BEGIN has no fragment, so getCurrentFragment returns null until changeState moves to a state
     * that has one.
     */
    private State mCurrentState = State.BEGIN;

    /**
     * Starts as null, which never equals mCurrentState's initial BEGIN, so the first
     * getCurrentFragment call always goes through createFragmentForState.
     */
    private State mCachedState;

    private BaseSetupFragment mCurrentFragment;

    /**
     * Do we have cached state?
     * 
     * @return the current setup fragment in a cached object.
     */
    public BaseSetupFragment getCurrentFragment() {
        // A new fragment is built only when the state differs from the cached one. Example: at
        // TV_ZIP_CODE the first call creates a TvZipCodeFragment and later calls return that same
        // instance. After changeState(TV_PROVIDER) a TvProviderFragment is created, and returning
        // to TV_ZIP_CODE creates a new TvZipCodeFragment instead of reusing the first one.
        if (mCachedState != mCurrentState) {
            mCachedState = mCurrentState;
            mCurrentFragment = createFragmentForState(mCurrentState);
        }

        return mCurrentFragment;
    }

    /**
     * 
     * @param state
     *            the state we need the fragment for
     * @return the fragment for the {@code state} if exists
     */
    public BaseSetupFragment getFragmentForState(State state) {
        // Does not touch the cache or the current state, so it can build a fragment for any step
        // without moving the workflow.
        return state == null ? null : createFragmentForState(state);
    }

    /**
     * Helper method to encapsulate the Exceptions. State must be valid
     * 
     * @param state
     *            State of the Fragment
     * @return The Fragment
     */
    private BaseSetupFragment createFragmentForState(State state) {
        try {
            // newInstance needs an accessible no-argument constructor on the fragment class. If it
            // fails, the checked exception is wrapped in a RuntimeException naming the class, so a
            // bad mapping fails loudly when that state is reached.
            return state.mSetupFragment != null ? state.mSetupFragment.newInstance() : null;
        } catch (InstantiationException e) {
            throw new RuntimeException(String.format("Error initiating workflow state with fragment class: %s", state.mSetupFragment.getSimpleName()), e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(String.format("Error initiating workflow state with fragment class: %s", state.mSetupFragment.getSimpleName()), e);
        }
    }

    public State getCurrentState() {
        return mCurrentState;
    }

    public void changeState(State newState) {
        // There is no check here. newState must not be null, because the next getCurrentFragment
        // call would otherwise dereference it in createFragmentForState and throw
        // NullPointerException.
        mCurrentState = newState;
    }
}
