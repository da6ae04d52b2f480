/*
 * Runs the email signup step of the setup flow: it collects full name, email, password and date of
 * birth, checks them, and then either creates a new account or updates an existing one through the
 * auth facade. Field values round-trip through the shared setup state, filled in on resume and
 * written back on pause, so they survive leaving and returning to the screen. Every text change,
 * focus change and date selection re-checks whether the form is complete, and enables or disables
 * the in-page create button and the setup skip button together. Server errors become field errors
 * or dialogs, and success moves the workflow to the sign-in end state.
 */
package com.beldetro.android.caa.setup.screen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.andreabaccega.widget.FormEditText;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.authentication.callbacks.UpdateCallback;
import com.beldetro.android.caa.authentication.callbacks.ZGatewayCallback;
import com.beldetro.android.caa.authentication.model.SignupResponse;
import com.beldetro.android.caa.authentication.model.UpdateRequest;
import com.beldetro.android.caa.authentication.model.UpdateResponse;
import com.beldetro.android.caa.authentication.model.ZGatewayError;
import com.beldetro.android.caa.externalnetworks.facebook.FacebookAccountController;
import com.beldetro.android.caa.externalnetworks.google.GoogleAccountController;
import com.beldetro.android.caa.setup.SetupActivityLauncher;
import com.beldetro.android.caa.setup.SetupWorkflow;
import com.beldetro.android.caa.setup.view.DateOfBirthField;
import com.beldetro.android.caa.ui.openbox.WebViewActivity;
import com.beldetro.android.caa.ui.shared.StylingSpannableFactory;
import com.beldetro.android.caa.user.connector.user.CurrentUser;
import com.beldetro.android.caa.utils.KeyboardUtils;
import com.beldetro.android.caa.utils.Logger;
import com.beldetro.android.caa.utils.LoginChecker;

import eu.inmite.android.lib.dialogs.ProgressDialogFragment;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;
import eu.inmite.android.lib.dialogs.SimpleDialogListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class EmailSignupCompletionFragment extends BaseSetupFragment {

	private View mMainView;
	private TextView mConnectedDisplayname;
	private ImageView mConnectedIcon;
	private View mConnectedSocialPanel;
	private Button mCreateButton;
	private FormEditText mFullNameEditText;
	private FormEditText mEmailEditText;
	private FormEditText mPasswordEditText;
	private DialogFragment mProgressDialog;
	private DateOfBirthField mDobField;
	/**
	 * Holds the name, email and password fields in that order. Both the emptiness check and the
	 * validity check walk this list, so a new text field is only checked if it is added here.
	 */
	private List<FormEditText> mEditTexts;
	/**
	 * Set to true on every resume and cleared by back press or a successful signup or update. If
	 * it is still true at pause, the visit is reported as an abandoned signup, so leaving by any
	 * other route counts as abandoning.
	 */
	private boolean mHasAbandonedSingup;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated first because registerDebugFeatures and initPolicyText both read mMainView
		// instead of a passed-in root.
		mMainView = inflater.inflate(R.layout.setup_signup, container, false);

		registerDebugFeatures();
		initPolicyText(mMainView);
		initConnectedPanel(mMainView);

		mEditTexts = new ArrayList<FormEditText>();

		// Each assignment keeps its field reference and also appends the field to mEditTexts,
		// which fixes the list order.
		mEditTexts.add(mFullNameEditText = (FormEditText) mMainView.findViewById(R.id.full_name_edit));
		mEditTexts.add(mEmailEditText = (FormEditText) mMainView.findViewById(R.id.email_edit));
		mEditTexts.add(mPasswordEditText = (FormEditText) mMainView.findViewById(R.id.pwd_edit));

		mCreateButton = (Button) mMainView.findViewById(R.id.create_button);
		mCreateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createAccount();
			}
		});

		// The cancel button from the shared layout is never shown on this screen.
		mMainView.findViewById(R.id.cancel_button).setVisibility(View.GONE);

		// Each field re-evaluates the button state on every keystroke and on focus change, and it
		// re-validates when it loses focus.
		for (FormEditText editText : mEditTexts) {
			editText.setOnFocusChangeListener(onFocusChangeListener);
			editText.addTextChangedListener(mNormalEditTextFieldWatcher);
		}

		// Picking a date does not fire the text watchers, so the date field needs its own callback
		// to refresh the button state.
		mDobField = new DateOfBirthField(mMainView, getActivity(), new DateOfBirthField.OnDateSetListener() {
			@Override
			public void onDateSet() {
				enableNextButtonIfNecessary();
			}
		});

		// The test-account button lives in a ViewStub and is inflated only in debug mode; in other
		// builds the stub stays empty.
		if (mAppPreferences.isDebugMode()) {
			View testAccountBtn = ((ViewStub) mMainView.findViewById(R.id.test_account_button)).inflate();
			testAccountBtn.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					createTestAccount();
				}
			});
		}

		return mMainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(R.string.setup_title_get_started);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Restores values first so that the enable check below sees the restored text rather than
		// empty fields.
		fillFields();

		// Clears the login-success flag each time this screen comes to the front.
		mAuthSetupState.setLoginSuccessful(false);

		enableNextButtonIfNecessary();

		mHasAbandonedSingup = true;
	}

	@Override
	public void onPause() {
		// Writes the current input back to the shared state before the fragment pauses, so the
		// next fillFields can restore it.
		saveFields();

		super.onPause();

		if (mHasAbandonedSingup) {
			trackSignupAbandoned();
		}
	}

	@Override
	protected void onForwardResume() {
		super.onForwardResume();

		setSkipButtonText(R.string.setup_next_btn_next);
		// Hides the social panel that fillFields may have shown when the screen is reached by
		// moving forward.
		mConnectedSocialPanel.setVisibility(View.GONE);
	}

	@Override
	public boolean onSkipButtonClicked() {
		return createAccount();
	}
	
	/**
	 * Validates with error display on. A valid form starts the network request, and an invalid one
	 * only shows a generic validation dialog.
	 */
	private boolean createAccount() {
		if (isAllValid(true)) {
			doSignup();
		} else {
			SimpleDialogFragment.createBuilder(getActivity(), getActivity().getSupportFragmentManager())
				.setMessage(R.string.signup_signup_validation_error_msg)
				.setPositiveButtonText(R.string.dialog_done)
				.show();
		}

		return true;
	}

	@Override
	public boolean onBackPressed() {
		mHasAbandonedSingup = false;
		return false;
	}

	/**
	 * Copies the saved setup state into the form. A non-empty Facebook token takes priority over a
	 * Twitter token, and in either case the panel shows the saved full name next to that network's
	 * icon.
	 */
	private void fillFields() {
		mFullNameEditText.setText(mAuthSetupState.getFullName());
		mEmailEditText.setText(mAuthSetupState.getEmailAddress());
		mPasswordEditText.setText(mAuthSetupState.getPassword());
		mDobField.setDate(mAuthSetupState.getDateOfBirth());

		if (!TextUtils.isEmpty(BeldetroApplication.get(FacebookAccountController.class).getToken())) {
			mConnectedSocialPanel.setVisibility(View.VISIBLE);
			mConnectedIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_fb_social_colour));
			mConnectedDisplayname.setText(mAuthSetupState.getFullName());

		} else if (!TextUtils.isEmpty(mAppPreferences.getTwitterToken())) {
			mConnectedSocialPanel.setVisibility(View.VISIBLE);
			mConnectedIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_twitter_social_colour));
			mConnectedDisplayname.setText(mAuthSetupState.getFullName());
		} else {
			mConnectedSocialPanel.setVisibility(View.GONE);
		}

	}

	private void saveFields() {
		mAuthSetupState.setFullName(mFullNameEditText.getText().toString());
		mAuthSetupState.setEmailAddress(mEmailEditText.getText().toString());
		mAuthSetupState.setPassword(mPasswordEditText.getText().toString());
		mAuthSetupState.setDateOfBirth(mDobField.getDateOfBirth());
	}

	/**
	 * Returns true at the first text field whose text is empty. The date of birth is looked at
	 * only when all three text fields hold something.
	 */
	private boolean isAnyFieldEmpty() {
		boolean result;

		for (FormEditText editText : mEditTexts) {
			if (TextUtils.isEmpty(editText.getText().toString())) {
				result = true;
				return result;
			}
		}

		result = mDobField.isEmpty();
		return result;
	}

	/**
	 * Because of the && short-circuit, once one field fails, testValidity is not called on the
	 * fields after it. Only the first invalid text field gets its error shown, and the date field
	 * is skipped as well.
	 */
	private boolean isAllValid(boolean showError) {
		boolean ok = true;
		for (FormEditText editText : mEditTexts) {
			ok = ok && editText.getEditTextValidator().testValidity(showError);
		}

		if (ok && mDobField.isValid(showError)) {
			ok = true;
		} else {
			ok = false;
		}

		return ok;
	}

	/**
	 * Hides the keyboard and shows a non-cancelable progress dialog before the request. Every
	 * error path and the success path must call hideProgress.
	 */
	private void doSignup() {

		KeyboardUtils.hideKeyboard(getActivity());
		showProgress();

		// The username is always sent as null, so the account is identified by the email.
		String username = null;
		String email = mEmailEditText.getText().toString();
		String pwd = mPasswordEditText.getText().toString();
		String displayName = mFullNameEditText.getText().toString();
		Calendar dateOfBirth = mDobField.getDateOfBirth();

		// When the setup state asks for an update, the existing account is changed instead of a
		// new one being created.
		if (mAuthSetupState.isUpdateNeeded()) {
			callUpdate(username, email, pwd, displayName, dateOfBirth);
		} else {
			signup(username, email, pwd, displayName, dateOfBirth);
		}
	}

	/**
	 * Sends any Facebook or Twitter credentials along with the email signup, so a linked social
	 * account is joined to the new account in the same call.
	 */
	private void signup(String username, String email, String pwd, String displayName, Calendar dateOfBirth) {
		String fbToken = BeldetroApplication.get(FacebookAccountController.class).getToken();
		String twToken = mAppPreferences.getTwitterToken();
		String twSecret = mAppPreferences.getTwitterSecret();

		mAuthFacadeWithActivity.signupWithEmail(username, email, displayName, pwd, dateOfBirth, null, fbToken, twToken, twSecret, new ZGatewayCallback<SignupResponse>() {
			@Override
			public void onResponse(SignupResponse response) {
				// Callbacks can arrive after the fragment is detached. The isAdded guard stops
				// dialog and navigation calls on a dead fragment.
				if (isAdded()) {
					mHasAbandonedSingup = false;
					hideProgress();
					mSetupTracker.trackNewAccountSuccessEvent();
					// In in-app signup mode this screen is also pushed onto history before moving
					// to the end state; otherwise the workflow just advances.
					if (mLaunchConfiguration.isInMode(SetupActivityLauncher.SetupMode.IN_APP_SIGNUP)) {
						mSetupNavigationListener.addToHistory(true);
						mSetupNavigationListener.next(SetupWorkflow.State.SIGNIN_END, true);
					} else {
						mSetupNavigationListener.next(SetupWorkflow.State.SIGNIN_END, true);
					}
				}
			}

			@Override
			public void onError(ZGatewayError error) {
				if (isAdded()) {
					hideProgress();

					// The error codes are matched on the signup response's constants. Unknown
					// codes fall through to the general error dialog.
					switch (error.getProblemType()) {
						case SignupResponse.Error.UNACCEPTABLE_DISPLAYNAME:
							handleDisplayNameUnacceptableError();
							break;
						case SignupResponse.Error.EMAIL_UNAVAILABLE_ORIGINAL_EMAIL:
							handleEmailUnavailableError();
							break;
						case SignupResponse.Error.EMAIL_UNAVAILABLE_ORIGINAL_FACEBOOK:
							// The email already belongs to a Facebook-created account. Confirming
							// clears both email and password in the form and in the saved state,
							// so the user has to enter different details.
							SimpleDialogFragment
									.createBuilder(getActivity(), getActivity().getSupportFragmentManager())
									.setTitle(R.string.signup_we_have_seen_you_before)
									.setMessage(R.string.signup_email_hint_fb_dialog_msg)
									.setPositiveButtonText(R.string.ok)
									.setListener(new SimpleDialogListener() {
										@Override public void onPositiveButtonClicked(int requestCode) {
											mAuthSetupState.setPassword("");
											mPasswordEditText.setText("");
											mAuthSetupState.setEmailAddress("");
											mEmailEditText.setText("");
										}
									})
									.show();
							break;
						case SignupResponse.Error.EMAIL_UNAVAILABLE_ORIGINAL_GOOGLE:
							// With Google accounts enabled, this matches the Facebook case with a
							// different message. Otherwise the password is cleared and the user is
							// sent to the forgotten-password screen, with the email kept.
							if (GoogleAccountController.IS_GOOGLE_ACCOUNT_ENABLED) {
								SimpleDialogFragment.createBuilder(getActivity(), getActivity().getSupportFragmentManager())
										.setTitle(R.string.signup_we_have_seen_you_before)
										.setMessage(R.string.signup_email_hint_google_dialog_msg)
										.setPositiveButtonText(R.string.ok)
										.setListener(new SimpleDialogListener() {
											@Override public void onPositiveButtonClicked(int requestCode) {
												mAuthSetupState.setPassword("");
												mPasswordEditText.setText("");
												mAuthSetupState.setEmailAddress("");
												mEmailEditText.setText("");
											}
										})
										.show();
							} else {
								SimpleDialogFragment.createBuilder(getActivity(), getActivity().getSupportFragmentManager())
										.setTitle(R.string.signup_we_have_seen_you_before)
										.setMessage(R.string.setup_signup_already_registered_msg_reset_password)
										.setPositiveButtonText(R.string.ok)
										.setListener(new SimpleDialogListener() {
											@Override public void onPositiveButtonClicked(int requestCode) {
												mAuthSetupState.setPassword("");
												mPasswordEditText.setText("");
												mSetupNavigationListener.addToHistory(false);
												// Moves to the forgotten-password screen without
												// adding this one to history. The email is left in
												// place for that screen to use.
												mSetupNavigationListener.next(SetupWorkflow.State.SIGNIN_FORGOT_PASSWORD,false);
											}
										})
										.show();
							}
							break;
						default:
							showGeneralErrorDialog();
					}
				}
			}
		});
	}

	/**
	 * Builds an update request from the same form values as signup, with username null here too.
	 * The update callback shares the error handling and dialogs with signup.
	 */
	private void callUpdate(String username, String email, String pwd, String displayName, Calendar dateOfBirth) {
		UpdateRequest requestData = new UpdateRequest()
				.setUsername(username)
				.setEmailAddress(email)
				.setDisplayName(displayName)
				.setPassword(pwd)
				.setDateOfBirth(dateOfBirth);

		mAuthFacadeWithActivity.update(requestData, new UpdateCallback() {

			// This callback does not hide the progress dialog. Only the error, refresh and
			// no-internet callbacks dismiss it.
			@Override public void onUpdateSuccess() {
				mHasAbandonedSingup = false;
			}

			@Override
			public void onUpdateError(ZGatewayError response) {
				if (isAdded()) {
					hideProgress();
					switch (response.getProblemType()) {
						case UpdateResponse.Error.UNACCEPTABLE_DISPLAYNAME:
							handleDisplayNameUnacceptableError();
							break;
						case UpdateResponse.Error.EMAIL_UNAVAILABLE_ORIGINAL_EMAIL:
							handleEmailUnavailableError();
							break;
						default:
							showGeneralErrorDialog();
							break;
					}
				}
			}

			@Override
			public void onRefreshUserSuccess(CurrentUser currentUser) {
				// On a successful user refresh, this screen is added to history and the flow moves
				// on to the sign-in end state.
				if (isAdded()) {
					hideProgress();
					mSetupNavigationListener.addToHistory(true);
					mSetupNavigationListener.next(SetupWorkflow.State.SIGNIN_END, true);
				}
			}

			@Override
			public void onRefreshUserFailure() {
				// Unlike the other callbacks, these two do not check isAdded before touching the
				// dialog and the toast.
				hideProgress();
				mToastManager.showGenericServerError();
			}

			@Override public void onNoInternetError() {
				hideProgress();
				mToastManager.showNoInternetConnectionError();
			}
		});
	}


	private void showGeneralErrorDialog() {
		SimpleDialogFragment
				.createBuilder(getActivity(), getActivity().getSupportFragmentManager())
				.setTitle(R.string.signup_general_error_title)
				.setMessage(R.string.signup_general_error_msg)
				.setPositiveButtonText(R.string.ok)
				.show();
	}

	/**
	 * Keeps the returned dialog so that hideProgress can dismiss this same instance later.
	 */
	private void showProgress() {
		mProgressDialog = ProgressDialogFragment
				.createBuilder(getActivity(), getActivity().getSupportFragmentManager())
				.setCancelable(false)
				.setMessage(R.string.setup_connecting)
				.show();
	}

	/**
	 * Dismisses only a dialog that exists and is visible. Any exception from dismissing is logged
	 * and not thrown, so the callbacks that follow still run.
	 */
	private void hideProgress() {
		try {
			if (mProgressDialog != null && mProgressDialog.isVisible()) {
				mProgressDialog.dismiss();
			}
		} catch (Exception ex) {
			Logger.e("zsetup", "Error hiding progress popup", ex);
		}
	}

	private void initConnectedPanel(View root) {
		mConnectedSocialPanel = root.findViewById(R.id.connected_social_panel);
		mConnectedIcon = (ImageView) root.findViewById(R.id.connected_social_icon);
		mConnectedDisplayname = (TextView) root.findViewById(R.id.connected_social_displayname);
	}

	private void initPolicyText(View root) {
		TextView policyText = (TextView) mMainView.findViewById(R.id.policy_text);
		// Fills the age placeholder in the terms text: "13" when getTVC returns "us", otherwise
		// "18", so "{age}" becomes "18" for any other value.
		String tcs = getString(R.string.login_terms_and_conditions).replace("{age}", mAppPreferences.getTVC().equals("us") ? "13" : "18");

		Intent termsOfUseIntent = new WebViewActivity.IntentBuilder(
				getActivity(),
				mServiceUrls.getCorporateTermsOfUseUrl())
				.setRedirectionPermitted(true)
				.setShouldUpFinishActivity(true)
				.setShowSubtitle(false)
				.getIntent();
		// Both web pages are marked as not protected by login, because the user has no account yet
		// at this point.
		LoginChecker.addIsProtectedByLoginExtraToIntent(termsOfUseIntent, false);

		Intent privacyIntent = new WebViewActivity.IntentBuilder(
				getActivity(),
				mServiceUrls.getCorporatePrivacyAndCookiesUrl())
				.setShowSubtitle(false)
				.setRedirectionPermitted(true)
				.setShouldUpFinishActivity(true)
				.getIntent();
		LoginChecker.addIsProtectedByLoginExtraToIntent(privacyIntent, false);

		// Turns the terms text into a spannable whose links open the terms-of-use and privacy
		// intents. LinkMovementMethod below is what makes those spans react to taps.
		Spannable clickableTcs = StylingSpannableFactory.getInstance().newClickableSpannable(
				tcs,
				getActivity(),
				termsOfUseIntent,
				privacyIntent);

		policyText.setText(clickableTcs);
		policyText.setMovementMethod(LinkMovementMethod.getInstance());
	}

	private void enableNextButtonIfNecessary() {
		// Uses isValid(true), so date errors show as soon as the text fields are filled. Both
		// buttons are always switched together.
		if (isAnyFieldEmpty() || !mDobField.isValid(true)) {
			setSkipButtonEnabled(false);
			mCreateButton.setEnabled(false);
		} else {
			setSkipButtonEnabled(true);
			mCreateButton.setEnabled(true);
		}
	}

	private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// When focus leaves a field, its old error is cleared and it is validated again, so
			// each field shows its current error only after the user leaves it.
			if (!hasFocus) {
				((FormEditText) v).setError(null, null);
				((FormEditText) v).testValidity();
			}
			enableNextButtonIfNecessary();
		}
	};

	/**
	 * Only onTextChanged does any work; the other two callbacks are required by the interface.
	 */
	private TextWatcher mNormalEditTextFieldWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			enableNextButtonIfNecessary();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Puts the server's display-name rejection on the name field and moves focus there.
	 */
	private void handleDisplayNameUnacceptableError() {
		mFullNameEditText.setError(getString(R.string.signup_unacceptable_displayname_error));
		mFullNameEditText.requestFocus();
	}

	/**
	 * Puts the email-taken error on the email field and moves focus there.
	 */
	private void handleEmailUnavailableError() {
		mEmailEditText.setError(getString(R.string.signup_email_unavailable_error_msg));
		mEmailEditText.requestFocus();
	}

	private void registerDebugFeatures() {
		if (mAppPreferences.isDebugMode()) {
			// a touch with three or more fingers fills the form with sample data
			mMainView.findViewById(R.id.filler_view).setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Fewer than three pointers returns false, so ordinary touches reach the view
					// as usual.
					if (event.getPointerCount() >= 3) {
						mFullNameEditText.setText("Sample Person");
						mEmailEditText.setText("sampleperson" + new Random().nextInt(100000) + "@gmail.com");
						mPasswordEditText.setText("qwerty");
						// Calendar months count from zero, so month 6 here means July, and the
						// date is July 14, 1995.
						mDobField.setDate(new GregorianCalendar(1995, 6, 14));
						enableNextButtonIfNecessary();
						return true;
					} else {
						return false;
					}
				}
			});
		}
	}

	@Override void trackPageView() {
		mSetupTracker.trackEmailSignupPageview();
	}

	private void trackSignupAbandoned() {
		// Passes the field views themselves rather than their text to the tracker.
		mSetupTracker.trackAccountCreateAbandonedEvent(mFullNameEditText, mEmailEditText, mPasswordEditText,mDobField);
	}

	private void createTestAccount() {
		String username = String.format(Locale.ENGLISH, "test%d", new Random().nextInt(1000));

		mEmailEditText.setText(username + "@test.test");
		mPasswordEditText.setText("123456");
		mFullNameEditText.setText(username);

		Calendar dob = Calendar.getInstance();
		// Only the year becomes 1990, and today's month and day are kept.
		dob.set(Calendar.YEAR, 1990);
		// The date keeps today's month and day, so the date field gets the current date in the
		// year 1990.
		mDobField.setDate(dob);

		enableNextButtonIfNecessary();
	}

}
