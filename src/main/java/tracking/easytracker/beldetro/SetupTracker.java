/*
 * Builds analytics page views and setup events for the account setup screens, tagging each with a
 * flow label and a type label. Both labels start at NONE; the first constructor derives them from
 * a launch configuration, while the second takes them as given. chooseLoginRoute,
 * chooseNewUserRoute and setFlow can change the flow later, and each tracking call reads the
 * current value at the moment it runs. Every tracking method dereferences the injected
 * mEasyTracker, so each constructor calls BeldetroApplication.inject before doing anything else.
 */
package tracking.easytracker.beldetro;

import android.text.TextUtils;

import com.andreabaccega.widget.FormEditText;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.setup.SetupActivityLauncher;
import com.beldetro.android.caa.setup.SetupWorkflow;
import com.beldetro.android.caa.setup.view.DateOfBirthField;
import com.beldetro.android.caa.utils.LoginChecker;
import com.beldetro.android.caa.utils.collections.Lists;
import com.beldetro.android.caa.utils.collections.Maps;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

import tracking.easytracker.beldetro.event.SetupClickEvent;

/**
 * Manages the setup tracking depending on the signup flow type
 */
public class SetupTracker {

    /**
     * Each label is sent as the flow value with every page view and event; NONE carries an empty
     * label.
     */
    public enum Flow {
        FRESH_INSTALL("fresh-install"),
        IN_APP("in-app"),
        LOGIN("login"),
        NONE("");

        private String mFlow;

        Flow(String label) {
            mFlow = label;
        }

        public String getLabel() {
            return mFlow;
        }
    }

    /**
     * Each label replaces the ":type" placeholder in page paths and is passed alongside events;
     * for example, FROM_LEGACY turns "/connect-network?type=:type" into
     * "/connect-network?type=from-legacy".
     */
    public enum Type {
        NEW("new"),
        FROM_LEGACY("from-legacy"),
        NONE("");

        private String mLabel;

        Type(String type) {
            mLabel = type;
        }

        public String getLabel() {
            return mLabel;
        }
    }

    /**
     * These defaults remain in place whenever the launch configuration matches none of the modes
     * handled in initFlow or initType.
     */
    private Flow mFlow = Flow.NONE;
    private Type mType = Type.NONE;

    @Inject EasyTracker mEasyTracker;

    /**
     * Injection runs first, then flow and type are derived from the same configuration
     * independently of each other.
     */
    public SetupTracker(SetupActivityLauncher.LaunchConfiguration launchConfig) {
        BeldetroApplication.inject(this);

        initFlow(launchConfig);
        initType(launchConfig);
    }

    public SetupTracker(Flow flow, Type type) {
        BeldetroApplication.inject(this);

        mFlow = flow;
        mType = type;
    }

    /**
     * IN_APP_SIGNUP and CONNECT map to IN_APP, and SIGNUP maps to FRESH_INSTALL. LOGIN is never
     * chosen here; only chooseLoginRoute or setFlow can set it.
     */
    private void initFlow(SetupActivityLauncher.LaunchConfiguration launchConfig) {
        if (launchConfig.isInMode(SetupActivityLauncher.SetupMode.IN_APP_SIGNUP, SetupActivityLauncher.SetupMode.CONNECT)) {
            mFlow = Flow.IN_APP;
        } else if (launchConfig.isInMode(SetupActivityLauncher.SetupMode.SIGNUP)) {
            mFlow = Flow.FRESH_INSTALL;
        }
    }

    /**
     * The mode alone decides the type, except under SIGNUP, where the signup type decides. Note
     * that CONNECT gives NEW here even though initFlow gives it the IN_APP flow.
     */
    private void initType(SetupActivityLauncher.LaunchConfiguration launchConfig) {
        SetupActivityLauncher.SetupMode setupMode = launchConfig.getMode();
        LoginChecker.SignupType signupType = launchConfig.getSignupType();

        if (setupMode == SetupActivityLauncher.SetupMode.CONNECT) {
            mType = Type.NEW;
        } else if (setupMode == SetupActivityLauncher.SetupMode.IN_APP_SIGNUP) {
            mType = Type.FROM_LEGACY;
        } else if (setupMode == SetupActivityLauncher.SetupMode.SIGNUP) {
            if (signupType == LoginChecker.SignupType.NEW_INSTALL) {
                mType = Type.NEW;
            } else if (signupType != null) {
                mType = Type.FROM_LEGACY;
            }
        }
    }

    public Flow getFlow() {
        return mFlow;
    }

    public Type getType() {
        return mType;
    }

    /**
     * Overrides whatever flow the constructor derived, so every later page view and event reports
     * "login".
     */
    public void chooseLoginRoute() {
        mFlow = Flow.LOGIN;
    }

    public void chooseNewUserRoute() {
        mFlow = Flow.FRESH_INSTALL;
    }

    public void setFlow(Flow flow) {
        this.mFlow = flow;
    }

    /**
     * The fixed image value "table" matches the "&image=table" that trackWelcomePageView appends.
     */
    public void trackSetupComplete() {
        Map<String, Object> valuesPairs = new HashMap<String, Object>();
        valuesPairs.put("image", "table");
        mEasyTracker.trackSetupEvent(EasyTracker.GaSetupEvent.COMPLETE, valuesPairs, getGaFlow(), getGaType());
    }

    public void trackWelcomeGoogleClick() {
        mEasyTracker.trackSetupEvent(EasyTracker.GaSetupEvent.WELCOME_GOOGLE_CLICK, getGaFlow(), getGaType());
    }

    public void trackWelcomeFacebookClick() {
        mEasyTracker.trackSetupEvent(EasyTracker.GaSetupEvent.WELCOME_FACEBOOK_CLICK, getGaFlow(), getGaType());
    }

    /**
     * The mvt value "1" matches the one substituted into the welcome page path.
     */
    public void trackNewAccountSuccessEvent() {
        Map<String, Object> gaParams = Maps.newHashMap();
        gaParams.put("mvt", "1");
        trackSetupEvent(EasyTracker.GaSetupEvent.NEW_ACCOUNT_SUCCESS, gaParams);
    }

    public void trackWelcomeTwitterClick() {
        mEasyTracker.trackSetupEvent(EasyTracker.GaSetupEvent.WELCOME_TWITTER_CLICK, getGaFlow(), getGaType());
    }

    public void trackConnectNetworkPageView() {
        String pageView = "/connect-network?type=:type";
        pageView = pageView.replace(":type", getGaType());
        mEasyTracker.trackSetupPageView(pageView, getGaFlow());
    }

    /**
     * Any state other than LOGIN_EMAIL, including null, is reported as "/login-or-create".
     */
    public void trackEmailSigninPageview(SetupWorkflow.State currentState) {
        String pageView;
        if (currentState == SetupWorkflow.State.LOGIN_EMAIL) {
            pageView = "/login";
        } else {
            pageView = "/login-or-create";
        }
        mEasyTracker.trackSetupPageView(pageView, getGaFlow());
    }

    private String getGaType() {
        return mType.getLabel();
    }

    public void trackEmailSignupPageview() {
        String pageView = "/create-account?type=:type";
        pageView = pageView.replace(":type", getGaType());
        mEasyTracker.trackSetupPageView(pageView, getGaFlow());
    }

    private String getGaFlow() {
        return mFlow.getLabel();
    }

    public void trackFollowGenresPageview() {
        String pageView = "/genre-select";
        mEasyTracker.trackSetupPageView(pageView, getGaFlow());
    }

    public void trackFollowTopShowsPageView() {
        String pageView = "/follow-top-shows?type=:type";
        pageView = pageView.replace(":type", getGaType());
        mEasyTracker.trackSetupPageView(pageView, getGaFlow());
    }

    public void trackFollowTopCelebsPageView() {
        String pageView = "/follow-top-celebs";
        mEasyTracker.trackSetupPageView(pageView, getGaFlow());
    }

    public void trackFollowTopTvRoomsPageView() {
        String pageView = "/follow-top-tvrooms";
        mEasyTracker.trackSetupPageView(pageView, getGaFlow());
    }

    public void trackForgotPasswordPageView() {
        // Inline form of the same placeholder substitution the other page views use; with type NEW
        // it sends "/forgotten-password?type=new".
        mEasyTracker.trackSetupPageView("/forgotten-password?type=:type".replace(":type", getGaType()), getGaFlow());
    }

    /**
     * This method and the two that follow send an identical path, so the network that was chosen
     * is not visible in the page view.
     */
    public void trackInAppSignupFacebookPageView() {
        String pageView = "/welcome-for-action?type=:type";
        pageView = pageView.replace(":type", getGaType());
        mEasyTracker.trackSetupPageView(pageView, getGaFlow());
    }

    public void trackInAppSignupTwitterPageView() {
        String pageView = "/welcome-for-action?type=:type";
        pageView = pageView.replace(":type", getGaType());
        mEasyTracker.trackSetupPageView(pageView, getGaFlow());
    }

    public void trackInAppSignupBeldetroPageView() {
        String pageView = "/welcome-for-action?type=:type";
        pageView = pageView.replace(":type", getGaType());
        mEasyTracker.trackSetupPageView(pageView, getGaFlow());
    }

    /**
     * With type FROM_LEGACY this yields "/welcome?type=from-legacy&mvt=1&image=table". ":type" is
     * replaced first, and no type label contains ":mvt", so the second replacement only touches
     * its own placeholder.
     */
    public void trackWelcomePageView() {
        String pageView = "/welcome?type=:type&mvt=:mvt";
        pageView = pageView.replace(":type", getGaType()).replace(":mvt", "1");
        pageView += "&image=table";
        mEasyTracker.trackSetupPageView(pageView, getGaFlow());
    }

    /**
     * Passes null rather than an empty map, so events sent through this overload reach EasyTracker
     * without a value map.
     */
    private void trackSetupEvent(EasyTracker.GaSetupEvent gaEvent) {
        trackSetupEvent(gaEvent, null);
    }

    /**
     * Single path that attaches the current flow and type labels to every event routed through the
     * private helpers.
     */
    private void trackSetupEvent(EasyTracker.GaSetupEvent event, Map<String, Object> valuesPairs) {
        mEasyTracker.trackSetupEvent(event, valuesPairs, getGaFlow(), getGaType());
    }

    public void trackConnectFacebookSuccessEvent() {
        trackSetupEvent(EasyTracker.GaSetupEvent.CONNECT_FACEBOOK_SUCCESS);
    }

    public void trackConnectFacebookEvent() {
        trackSetupEvent(EasyTracker.GaSetupEvent.CONNECT_FACEBOOK);
    }

    public void trackConnectGoogleEvent() {
        trackSetupEvent(EasyTracker.GaSetupEvent.CONNECT_GOOGLE);
    }

    public void trackConnectGoogleSuccessEvent() {
        trackSetupEvent(EasyTracker.GaSetupEvent.CONNECT_GOOGLE_SUCCESS);
    }

    public void trackConnectTwitterEvent() {
        trackSetupEvent(EasyTracker.GaSetupEvent.CONNECT_TWITTER);
    }

    public void trackConnectTwitterSuccessEvent() {
        trackSetupEvent(EasyTracker.GaSetupEvent.CONNECT_TWITTER_SUCCESS);
    }

    /**
     * Records which signup fields already held input when account creation was abandoned, in the
     * fixed order name, email, password, dob. For example, filling only name and email gives
     * ["name", "email"]; if nothing was filled, the "fields" key is left out, but the empty map is
     * still sent rather than null.
     */
    public void trackAccountCreateAbandonedEvent(FormEditText fullNameEditText, FormEditText emailEditText,
                                                 FormEditText passwordEditText, DateOfBirthField dobField) {

        Map<String, Object> gaParams = Maps.newHashMap();

        List<String> fields = Lists.newArrayList();
        if (!TextUtils.isEmpty(fullNameEditText.getText())) {
            fields.add(GaSignupField.NAME.toString());
        }
        if (!TextUtils.isEmpty(emailEditText.getText())) {
            fields.add(GaSignupField.EMAIL.toString());
        }
        if (!TextUtils.isEmpty(passwordEditText.getText())) {
            fields.add(GaSignupField.PASSWORD.toString());
        }
        if(!dobField.isEmpty()){
            fields.add(GaSignupField.DOB.toString());
        }

        if (!fields.isEmpty()){
            gaParams.put("fields", fields);
        }

        trackSetupEvent(EasyTracker.GaSetupEvent.ACCOUNT_CREATE_ABANDONED, gaParams);
    }

    public void trackSkipEvent() {
        trackSetupEvent(EasyTracker.GaSetupEvent.SKIP);
    }

    public void trackTvGuideSuccessEvent() {
        trackSetupEvent(EasyTracker.GaSetupEvent.TV_GUIDE_SUCCESS);
    }

    /**
     * The login-type and signup-type choice screens both report "/choose-signup", so only the flow
     * label tells them apart.
     */
    public void trackChooseLoginTypePageView() {
        String pageView = "/choose-signup";
        mEasyTracker.trackSetupPageView(pageView, getGaFlow());
    }

    public void trackChooseSignupTypePageView() {
        String pageView = "/choose-signup";
        mEasyTracker.trackSetupPageView(pageView, getGaFlow());
    }

    /**
     * Sends an authentication event with a fixed method, status and origin; flow and type are not
     * attached.
     */
    public void trackAuthenticationLoginEvent() {
        mEasyTracker.trackEvent(EasyTracker.GaEvent.AUTHENTICATION_LOGIN,
            mEasyTracker.getGaAuthMap(EasyTracker.GAauthMethod.BELDETRO, EasyTracker.GAauthStatus.SUCCESS, EasyTracker.GAauthFrom.SETUP));
    }

    /**
     * These click events carry only the screen location and the number of items followed, with no
     * flow or type label.
     */
    public void trackFollowShowsNext(int followedShows) {
        mEasyTracker.trackEvent(new SetupClickEvent(GaLocation.SETUP_FOLLOW_SHOWS, followedShows));
    }

    public void trackFollowCelebsNext(int followedCelebs) {
        mEasyTracker.trackEvent(new SetupClickEvent(GaLocation.SETUP_FOLLOW_CELEBS, followedCelebs));
    }

    public void trackFollowTvRoomsNext(int followedTvRooms) {
        mEasyTracker.trackEvent(new SetupClickEvent(GaLocation.SETUP_FOLLOW_TVROOMS, followedTvRooms));
    }

    /**
     * Each constant's lowercase name is the value put in the abandoned-signup "fields" list.
     */
    private enum GaSignupField {
        NAME,
        EMAIL,
        PASSWORD,
        DOB;

        @Override
        public String toString() {
            return name().toLowerCase(Locale.ROOT);
        }
    }
}
