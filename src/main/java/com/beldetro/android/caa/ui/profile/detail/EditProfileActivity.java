/*
 * Presents the signed-in user's profile as an editable form and sends only the changed fields back
 * through the authentication facade, closing the screen once the refreshed user arrives. onCreate
 * finds the views, builds the facade and two image upload controllers, and wires buttons, text
 * watchers and focus checks. onResume re-reads the user from the manager, fills the form and picks
 * which fields to show by account type, then registers on the event bus until onPause. Each
 * confirmation dialog carries a request code that comes back through onPositiveButtonClicked or
 * onNegativeButtonClicked to start a disconnect, reconnect or delete. A single progress popup
 * reference is shared by every network call: each show replaces it and each callback path
 * dismisses it through hideProgress.
 */
package com.beldetro.android.caa.ui.profile.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.andreabaccega.widget.FormEditText;
import com.squareup.otto.Subscribe;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.authentication.AuthenticationFacade;
import com.beldetro.android.caa.authentication.callbacks.ConnectCallback;
import com.beldetro.android.caa.authentication.callbacks.UpdateCallback;
import com.beldetro.android.caa.authentication.callbacks.ZGatewayCallback;
import com.beldetro.android.caa.authentication.model.DeleteResponse;
import com.beldetro.android.caa.authentication.model.DisconnectResponse;
import com.beldetro.android.caa.authentication.model.LogoutResponse;
import com.beldetro.android.caa.authentication.model.UpdateRequest;
import com.beldetro.android.caa.authentication.model.UpdateResponse;
import com.beldetro.android.caa.authentication.model.ZGatewayError;
import com.beldetro.android.caa.config.AppGlobals;
import com.beldetro.android.caa.externalnetworks.ExternalNetwork;
import com.beldetro.android.caa.externalnetworks.facebook.FacebookAccountController;
import com.beldetro.android.caa.externalnetworks.google.GoogleAccountController;
import com.beldetro.android.caa.setup.SetupActivityLauncher;
import com.beldetro.android.caa.setup.view.DateOfBirthField;
import com.beldetro.android.caa.setup.view.LoginAlreadyConnectedToOtherAccountPopup;
import com.beldetro.android.caa.tvrooms.models.data.RoomImageUploadResponse;
import com.beldetro.android.caa.ui.profile.ProfileFragment;
import com.beldetro.android.caa.ui.settings.SettingsActivity;
import com.beldetro.android.caa.ui.shared.ConnectingButton;
import com.beldetro.android.caa.ui.shared.TypefaceUtil;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;
import com.beldetro.android.caa.user.CurrentUserManager;
import com.beldetro.android.caa.user.ProfilePhotoUploadResponse;
import com.beldetro.android.caa.user.UserStatusChangedEvent;
import com.beldetro.android.caa.user.connector.user.CurrentUser;
import com.beldetro.android.caa.user.connector.user.UserFacebook;
import com.beldetro.android.caa.user.connector.user.UserGoogle;
import com.beldetro.android.caa.user.connector.user.UserTwitter;
import com.beldetro.android.caa.utils.Logger;
import com.beldetro.android.caa.utils.collections.Maps;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.ProgressDialogFragment;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import images.UploadController;
import images.ZeeNetworkImageView;

import java.util.Locale;
import java.util.Map;

import tracking.easytracker.beldetro.EasyTracker;
import tracking.easytracker.beldetro.SetupTracker;

/**
 * Edit Profile Activity that lets the user to edit their User Details. Data like: Full Name, Email, Social Network
 * Connections can be changed here.
 */
public class EditProfileActivity extends ZeeActivityBase implements ISimpleDialogListener {

    private static final String TAG = EditProfileActivity.class.getSimpleName();

    /**
     * Intent extra key written by startActivity and read in onStart; when true, the description
     * field gets focus and the soft keyboard.
     */
    private static final String INTENT_EXTRA_FOCUS_DESCRIPTION = "focusDescription";

    /**
     * Request codes for the image pickers. They are passed to the upload controllers and matched
     * again in onActivityResult to send each result to the controller that started it.
     */
    private static final int REQUEST_CODE_COVER = 1;
    private static final int REQUEST_CODE_PHOTO = 2;

    /**
     * Request codes for SimpleDialogFragment confirmations. They arrive in onPositiveButtonClicked
     * and onNegativeButtonClicked, not in onActivityResult, so matching the image request code
     * values is harmless. Each value must stay distinct within this group.
     */
    private static final int DIALOG_DELETE = 1;
    private static final int DIALOG_DISCONNECT_FACEBOOK = 2;
    private static final int DIALOG_DISCONNECT_TWITTER = 3;
    private static final int DIALOG_DISCONNECT_GOOGLE = 4;
    /**
     * The "disconnect or reconnect" dialogs use their positive button to disconnect and their
     * negative button to reconnect. The plain disconnect dialogs use the negative button only to
     * cancel.
     */
    private static final int DIALOG_DISCONNECT_OR_RECONNECT_FACEBOOK = 5;
    private static final int DIALOG_DISCONNECT_OR_RECONNECT_TWITTER = 6;

    /**
     * Maximum description length, enforced by the description watcher in onCreate. Longer text is
     * cut back to this many characters.
     */
    private static final int DESCRIPTION_CHARS_LIMIT = 140;

    // Data and Callbacks
    private AuthenticationFacade.AuthenticationFacadeWithActivity mAuthFacadeWithActivity;
    /**
     * Snapshot of the user, taken in onCreate and replaced in onResume and by upload refresh
     * callbacks. doUpdate diffs against it, and isAllValid and connectToFacebook branch on its
     * account type. updateUi instead reads the manager afresh each time.
     */
    private CurrentUser mCurrentUser;

    // Views
    private ZeeNetworkImageView mCoverPhoto;
    private ZeeNetworkImageView mProfilePhoto;
    /**
     * The generic parameter must match the response class given to the constructor, because the
     * matching listener below receives that type.
     */
    private UploadController<RoomImageUploadResponse> mCoverUploadController;
    private UploadController<ProfilePhotoUploadResponse> mPhotoUploadController;

    /**
     * Each connecting button holds two click listeners. One runs while the button shows
     * disconnected and one while it shows connected, so the state set by the update*View methods
     * decides which action a tap takes.
     */
    private ConnectingButton mFbButton, mTWButton, mGoogleButton;

    private FormEditText mFullNameEditText;

    private FormEditText mEmailEditText;

    /**
     * The password field and the date-of-birth panel are shown only for accounts where
     * isBeldetroAccount is false (see onResume). The same condition makes isAllValid check them.
     */
    private View mPwdField;

    private View mDobPanel;

    private FormEditText mPwdEditText;

    private DateOfBirthField mDobField;

    private Button mDeleteAccountButton;

    private View mPhotoUploadBtn;

    private EditText mTxtDescription;
    /**
     * Stays null until onCreateOptionsMenu runs. updateUi does nothing while it is null, so text
     * changes made before then leave Save in its initial disabled state.
     */
    private MenuItem mSaveButton;

    /**
     * Only one popup is tracked. Showing a second replaces the reference, and hideProgress then
     * dismisses only the newest one.
     */
    private DialogFragment mProgressPopup;
    private SetupTracker mSetupTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tracks the Facebook, Google and Twitter connect attempts and successes in this screen as
        // an in-app flow.
        mSetupTracker = new SetupTracker(SetupTracker.Flow.IN_APP, SetupTracker.Type.NEW);

        mCurrentUser = currentUserManager.getCurrentUser();
        // The facade is given this activity so it can run sign-in flows that return through
        // onActivityResult. onActivityResult forwards every result to it before handling upload
        // codes. The dependencies passed are inherited from the base activity.
        mAuthFacadeWithActivity = new AuthenticationFacade.AuthenticationFacadeWithActivity(this,
                mVolleyRequestQueue,
                currentUserManager,
                this.mEasyTracker,
                mAppPreferences,
                BeldetroApplication.get(AppGlobals.class),
                mBus);

        // The layout must be inflated before any findViewById call below, or those lookups return
        // null.
        setContentView(R.layout.edit_profile_activity);

        actionBar.setTitle(R.string.edit_profile_actionbar_header);

        this.mGoogleButton = (ConnectingButton) findViewById(R.id.edit_profile_google_button);
        this.mFbButton = (ConnectingButton) findViewById(R.id.edit_profile_fb_button);
        this.mTWButton = (ConnectingButton) findViewById(R.id.edit_profile_tw_button);
        this.mDeleteAccountButton = (Button) findViewById(R.id.delete_profile_button);
        this.mTxtDescription = (EditText) findViewById(R.id.edit_profile_description);
        // set up cover upload
        this.mCoverPhoto = (ZeeNetworkImageView) findViewById(R.id.profile_cover);
        // The cover upload uses the TV_ROOM_IMAGE image type and expects a
        // RoomImageUploadResponse. Its picker result arrives under REQUEST_CODE_COVER.
        this.mCoverUploadController = new UploadController<RoomImageUploadResponse>(this, UploadController.ImageType.TV_ROOM_IMAGE, RoomImageUploadResponse.class, mBus, REQUEST_CODE_COVER);
        this.mCoverUploadController.initViews(findViewById(R.id.cover_upload), (ProgressBar) findViewById(R.id.cover_upload_progress));
        // The listener fields are initialised by their declarations, which run during
        // construction, before onCreate, so they are non-null here.
        this.mCoverUploadController.setOnUploadCompleteListener(mCoverUploadCompleteListener);
        // set up photo uploads
        this.mProfilePhoto = (ZeeNetworkImageView) findViewById(R.id.profile_photo);
        this.mPhotoUploadBtn = findViewById(R.id.photo_upload);
        // The profile photo upload uses the PROFILE_IMAGE type. Its button, mPhotoUploadBtn, is
        // shown only for Beldetro accounts in onResume.
        this.mPhotoUploadController = new UploadController<ProfilePhotoUploadResponse>(this, UploadController.ImageType.PROFILE_IMAGE, ProfilePhotoUploadResponse.class, mBus, REQUEST_CODE_PHOTO);
        this.mPhotoUploadController.initViews(mPhotoUploadBtn, (ProgressBar) findViewById(R.id.photo_upload_progress));
        this.mPhotoUploadController.setOnUploadCompleteListener(mPhotoUploadCompleteListener);

        this.mFullNameEditText = (FormEditText) findViewById(R.id.full_name_edit);
        this.mEmailEditText = (FormEditText) findViewById(R.id.email_edit);
        this.mPwdEditText = (FormEditText) findViewById(R.id.pwd_edit);
        this.mPwdField = findViewById(R.id.pwd_field);

        this.mDobPanel = findViewById(R.id.date_of_birth_field);
        // The date listener does nothing, so picking a date never calls updateUi. A date change
        // alone leaves the Save button's state as it was.
        this.mDobField = new DateOfBirthField(this.mDobPanel,
                this,
                new DateOfBirthField.OnDateSetListener() {
                    @Override
                    public void onDateSet() {

                    }
                });

        TypefaceUtil.setRobotoRegular(this.mTxtDescription);

        // A disconnected Twitter button starts a connection straight away. A connected one goes
        // through onTWViewClick, which picks a dialog based on the stored token.
        this.mTWButton.setDisconnectedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectToTwitter();
            }
        });

        this.mTWButton.setConnectedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTWViewClick();
            }
        });

        // Same pairing for Facebook. Taps in connected state go through onFBViewClick, which
        // offers reconnect when the token has expired.
        this.mFbButton.setDisconnectedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectToFacebook();
            }
        });

        this.mFbButton.setConnectedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFBViewClick();
            }
        });

        // With the flag off, the Google button gets neither visibility nor listeners here, so it
        // keeps whatever the layout gives it.
        if (GoogleAccountController.IS_GOOGLE_ACCOUNT_ENABLED) {
            this.mGoogleButton.setVisibility(View.VISIBLE);
            this.mGoogleButton.setDisconnectedClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    connectToGoogle();
                }
            });
            this.mGoogleButton.setConnectedClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A connected Google account always gets the plain disconnect dialog. No
                    // expired-token branch exists for Google.
                    showDisconnectPopup(ExternalNetwork.GOOGLE);
                }
            });
        }

        final Button settingsButton = (Button) findViewById(R.id.edit_profile_settings_button);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsActivity.startActivity(EditProfileActivity.this, SettingsActivity.Section.PRIVACY);
            }
        });

        final Button zeeButton = (Button) findViewById(R.id.edit_profile_zee_button);
        zeeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs out through the facade (see logout), which sends the user to the login
                // screen whatever the server answers.
                logout();
            }
        });

        // Shared by the name, email and password fields so that each keystroke re-evaluates
        // whether Save should be enabled.
        final TextWatcher editorWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateUi();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        // The description gets its own watcher because, besides refreshing the Save state, it must
        // cut over-long text back to DESCRIPTION_CHARS_LIMIT.
        this.mTxtDescription.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateUi();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String description = s.toString();
                // For example, pasting text that brings the field to 150 characters keeps
                // characters 0 to 139. The watcher is removed before the rewrite so the rewrite
                // does not call back into it, and is added again afterwards. Clearing and then
                // appending leaves the cursor at the end.
                if (s.length() > DESCRIPTION_CHARS_LIMIT) {
                    description = description.substring(0, DESCRIPTION_CHARS_LIMIT);
                    mTxtDescription.removeTextChangedListener(this);
                    mTxtDescription.setText("");
                    mTxtDescription.append(description);
                    mTxtDescription.addTextChangedListener(this);
                }
            }
        });

        this.mFullNameEditText.addTextChangedListener(editorWatcher);
        this.mEmailEditText.addTextChangedListener(editorWatcher);
        // updateUi does not compare the password, so typing a password alone never enables Save.
        this.mPwdEditText.addTextChangedListener(editorWatcher);

        // On blur, each field clears its old error and is validated again (see
        // onFocusChangeListener).
        this.mFullNameEditText.setOnFocusChangeListener(onFocusChangeListener);
        this.mEmailEditText.setOnFocusChangeListener(onFocusChangeListener);
        this.mPwdEditText.setOnFocusChangeListener(onFocusChangeListener);

        this.mDeleteAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteAccount();
            }
        });

        // The keyboard starts hidden. onStart may then open it for the description when the intent
        // asks for that.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // getIntent returns the same intent on every start, so a true extra refocuses the
        // description each time the activity restarts, for example after returning from Settings.
        boolean wantsFocus = getIntent().getBooleanExtra(INTENT_EXTRA_FOCUS_DESCRIPTION, false);
        if (wantsFocus) {
            focusDescription();
        }
        trackPageView();
    }

    private void focusDescription() {
        mTxtDescription.requestFocus();
        final InputMethodManager imgr = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks the input method to show the keyboard as if the user had not
        // explicitly requested it, right after the field takes focus.
        imgr.showSoftInput(mTxtDescription, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The user is re-read and the form refilled only when a user was present at creation.
        // refresh sets the field texts, which fires the watchers and so updateUi.
        if (mCurrentUser != null) {
            this.mCurrentUser = this.currentUserManager.getCurrentUser();
            refresh(mCurrentUser);
            // Accounts where isBeldetroAccount is false get the date-of-birth and password fields
            // but no delete or photo upload. Beldetro accounts get the reverse.
            if (!mCurrentUser.isBeldetroAccount()) {
                this.mDeleteAccountButton.setVisibility(View.GONE);
                this.mDobPanel.setVisibility(View.VISIBLE);
                this.mPwdField.setVisibility(View.VISIBLE);
                this.mPhotoUploadBtn.setVisibility(View.GONE);
            } else {
                this.mDeleteAccountButton.setVisibility(View.VISIBLE);
                this.mDobPanel.setVisibility(View.GONE);
                this.mPwdField.setVisibility(View.GONE);
                this.mPhotoUploadBtn.setVisibility(View.VISIBLE);
            }

        }
        // Registering after the refresh and unregistering in onPause means bus events reach this
        // screen only while it is resumed.
        mBus.register(this);
    }

    @Override
    protected void onPause() {
        mBus.unregister(this);
        super.onPause();
    }

    @Subscribe
    public void onUserStatusChangedEvent(final UserStatusChangedEvent userStatusChangedEvent) {
        final CurrentUserManager.UserStatus newStatus = userStatusChangedEvent.getUserStatus();
        if (newStatus == CurrentUserManager.UserStatus.CONNECTED) {
            onUserConnected();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Save starts disabled and is enabled only by updateUi when a compared field differs from
        // the stored user.
        mSaveButton = menu.add(R.string.edit_profile_save);
        mSaveButton.setEnabled(false);
        mSaveButton.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_ALWAYS);
        mSaveButton.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                save();
                return true;
            }
        });
        return true;
    }

    /**
     * Checks the fields in order and stops at the first failure, because each later check is
     * guarded by "res &&". With includeGuiMaterial true, only that first invalid field shows its
     * error. For example, if the name fails, the email validator is never run. The password and
     * date of birth are checked only when the snapshot user exists and is not a Beldetro account.
     */
    private boolean isAllValid(boolean includeGuiMaterial) {
        boolean res = true;

        if (res && this.mFullNameEditText.getEditTextValidator().testValidity(includeGuiMaterial)) {
            res = true;
        } else {
            res = false;
        }

        if (res && this.mEmailEditText.getEditTextValidator().testValidity(includeGuiMaterial)) {
            res = true;
        } else {
            res = false;
        }

        if (this.mCurrentUser != null && !this.mCurrentUser.isBeldetroAccount()) {
            if (res && this.mPwdEditText.getEditTextValidator().testValidity(includeGuiMaterial)) {
                res = true;
            } else {
                res = false;
            }

            if (res && this.mDobField.isValid(includeGuiMaterial)) {
                res = true;
            } else {
                res = false;
            }
        }

        return res;
    }

    private void save() {
        // Validation runs with on-screen errors. Any failure shows one generic validation dialog,
        // and no request is sent.
        if (isAllValid(true)) {
            doUpdate();
        } else {
            SimpleDialogFragment.createBuilder(EditProfileActivity.this, getSupportFragmentManager())
                    .setTitle(R.string.signup_general_error_title)
                    .setMessage(R.string.signup_signup_validation_error_msg)
                    .setPositiveButtonText(R.string.ok)
                    .show();
        }
    }

    private void doUpdate() {
        // Shown before the null check. In the non-null branch, every callback path dismisses it
        // through hideProgress.
        showProgressPopup(R.string.edit_profile_updating_profile_progress);
        if (this.mCurrentUser == null) {
            Logger.e(TAG, "Current user shouldn't be null");
        } else {
            // The request carries description, email and display name only when their trimmed
            // field text differs from the stored value. For example, stored name "Ann" and field
            // "Ann " trim to equal strings, so no name is sent.
            final UpdateRequest requestData = new UpdateRequest();
            final String biography = this.mTxtDescription.getText().toString().trim();
            if (!biography.equals(this.mCurrentUser.getDescription())) {
                requestData.setDescription(biography);
            }
            final String email = this.mEmailEditText.getText().toString().trim();
            if (!email.equals(this.mCurrentUser.getEmailAddress())) {
                requestData.setEmailAddress(email);
            }
            final String displayName = this.mFullNameEditText.getText().toString().trim();
            if (!displayName.equals(this.mCurrentUser.getName())) {
                requestData.setDisplayName(displayName);
            }
            final String pwd = this.mPwdEditText.getText().toString().trim();
            // An empty password field means no password change. Any non-empty trimmed text is
            // sent.
            if (!TextUtils.isEmpty(pwd)) {
                requestData.setPassword(pwd);
            }
            // The date of birth is set on every request, whatever the field holds, including for
            // accounts whose date panel is hidden.
            requestData.setDateOfBirth(this.mDobField.getDateOfBirth());

            mAuthFacadeWithActivity.update(requestData,
                    new UpdateCallback() {

                        @Override
                        public void onUpdateSuccess() {
                            // Success of the update only dismisses the popup. Closing the screen
                            // waits for onRefreshUserSuccess, and calling hideProgress twice is
                            // harmless because the reference is cleared after the first dismiss.
                            hideProgress();
                        }

                        @Override
                        public void onUpdateError(ZGatewayError error) {
                            hideProgress();
                            // An unacceptable display name sends the user to the name field and
                            // an unavailable e-mail to the email field. Every other problem type
                            // shows the generic error dialog.
                            switch (error.getProblemType()) {
                                case UpdateResponse.Error.UNACCEPTABLE_DISPLAYNAME:
                                    handleDisplayNameUnacceptableError();
                                    break;
                                case UpdateResponse.Error.EMAIL_UNAVAILABLE_ORIGINAL_EMAIL:
                                    handleEmailUnavailableError();
                                    break;
                                default:
                                    SimpleDialogFragment.createBuilder(EditProfileActivity.this,
                                            EditProfileActivity.this.getSupportFragmentManager())
                                            .setTitle(R.string.signup_general_error_title)
                                            .setMessage(R.string.signup_general_error_msg)
                                            .setPositiveButtonText(R.string.ok)
                                            .show();
                                    break;
                            }

                        }

                        @Override
                        public void onRefreshUserSuccess(CurrentUser currentUser) {
                            hideProgress();
                            Toast.makeText(EditProfileActivity.this,
                                    getString(R.string.edit_profile_updated),
                                    Toast.LENGTH_SHORT).show();
                            finish();
                        }

                        @Override
                        public void onRefreshUserFailure() {
                            hideProgress();
                            toastManager.showGenericServerError();
                        }

                        @Override
                        public void onNoInternetError() {
                            hideProgress();
                            toastManager.showNoInternetConnectionError();
                        }
                    });
        }
    }

    /**
     * Puts the unavailable-email message on the email field and moves focus there so the user can
     * correct it.
     */
    private void handleEmailUnavailableError() {
        mEmailEditText.setError(getString(R.string.signup_email_unavailable_error_msg));
        mEmailEditText.requestFocus();

    }

    private void handleDisplayNameUnacceptableError() {
        mFullNameEditText.setError(getString(R.string.signup_unacceptable_displayname_error));
        mFullNameEditText.requestFocus();
    }

    /**
     * Fills the form from the given user. Each setText fires the text watchers, so the Save state
     * is recomputed. A null user leaves the form untouched.
     */
    private void refresh(CurrentUser user) {
        if (user != null) {
            // the description
            final String bio = user.getDescription();
            // An empty or null stored description leaves whatever text the field already holds. A
            // non-empty one replaces it, with the cursor at the end.
            if (!TextUtils.isEmpty(bio)) {
                this.mTxtDescription.setText("");
                this.mTxtDescription.append(bio);
            }

            this.mCoverPhoto.setImageUrl(user.getCoverImageUrlTemplate());
            // The cover uses the user's cover URL template and the avatar uses
            // getProfileImageUrl(true).
            this.mProfilePhoto.setImageUrl(user.getProfileImageUrl(true));
            this.mFullNameEditText.setText(user.getName());
            this.mEmailEditText.setText(user.getEmailAddress());

            updateFacebookView(user);
            updateGoogleAccountView(user);
            updateTwitterView(user);
        }
    }

    /**
     * Facebook has three button states. It shows connected when a Facebook record exists with a
     * live token, connected-without-local-token when the token has expired, and disconnected when
     * the flag is off or any object on the path is null.
     */
    private void updateFacebookView(CurrentUser currentUser) {
        if (currentUser != null && currentUser.isConnectedToFacebook()
                && currentUser.getSocialNetworks() != null
                && currentUser.getSocialNetworks().getFacebook() != null) {
            UserFacebook userFacebook = currentUser.getSocialNetworks().getFacebook();
            if (userFacebook.isTokenExpired()) {
                this.mFbButton.setStateToConnectedNoLocalToken(currentUser.getSocialNetworks().getFacebook().getName());
            } else {
                this.mFbButton.setStateToConnected(currentUser.getSocialNetworks().getFacebook().getName());
            }
        } else {
            this.mFbButton.setStateToDisconnected();
        }
    }

    /**
     * Google has only connected or disconnected states. With the feature flag off, the button is
     * not touched at all.
     */
    private void updateGoogleAccountView(CurrentUser currentUser) {
        if (GoogleAccountController.IS_GOOGLE_ACCOUNT_ENABLED) {
            if (currentUser != null && currentUser.isConnectedToGoogle()
                    && currentUser.getSocialNetworks() != null
                    && currentUser.getSocialNetworks().getGoogle() != null) {
                UserGoogle userGoogle = currentUser.getSocialNetworks().getGoogle();
                this.mGoogleButton.setStateToConnected(userGoogle.getName());
            } else {
                this.mGoogleButton.setStateToDisconnected();
            }
        }
    }

    /**
     * Twitter uses the same three-state rule as Facebook, based on the Twitter record and its
     * token expiry.
     */
    private void updateTwitterView(CurrentUser currentUser) {
        if (currentUser != null && currentUser.isConnectedToTwitter()
                && currentUser.getSocialNetworks() != null
                && currentUser.getSocialNetworks().getTwitter() != null) {
            UserTwitter userTwitter = currentUser.getSocialNetworks().getTwitter();
            if (userTwitter.isTokenExpired()) {
                this.mTWButton.setStateToConnectedNoLocalToken(currentUser.getSocialNetworks().getTwitter().getName());
            } else {
                this.mTWButton.setStateToConnected(currentUser.getSocialNetworks().getTwitter().getName());
            }
        } else {
            this.mTWButton.setStateToDisconnected();
        }
    }

/////////////////////////////////
// SETUP CONNECT / DISCONNECT PROCESS

    private void onFBViewClick() {
        // Reads the user from the manager rather than the snapshot so the choice reflects
        // connections made since the screen opened. No Facebook record starts a connect, an
        // expired token offers disconnect or reconnect, and otherwise a plain disconnect is
        // offered.
        CurrentUser user = currentUserManager.getCurrentUser();
        if (user != null) {

            if (user.getSocialNetworks().getFacebook() == null) {
                connectToFacebook();
            } else if (user.getSocialNetworks().getFacebook().isTokenExpired()) {
                showDisconnectOrReconnectPopup(ExternalNetwork.FACEBOOK);
            } else {
                showDisconnectPopup(ExternalNetwork.FACEBOOK);
            }
        } else {
            Logger.e(TAG, "Trying to disconnect from Facebook but User is null!!");
        }
    }

    private void onTWViewClick() {
        final CurrentUser user = currentUserManager.getCurrentUser();
        if (user != null) {
            // Connects when the user has no Facebook record and no Twitter connection with a valid
            // token. Otherwise, a Twitter record decides between the two dialogs below. With
            // neither, the tap does nothing.
            if (user.getSocialNetworks().getFacebook() == null
                    && !user.isConnectedToTwitterWithValidToken()) {
                connectToTwitter();
            } else if (user.getSocialNetworks().getTwitter() != null) {
                if (user.getSocialNetworks().getTwitter().isTokenExpired()) {
                    showDisconnectOrReconnectPopup(ExternalNetwork.TWITTER);
                } else {
                    showDisconnectPopup(ExternalNetwork.TWITTER);
                }
            }
        } else {
            Logger.e(TAG, "Trying to disconnect from Twitter but User is null!!");
        }
    }

    private void connectToFacebook() {
        // The progress popup is shown only when the Facebook app is installed. The button switches
        // to connecting in both cases.
        if (FacebookAccountController.isFacebookAppInstalled(this)) {
            showConnectProgress(ExternalNetwork.FACEBOOK);
        }

        this.mFbButton.setStateToConnecting();

        // Non-Beldetro accounts go through the in-app signup flow that requires Facebook, and its
        // callback only dismisses the progress. Beldetro accounts connect through the facade,
        // whose callbacks below update the button and analytics.
        if (mCurrentUser != null && !mCurrentUser.isBeldetroAccount()) {
            SetupActivityLauncher.startInAppSignup(this,
                    SetupActivityLauncher.RequiredSocialNetwork.FACEBOOK,
                    new SetupActivityLauncher.ConnectForFeatureCallback() {
                        @Override
                        public void onConnectCompleted(boolean connectedToFacebook, boolean connectedToTwitter) {
                            hideProgress();
                        }
                    });
        } else {
            mSetupTracker.trackConnectFacebookEvent();
            mAuthFacadeWithActivity.connectTo(ExternalNetwork.FACEBOOK, new ConnectCallback() {

                @Override
                public void onFailedWithNoInternetConnection() {
                    hideProgress();
                    mFbButton.setStateToDisconnected();
                    EditProfileActivity.this.toastManager.showNoInternetConnectionError();
                    mEasyTracker.trackEvent(EasyTracker.GaEvent.AUTHENTICATION_LOGIN,
                            mEasyTracker.getGaAuthMap(EasyTracker.GAauthMethod.FACEBOOK,
                                    EasyTracker.GAauthStatus.FAIL,
                                    EasyTracker.GAauthFrom.USERPROFILE));
                }

                @Override
                public void onSocialAuthFailed() {
                    hideProgress();
                    mFbButton.setStateToDisconnected();
                    toastManager.showFacebookLoginFail();
                }

                @Override
                public void onConnectFailedWithConnectedToAnotherAccount() {
                    hideProgress();
                    mFbButton.setStateToDisconnected();
                    mEasyTracker.trackEvent(EasyTracker.GaEvent.AUTHENTICATION_LOGIN,
                            mEasyTracker.getGaAuthMap(EasyTracker.GAauthMethod.FACEBOOK,
                                    EasyTracker.GAauthStatus.FAIL,
                                    EasyTracker.GAauthFrom.USERPROFILE));

                    // The account is already linked to another user. The popup explains this, and
                    // the button has already been reset.
                    LoginAlreadyConnectedToOtherAccountPopup popup = new LoginAlreadyConnectedToOtherAccountPopup(
                            EditProfileActivity.this,
                            ExternalNetwork.FACEBOOK,
                            null);
                    popup.show();
                }

                @Override
                public void onConnectFailed() {
                    hideProgress();
                    mFbButton.setStateToDisconnected();
                    mEasyTracker.trackEvent(EasyTracker.GaEvent.AUTHENTICATION_LOGIN,
                            mEasyTracker.getGaAuthMap(EasyTracker.GAauthMethod.FACEBOOK,
                                    EasyTracker.GAauthStatus.FAIL,
                                    EasyTracker.GAauthFrom.USERPROFILE));

                }

                @Override
                public void onConnectSuccess() {
                    hideProgress();

                    mEasyTracker.trackEvent(EasyTracker.GaEvent.AUTHENTICATION_LOGIN,
                            mEasyTracker.getGaAuthMap(EasyTracker.GAauthMethod.FACEBOOK,
                                              EasyTracker.GAauthStatus.SUCCESS,
                                              EasyTracker.GAauthFrom.USERPROFILE));

                    refresh(currentUserManager.getCurrentUser());
                    updateFacebookView(currentUserManager.getCurrentUser());
                    toastManager.showFacebookLoginSuccess();
                    mSetupTracker.trackConnectFacebookSuccessEvent();
                }

            });
        }
    }

    private void connectToGoogle() {
        // Unlike Facebook, Google always shows the progress popup and always connects through the
        // facade, whatever the account type.
        mSetupTracker.trackConnectGoogleEvent();
        showConnectProgress(ExternalNetwork.GOOGLE);
        this.mGoogleButton.setStateToConnecting();

        mAuthFacadeWithActivity.connectTo(ExternalNetwork.GOOGLE, new ConnectCallback() {

            @Override
            public void onFailedWithNoInternetConnection() {
                hideProgress();
                mGoogleButton.setStateToDisconnected();
                toastManager.showNoInternetConnectionError();
                mEasyTracker.trackEvent(EasyTracker.GaEvent.AUTHENTICATION_LOGIN,
                        mEasyTracker.getGaAuthMap(EasyTracker.GAauthMethod.GOOGLE,
                                EasyTracker.GAauthStatus.FAIL,
                                EasyTracker.GAauthFrom.USERPROFILE));
            }

            @Override
            public void onSocialAuthFailed() {
                hideProgress();
                mGoogleButton.setStateToDisconnected();
                toastManager.showGoogleLoginFail();
            }

            @Override
            public void onConnectFailedWithConnectedToAnotherAccount() {
                hideProgress();
                mGoogleButton.setStateToDisconnected();
                mEasyTracker.trackEvent(EasyTracker.GaEvent.AUTHENTICATION_LOGIN,
                        mEasyTracker.getGaAuthMap(EasyTracker.GAauthMethod.GOOGLE,
                                EasyTracker.GAauthStatus.FAIL,
                                EasyTracker.GAauthFrom.USERPROFILE));

                LoginAlreadyConnectedToOtherAccountPopup popup = new LoginAlreadyConnectedToOtherAccountPopup(
                        EditProfileActivity.this,
                        ExternalNetwork.GOOGLE,
                        null);
                popup.show();
            }

            @Override
            public void onConnectFailed() {
                hideProgress();
                mGoogleButton.setStateToDisconnected();
                mEasyTracker.trackEvent(EasyTracker.GaEvent.AUTHENTICATION_LOGIN,
                        mEasyTracker.getGaAuthMap(EasyTracker.GAauthMethod.GOOGLE,
                                EasyTracker.GAauthStatus.FAIL,
                                EasyTracker.GAauthFrom.USERPROFILE));
            }

            @Override
            public void onConnectSuccess() {
                hideProgress();
                mEasyTracker.trackEvent(EasyTracker.GaEvent.AUTHENTICATION_LOGIN,
                        mEasyTracker.getGaAuthMap(EasyTracker.GAauthMethod.GOOGLE,
                                EasyTracker.GAauthStatus.SUCCESS,
                                EasyTracker.GAauthFrom.USERPROFILE));

                refresh(currentUserManager.getCurrentUser());
                mSetupTracker.trackConnectGoogleSuccessEvent();
            }

        });
    }

    private void connectToTwitter() {
        // Twitter always connects through the facade. onSocialAuthFailed and onConnectFailed both
        // show the Twitter login-failed toast, and every failure resets the button to
        // disconnected.
        showConnectProgress(ExternalNetwork.TWITTER);
        this.mTWButton.setStateToConnecting();

        mSetupTracker.trackConnectTwitterEvent();
        mAuthFacadeWithActivity.connectTo(ExternalNetwork.TWITTER, new ConnectCallback() {
            @Override
            public void onSocialAuthFailed() {
                hideProgress();
                toastManager.showTwitterLoginFail();
                mTWButton.setStateToDisconnected();
            }

            @Override
            public void onFailedWithNoInternetConnection() {
                hideProgress();
                mTWButton.setStateToDisconnected();
                toastManager.showNoInternetConnectionError();
                mEasyTracker.trackEvent(EasyTracker.GaEvent.AUTHENTICATION_LOGIN,
                        mEasyTracker.getGaAuthMap(EasyTracker.GAauthMethod.TWITTER,
                                EasyTracker.GAauthStatus.FAIL,
                                EasyTracker.GAauthFrom.USERPROFILE));
            }

            @Override
            public void onConnectSuccess() {
                hideProgress();
                mEasyTracker.trackEvent(EasyTracker.GaEvent.AUTHENTICATION_LOGIN,
                        mEasyTracker.getGaAuthMap(EasyTracker.GAauthMethod.TWITTER,
                                EasyTracker.GAauthStatus.SUCCESS,
                                EasyTracker.GAauthFrom.USERPROFILE));

                refresh(currentUserManager.getCurrentUser());
                updateTwitterView(currentUserManager.getCurrentUser());
                toastManager.showTwitterLoginSuccess();
                mSetupTracker.trackConnectTwitterSuccessEvent();
            }

            @Override
            public void onConnectFailedWithConnectedToAnotherAccount() {
                hideProgress();
                mEasyTracker.trackEvent(EasyTracker.GaEvent.AUTHENTICATION_LOGIN,
                        mEasyTracker.getGaAuthMap(EasyTracker.GAauthMethod.TWITTER,
                                EasyTracker.GAauthStatus.FAIL,
                                EasyTracker.GAauthFrom.USERPROFILE));

                mTWButton.setStateToDisconnected();

                LoginAlreadyConnectedToOtherAccountPopup popup = new LoginAlreadyConnectedToOtherAccountPopup(
                        EditProfileActivity.this,
                        ExternalNetwork.TWITTER,
                        null);
                popup.show();

            }

            @Override
            public void onConnectFailed() {
                hideProgress();
                mEasyTracker.trackEvent(EasyTracker.GaEvent.AUTHENTICATION_LOGIN,
                        mEasyTracker.getGaAuthMap(EasyTracker.GAauthMethod.TWITTER,
                                EasyTracker.GAauthStatus.FAIL,
                                EasyTracker.GAauthFrom.USERPROFILE));

                toastManager.showTwitterLoginFail();

                mTWButton.setStateToDisconnected();
            }
        });
    }

    private void disconnectFromFacebook() {
        // Reached only from a confirmed dialog (see onPositiveButtonClicked). On success the form
        // is rebuilt from the manager, so the button reflects whatever state the facade left.
        showDisconnectProgress(ExternalNetwork.FACEBOOK);
        mAuthFacadeWithActivity.disconnectFrom(ExternalNetwork.FACEBOOK, new ZGatewayCallback<DisconnectResponse>() {

            @Override
            public void onResponse(DisconnectResponse response) {
                hideProgress();
                refresh(currentUserManager.getCurrentUser());
                toastManager.showFacebookLogoutSuccess();
            }

            @Override
            public void onError(ZGatewayError error) {
                // The screen is refreshed before the error is reported, so the buttons show the
                // user's current state whatever the outcome. A conflict shows the failure dialog
                // and no connection shows the no-internet toast.
                hideProgress();
                refresh(currentUserManager.getCurrentUser());
                switch (error.getProblemType()) {
                    case DisconnectResponse.Error.CONFLICT:
                        showDisconnectFailed(ExternalNetwork.FACEBOOK);
                        break;
                    case ZGatewayError.NO_INTERNET_CONNECTION:
                        toastManager.showNoInternetConnectionError();
                        break;
                    default:
                        toastManager.showFacebookLogoutFail();
                        break;
                }

            }
        });
    }

    private void disconnectFromGoogle() {
        // Same flow as the Facebook disconnect, with Google strings. Refreshing before the error
        // switch keeps the button matching the stored user on every outcome.
        showDisconnectProgress(ExternalNetwork.GOOGLE);
        mAuthFacadeWithActivity.disconnectFrom(ExternalNetwork.GOOGLE, new ZGatewayCallback<DisconnectResponse>() {

            @Override
            public void onResponse(DisconnectResponse response) {
                hideProgress();
                refresh(currentUserManager.getCurrentUser());
                toastManager.showGoogleLogoutSuccess();
            }

            @Override
            public void onError(ZGatewayError error) {
                hideProgress();
                // A conflict shows the failure dialog, no connection shows the no-internet toast,
                // and any other problem shows the Google logout-failed toast.
                refresh(currentUserManager.getCurrentUser());
                switch (error.getProblemType()) {
                    case DisconnectResponse.Error.CONFLICT:
                        showDisconnectFailed(ExternalNetwork.GOOGLE);
                        break;
                    case ZGatewayError.NO_INTERNET_CONNECTION:
                        toastManager.showNoInternetConnectionError();
                        break;
                    default:
                        toastManager.showGoogleLogoutFail();
                        break;
                }

            }
        });
    }

    private void disconnectFromTwitter() {
        // Same flow again for Twitter. Both the plain and the disconnect-or-reconnect dialogs end
        // here.
        showDisconnectProgress(ExternalNetwork.TWITTER);
        mAuthFacadeWithActivity.disconnectFrom(ExternalNetwork.TWITTER, new ZGatewayCallback<DisconnectResponse>() {

            @Override
            public void onResponse(DisconnectResponse response) {
                hideProgress();
                refresh(currentUserManager.getCurrentUser());
                toastManager.showTwitterLogoutSuccess();
            }

            @Override
            public void onError(ZGatewayError error) {
                hideProgress();
                // Refreshed first so the Twitter button reflects the stored state, then the
                // problem type picks the dialog or toast.
                refresh(currentUserManager.getCurrentUser());
                switch (error.getProblemType()) {
                    case DisconnectResponse.Error.CONFLICT:
                        showDisconnectFailed(ExternalNetwork.TWITTER);
                        break;
                    case ZGatewayError.NO_INTERNET_CONNECTION:
                        toastManager.showNoInternetConnectionError();
                        break;
                    default:
                        toastManager.showTwitterLogoutFail();
                        break;
                }

            }
        });
    }

/////////////////////////////////
// LOGOUT Process

    private void logout() {
        // The logout event is recorded before the server answers. Both callbacks go to the login
        // screen, so leaving the profile does not depend on the server accepting the logout.
        showProgressPopup(R.string.setup_logging_out);
        trackLogoutEvent();
        mAuthFacadeWithActivity.logout(new ZGatewayCallback<LogoutResponse>() {

            @Override
            public void onResponse(LogoutResponse response) {
                hideProgress();
                mLoginChecker.goToLoginScreen();
            }

            @Override
            public void onError(com.beldetro.android.caa.authentication.model.ZGatewayError error) {
                hideProgress();
                mLoginChecker.goToLoginScreen();
            }
        });
    }

    private void trackLogoutEvent() {

        final Map<String, Object> gaParams = Maps.newHashMap();
        // The status is the enum name lowercased: "SUCCESS" becomes "success". The location is
        // fixed to "me", and the two ids come from app preferences.
        gaParams.put("sts", EasyTracker.GAauthStatus.SUCCESS.name().toLowerCase(Locale.getDefault()));
        gaParams.put("loc", "me");
        gaParams.put("aid", mAppPreferences.getAnonUid());
        gaParams.put("uid", mAppPreferences.getZuid());
        mEasyTracker.trackEvent(EasyTracker.GaEvent.AUTHENTICATION_LOGOUT, gaParams);

    }

    private void onUserConnected() {
         // Called when the bus reports the user as CONNECTED. It refreshes only when a manager and
         // a current user are both present.
         if(currentUserManager != null && currentUserManager.getCurrentUser() != null){
             refresh(currentUserManager.getCurrentUser());
         }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the facade first so its social sign-in flows can finish. The switch
        // then routes the two image request codes to their upload controllers, and other codes
        // reach only the facade.
        mAuthFacadeWithActivity.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_COVER:
                if (mCoverUploadController != null) {
                    mCoverUploadController.onActivityResult(requestCode, resultCode, data);
                }
                break;
            case REQUEST_CODE_PHOTO:
                if (mPhotoUploadController != null) {
                    mPhotoUploadController.onActivityResult(requestCode, resultCode, data);
                }
                break;
        }
    }

    /**
     * Upload complete listener for cover photo
     */
    private UploadController.OnUploadCompleteListener<RoomImageUploadResponse> mCoverUploadCompleteListener =
            new UploadController.OnUploadCompleteListener<RoomImageUploadResponse>() {
                // With a stored image in the response, the cover is saved on the profile through
                // an update request. The view shows the new URL only after the update succeeds. A
                // null response or missing image does nothing.
                @Override
                public void onUploadComplete(RoomImageUploadResponse response, String tag) {
                    if (response != null && response.getRoomImage() != null) {
                        final String imageUrl = response.getRoomImage().getUri();
                        final UpdateRequest requestData = new UpdateRequest().setCoverImage(imageUrl);
                        mAuthFacadeWithActivity.update(requestData, new UpdateCallback() {

                            @Override
                            public void onUpdateSuccess() {
                                mCoverPhoto.setImageUrl(imageUrl);
                            }

                            @Override
                            public void onUpdateError(ZGatewayError error) {
                                Toast.makeText(EditProfileActivity.this,
                                        R.string.ugc_image_upload_failed,
                                        Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onRefreshUserSuccess(CurrentUser currentUser) {
                                // Keeps the snapshot current so a later doUpdate diffs against the
                                // profile that includes the new cover.
                                mCurrentUser = currentUser;
                            }

                            @Override
                            public void onRefreshUserFailure() {

                            }

                            @Override
                            public void onNoInternetError() {
                                toastManager.showNoInternetConnectionError();
                            }
                        });
                    }
                }
            };

    /**
     * Upload complete listener for profile photo
     */
    private UploadController.OnUploadCompleteListener<ProfilePhotoUploadResponse> mPhotoUploadCompleteListener =
            new UploadController.OnUploadCompleteListener<ProfilePhotoUploadResponse>() {
                // Saves the uploaded image as the profile picture, marked with the BELDETRO
                // origin. The avatar view changes only after the update succeeds. A null response
                // does nothing.
                @Override
                public void onUploadComplete(ProfilePhotoUploadResponse response, String tag) {
                    if (response != null) {
                        final String imageUrl = response.getImageUrl();
                        Logger.e(TAG, "Updating profile with new photo: " + imageUrl);
                        final UpdateRequest requestData = new UpdateRequest().setProfilePicture(imageUrl,
                                UpdateRequest.ProfilePictureOrigin.BELDETRO);
                        mAuthFacadeWithActivity.update(requestData, new UpdateCallback() {

                            @Override
                            public void onUpdateSuccess() {
                                mProfilePhoto.setImageUrl(imageUrl);
                            }

                            @Override
                            public void onUpdateError(ZGatewayError error) {
                                Toast.makeText(EditProfileActivity.this,
                                        R.string.ugc_image_upload_failed,
                                        Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onRefreshUserSuccess(CurrentUser currentUser) {
                                // Replaces the snapshot with the reloaded user, as the cover
                                // listener does.
                                mCurrentUser = currentUser;
                            }

                            @Override
                            public void onRefreshUserFailure() {

                            }

                            @Override
                            public void onNoInternetError() {
                                toastManager.showNoInternetConnectionError();
                            }
                        });
                    }
                }
            };

    private void deleteAccount() {
        // Only asks for confirmation. A Yes returns DIALOG_DELETE to onPositiveButtonClicked,
        // which calls callDelete.
        SimpleDialogFragment.createBuilder(EditProfileActivity.this, getSupportFragmentManager())
                .setTitle(R.string.edit_profile_confirm_delete_account_title)
                .setMessage(R.string.edit_profile_confirm_delete_account_msg)
                .setPositiveButtonText(R.string.yes)
                .setNegativeButtonText(R.string.cancel)
                .setRequestCode(DIALOG_DELETE)
                .show();
    }

    private void callDelete() {
        showProgressPopup(R.string.edit_profile_deleting_account);
        // On success, navigation to the login screen happens before the progress is dismissed and
        // the delete event is recorded. The event parameters read the snapshot user's id. On
        // error, the user stays here and sees a dialog.
        mAuthFacadeWithActivity.deleteAccount(new ZGatewayCallback<DeleteResponse>() {

            @Override
            public void onResponse(DeleteResponse response) {
                mLoginChecker.goToLoginScreen();
                hideProgress();
                mEasyTracker.trackEvent(EasyTracker.GaEvent.USER_DELETE, getGaDeleteMap());
            }

            @Override
            public void onError(ZGatewayError error) {
                hideProgress();
                SimpleDialogFragment.createBuilder(EditProfileActivity.this, getSupportFragmentManager())
                        .setTitle(R.string.edit_profile_unable_to_delete_account_title)
                        .setMessage(R.string.edit_profile_unable_to_delete_account_msg)
                        .setPositiveButtonText(R.string.ok)
                        .show();
            }
        });
    }

    /**
     * Attached only to the three FormEditText fields, which the casts rely on. On blur,
     * setError(null, null) clears the old message and icon before testValidity reports the current
     * result.
     */
    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(final View view, final boolean hasFocus) {
            if (!hasFocus) {
                ((FormEditText) view).setError(null, null);
                ((FormEditText) view).testValidity();
            }
        }
    };

    /**
     * Enables Save when any compared field's raw text differs from the manager's current user. The
     * comparison is untrimmed, unlike doUpdate. For example, a stored null description compared
     * with an empty field gives "".equals(null) as false, so Save is enabled. A trailing space
     * also enables Save, even though doUpdate then sends nothing for that field.
     */
    private void updateUi() {
        final CurrentUser user = currentUserManager.getCurrentUser();
        if (user != null && mSaveButton != null) {
            boolean enabled = false;
            if (!this.mTxtDescription.getText().toString().equals(user.getDescription())) {
                enabled = true;
            }
            if (!this.mFullNameEditText.getText().toString().equals(user.getName())) {
                enabled = true;
            }
            if (!this.mEmailEditText.getText().toString().equals(user.getEmailAddress())) {
                enabled = true;
            }

            mSaveButton.setEnabled(enabled);
        }
    }

    private Map<String, Object> getGaDeleteMap() {

        // Parameters for the delete event: the user id, the anonymous id from preferences, and the
        // location "user-profile".
        final Map<String, Object> params = Maps.newHashMap();
        params.put("uid", mCurrentUser.getId());
        params.put("aid", mAppPreferences.getAnonUid());
        params.put("loc", "user-profile");

        return params;
    }

    /////////////////////////////////
// PROGRESS POPUP
    private void showConnectProgress(ExternalNetwork socialNetwork) {
        showNetworkProgress(socialNetwork, getString(R.string.edit_profile_connect_network_progress));
    }

    private void showDisconnectProgress(ExternalNetwork socialNetwork) {
        showNetworkProgress(socialNetwork, getString(R.string.edit_profile_disconnect_network_progress));
    }

    /**
     * Replaces the "{p}" token in the given template with the network's display name string. All
     * three networks are handled. A value outside them would leave the token as it is.
     */
    private void showNetworkProgress(ExternalNetwork socialNetwork, String message) {
        switch (socialNetwork) {
            case FACEBOOK:
                message = message.replace("{p}", getString(R.string.facebook));
                break;
            case TWITTER:
                message = message.replace("{p}", getString(R.string.twitter));
                break;
            case GOOGLE:
                message = message.replace("{p}", getString(R.string.google));
                break;
        }
        showProgressPopup(message);
    }

    private void showProgressPopup(int messageResId) {
        showProgressPopup(getString(messageResId));
    }

    private void showProgressPopup(String message) {
        // Not cancelable, so the user cannot dismiss it. Only a callback calling hideProgress
        // closes it.
        mProgressPopup = ProgressDialogFragment.createBuilder(EditProfileActivity.this, getSupportFragmentManager())
                .setCancelable(false)
                .setMessage(message)
                .show();
    }

    private void hideProgress() {
        // Dismisses and forgets the current popup. A second call does nothing. Any exception from
        // dismiss is logged instead of reaching the network callback that called it.
        try {
            if (mProgressPopup != null) {
                mProgressPopup.dismiss();
                mProgressPopup = null;
            }
        } catch (Exception ex) {
            Logger.e(TAG, "Error hiding progress popup", ex);
        }
    }

/////////////////////////////////
// DISCONNECT POPUP
    private void showDisconnectPopup(ExternalNetwork socialNetwork) {
        // Fills "{p}" in both title and message and picks the request code for the network. Code 0
        // is left for any other value, and the dialog listeners ignore it.
        String title = getString(R.string.edit_profile_disconnect_network);
        String message = getString(R.string.edit_profile_disconnect_message);
        int requestCode = 0;

        switch (socialNetwork) {
            case FACEBOOK:
                title = title.replace("{p}", getString(R.string.facebook));
                message = message.replace("{p}", getString(R.string.facebook));
                requestCode = DIALOG_DISCONNECT_FACEBOOK;
                break;
            case TWITTER:
                title = title.replace("{p}", getString(R.string.twitter));
                message = message.replace("{p}", getString(R.string.twitter));
                requestCode = DIALOG_DISCONNECT_TWITTER;
                break;
            case GOOGLE:
                title = title.replace("{p}", getString(R.string.google));
                message = message.replace("{p}", getString(R.string.google));
                requestCode = DIALOG_DISCONNECT_GOOGLE;
                break;
        }

        SimpleDialogFragment
                .createBuilder(EditProfileActivity.this, getSupportFragmentManager())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButtonText(R.string.yes)
                .setNegativeButtonText(R.string.no)
                .setRequestCode(requestCode)
                .show();
    }

    private void showDisconnectOrReconnectPopup(ExternalNetwork socialNetwork) {
        // Only Facebook and Twitter can reach this dialog, since Google has no expired-token
        // branch. The default case keeps code 0 and the unfilled templates.
        String title = getString(R.string.edit_profile_disconnect_network);
        String message = getString(R.string.edit_profile_disconnect_or_reconnect_message);
        int requestCode = 0;

        switch (socialNetwork) {
            case FACEBOOK:
                title = title.replace("{p}", getString(R.string.facebook));
                message = message.replace("{p}", getString(R.string.facebook));
                requestCode = DIALOG_DISCONNECT_OR_RECONNECT_FACEBOOK;
                break;
            case TWITTER:
                title = title.replace("{p}", getString(R.string.twitter));
                message = message.replace("{p}", getString(R.string.twitter));
                requestCode = DIALOG_DISCONNECT_OR_RECONNECT_TWITTER;
                break;
            default:
                break;
        }

        SimpleDialogFragment
                .createBuilder(EditProfileActivity.this, getSupportFragmentManager())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButtonText(R.string.edit_profile_disconnect)
                .setNegativeButtonText(R.string.edit_profile_reconnect)
                .setRequestCode(requestCode)
                .show();
    }

    private void showDisconnectFailed(ExternalNetwork socialNetwork) {
        // Shown when a disconnect returns a conflict. It uses the general error title and the
        // network's name in the message.
        String message = getString(R.string.edit_profile_disconnect_failed);

        switch (socialNetwork) {
            case FACEBOOK:
                message = message.replace("{p}", getString(R.string.facebook));
                break;
            case TWITTER:
                message = message.replace("{p}", getString(R.string.twitter));
                break;
            case GOOGLE:
                message = message.replace("{p}", getString(R.string.google));
                break;
        }

        SimpleDialogFragment
                .createBuilder(EditProfileActivity.this, getSupportFragmentManager())
                .setTitle(R.string.signup_general_error_title)
                .setMessage(message)
                .setPositiveButtonText(R.string.ok)
                .show();
    }

    /////////////////////////////////
// DIALOG LISTENER METHODS
    @Override
    public void onPositiveButtonClicked(int requestCode) {
        // Both dialog variants for a network lead to the same disconnect call. DIALOG_DELETE
        // starts the actual deletion.
        switch (requestCode) {
            case DIALOG_DELETE:
                callDelete();
                break;
            case DIALOG_DISCONNECT_FACEBOOK:
            case DIALOG_DISCONNECT_OR_RECONNECT_FACEBOOK:
                disconnectFromFacebook();
                break;
            case DIALOG_DISCONNECT_GOOGLE:
                disconnectFromGoogle();
                break;
            case DIALOG_DISCONNECT_TWITTER:
            case DIALOG_DISCONNECT_OR_RECONNECT_TWITTER:
                disconnectFromTwitter();
                break;
        }
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {
        // Only the disconnect-or-reconnect dialogs react here, by starting a fresh connect. A No
        // on a plain disconnect or delete dialog just closes it.
        switch (requestCode) {
            case DIALOG_DISCONNECT_OR_RECONNECT_FACEBOOK:
                connectToFacebook();
                break;
            case DIALOG_DISCONNECT_OR_RECONNECT_TWITTER:
                connectToTwitter();
                break;
        }
    }

    private void trackPageView() {
        // Recorded from onStart, so each return to this screen counts as another view of
        // "edit-profile".
        ProfileFragment.trackProfileFeatureShown(mEasyTracker, null, null, "edit-profile");
    }

    /**
     * Start edit profile activity.
     *
     * @param context from where the activity is being started
     */
    public static void startActivity(final Context context) {
        startActivity(context, false);
    }

    /**
     * Start edit profile activity.
     *
     * @param context          from where the activity is being started
     * @param focusDescription whether to focus description on startup
     */
    public static void startActivity(final Context context, final boolean focusDescription) {
        // The extra is always written, so onStart's default of false applies only to intents built
        // elsewhere.
        final Intent intent = new Intent(context, EditProfileActivity.class);
        intent.putExtra(INTENT_EXTRA_FOCUS_DESCRIPTION, focusDescription);
        context.startActivity(intent);
    }

}
