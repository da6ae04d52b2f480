/*
 * Builds a debug settings screen with a testing panel, shown only in debug mode, and a logging
 * panel, shown only when full logging is on. Both panels are wired up once, on the first
 * inflation, and the inflated view is kept and reused on later onCreateView calls. onStart copies
 * the saved preference values into the testing controls while inSetup is raised, so the listeners
 * that check it do not write those values back. Picking a new environment tier logs out a
 * connected user first, then saves the tier, resets the application managers and returns home.
 */
package com.beldetro.android.caa.ui.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.authentication.AuthenticationFacade;
import com.beldetro.android.caa.authentication.callbacks.ZGatewayCallback;
import com.beldetro.android.caa.authentication.model.LogoutResponse;
import com.beldetro.android.caa.authentication.model.ZGatewayError;
import com.beldetro.android.caa.config.Environment;
import com.beldetro.android.caa.stickers.StickersManager;
import com.beldetro.android.caa.stickers.volley.StickersVolleyDiskImageCache;
import com.beldetro.android.caa.ui.settings.adapters.EnvironmentAdapter;
import com.beldetro.android.caa.ui.settings.networklog.SettingsViewNetworkLogActivity;
import com.beldetro.android.caa.ui.shared.TimingGameActivity;
import com.beldetro.android.caa.ui.shared.LogCollectorActivity;
import com.beldetro.android.caa.ui.shared.ZeeFragmentBase;
import com.beldetro.android.caa.user.connector.user.CurrentUser;
import com.beldetro.android.caa.user.connector.user.UserFacebook;
import com.beldetro.android.caa.user.connector.user.UserSocialNetworks;
import com.beldetro.android.caa.user.connector.user.UserTwitter;
import com.beldetro.android.caa.utils.OnItemSelectedListenerWrapper;

import images.ZeeImageLoader;

import misc.Utils;

public class SettingsTestingFragment extends ZeeFragmentBase {

	private static final String LOG_TAG = SettingsTestingFragment.class.getSimpleName();
	private static final String KEY_ZEEDEBUG_SCREEN_DENSITY = "zeedebug_screen_density";
	/**
	 * Inflated once and kept for the fragment's life; every later onCreateView call returns this
	 * same view instead of inflating a new one.
	 */
	private View mFragmentView;
	private Spinner spnEnvironment;

	private TextView screenDensityPref;

	private OnItemSelectedListenerWrapper environmentSelectedListener;
	private Switch chkFamilyModeDebug;
	private Switch chkShowRateAppOnLaunch;
	private Switch chkTestConfigEnabled;
	private EditText txtTestConfigIPAddress;
	private View pnlTestConfigIPAddress;
	/**
	 * True only while onStart restores saved values; the family-mode and rate-app listeners check
	 * it so that a restored switch neither saves its preference again nor opens the rate-app
	 * screen.
	 */
	private boolean inSetup;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Panels, listeners and the ID texts are set up only on this first pass, so values read
		// here, such as the IDs below, are not read again while the cached view is reused.
		if (mFragmentView == null) {
			mFragmentView = inflater.inflate(R.layout.settings_testing_and_logging, null);

			View testingPanel = mFragmentView.findViewById(R.id.settings_testingpanel);
			// The testing-panel fields are assigned only in this branch, and onStart reads them
			// only under the same isDebugMode check, so they are never touched while null.
			if (mAppPreferences.isDebugMode()) {
				final EnvironmentAdapter adapter = new EnvironmentAdapter(mActivity, mAppPreferences);

				spnEnvironment = (Spinner) mFragmentView.findViewById(R.id.settings_environment);
				spnEnvironment.setAdapter(adapter);
				// The wrapper is also used in onStart, which passes it the current position before
				// it calls setSelection.
				environmentSelectedListener = new OnItemSelectedListenerWrapper(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
						Environment.Tier newEnvironment = adapter.getItem(position);
						// A CONNECTED user is logged out before the switch and a NOT_CONNECTED
						// user switches at once; any other status leaves the saved tier unchanged
						// and shows an error toast.
						switch (mCurrentUserManager.getUserStatus()) {

						case CONNECTED:
							logoutThenChangeEnvironment(newEnvironment);
							break;
						case NOT_CONNECTED:
							changeEnvironment(newEnvironment);
							break;
						default:
							mToastManager.showEnvironmentChangeError();
						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

				screenDensityPref = (TextView) mFragmentView.findViewById(R.id.settings_screendensity);
				// Shown as plain text and set only once, when the panel is built.
				String screenDensity = "Screen Density: " + Utils.getScreenDensity(getActivity());
				screenDensityPref.setText(screenDensity);

				spnEnvironment.setOnItemSelectedListener(environmentSelectedListener);

				View mViewAppPrefs = mFragmentView.findViewById(R.id.settings_test_view_app_prefs);
				mViewAppPrefs.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(v.getContext(), SettingsAppPrefsActivity.class));
					}
				});

				chkFamilyModeDebug = (Switch) mFragmentView.findViewById(R.id.settings_familymodedebug_chk);
				chkFamilyModeDebug.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Skipped while onStart restores the switch, so only a change the user
						// makes is saved.
						if (!inSetup) {
							mAppPreferences.setFamilyModeDebug(isChecked);
						}
					}
				});
				
				 chkShowRateAppOnLaunch = (Switch) mFragmentView.findViewById(R.id.settings_showrateapponlaunch_chk);
				 chkShowRateAppOnLaunch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                     @Override
                     public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                         if (!inSetup) {
                             // The preference is saved before the rate-app screen opens, and that
                             // screen opens only when the switch is turned on, not when it is
                             // turned off.
                             mAppPreferences.setShowRateAppEnabled(isChecked);
                             // Now that we have enabled it, open rate app settings page
                             if (isChecked) {
                            	 
                            	 Intent intent = new Intent(mActivity, RateAppSettingsActivityDebugOnly.class);
                                 // NEW_TASK lets the screen start from the fragment's context;
                                 // SINGLE_TOP with CLEAR_TOP reuses an instance already on top of
                                 // the stack.
                                 intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                 startActivity(intent);
                             }
                         }
                       
                     }
                 });

				chkTestConfigEnabled = (Switch) mFragmentView.findViewById(R.id.settings_test_config_enabled_chk);
				chkTestConfigEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// No inSetup check here, so the setChecked call in onStart also runs this
						// and saves the value it just read. The IP-address row is shown only while
						// the switch is on.
						mAppPreferences.setTestConfigEnabled(isChecked);	
						pnlTestConfigIPAddress.setVisibility(isChecked ? View.VISIBLE : View.GONE);
					}
				});

				// Assigned after the listener above is created; that listener reads the field only
				// when the switch changes, which cannot happen before this line runs.
				pnlTestConfigIPAddress = mFragmentView.findViewById(R.id.settings_test_config_ipaddress_container);
				txtTestConfigIPAddress = (EditText) mFragmentView.findViewById(R.id.settings_test_config_ipaddress);
				txtTestConfigIPAddress.setOnKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						// The address is saved only when Enter is pressed; typing without Enter
						// saves nothing. Other keys return false, so the EditText still handles
						// them normally.
						if (keyCode == KeyEvent.KEYCODE_ENTER) {
							mAppPreferences.setTestConfigWebUrl(txtTestConfigIPAddress.getText().toString());
							return true;
						}
						
						return false;
					}
				});
				
				View pnlNotifications = mFragmentView.findViewById(R.id.settings_push_notifications);
				pnlNotifications.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(v.getContext(), SettingsPushNotificationsActivity.class));
					}
				});
				
				View viewVolleyCache = mFragmentView.findViewById(R.id.settings_test_view_volley_cache);
				viewVolleyCache.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(v.getContext(), SettingsVolleyCacheActivity.class));
					}
				});
				
				View clearVolleyCache = mFragmentView.findViewById(R.id.settings_test_clear_volley_cache);
				clearVolleyCache.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Both the request-queue cache and the image loader's cache are cleared
						// before the confirmation toast appears.
						mVolleyRequestQueue.clearCache();
						ZeeImageLoader.getInstance().clearCache();
						mToastManager.showVolleyCacheCleared();
					}
				});
				
				View addStickerSet = mFragmentView.findViewById(R.id.settings_test_add_stickers_set_to_user);
				addStickerSet.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

						alert.setTitle("Add sticker set from user");
						alert.setMessage("Enter ID");

						// Set an EditText view to get user input 
						final EditText input = new EditText(getActivity());
						alert.setView(input);
						// The dialog opens prefilled with a fixed set ID that the user can edit;
						// OK passes whatever text remains, an empty string included, to
						// StickersManager.
						input.setText("ssac8223aba8dffd8c0f6907dadd25a027");
						alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						  String value = String.valueOf(input.getText());
						  BeldetroApplication.get(StickersManager.class).addStickerSet(value);
						  }
						});

						// Closes the dialog and does nothing else.
						alert.setNegativeButton("NOPE", new DialogInterface.OnClickListener() {
						  public void onClick(DialogInterface dialog, int whichButton) {
						    // Canceled.
						  }
						});

						alert.show();
					}
				});
				
				View removeStickerSet = mFragmentView.findViewById(R.id.settings_test_remove_stickers_set_to_user);
				removeStickerSet.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

						alert.setTitle("Remove sticker set from user");
						alert.setMessage("Enter ID");

						// Set an EditText view to get user input 
						final EditText input = new EditText(getActivity());
						alert.setView(input);
						// The same fixed ID as the add dialog; OK passes the edited text to
						// removeStickerSet.
						input.setText("ssac8223aba8dffd8c0f6907dadd25a027");
						alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						  String value = String.valueOf(input.getText());
						  BeldetroApplication.get(StickersManager.class).removeStickerSet(value);
						  }
						});

						alert.setNegativeButton("NOPE", new DialogInterface.OnClickListener() {
						  public void onClick(DialogInterface dialog, int whichButton) {
						    // Canceled.
						  }
						});

						alert.show();	
					}
				});

				View viewStickersCache = mFragmentView.findViewById(R.id.settings_test_view_stickers_cache);
				viewStickersCache.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(v.getContext(), SettingsStickersCacheActivity.class));
					}
				});
				
				View clearStickersCache = mFragmentView.findViewById(R.id.settings_test_clear_stickers_cache);
				clearStickersCache.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clears only the sticker disk image cache; the Volley caches cleared by
						// the button above are left alone.
						BeldetroApplication.get(StickersVolleyDiskImageCache.class).clear();
						mToastManager.showStickersCacheCleared();
					}
				});

				// The panel is shown only after all its listeners are attached.
				testingPanel.setVisibility(View.VISIBLE);
			}
			else {
				testingPanel.setVisibility(View.GONE);
			}

			View loggingPanel = mFragmentView.findViewById(R.id.settings_loggingpanel);
			// The logging panel is set up separately from the testing panel, so it can appear
			// without debug mode.
			if (mAppPreferences.isFullLoggingEnabled()) {
				TextView txtViewLog = (TextView) mFragmentView.findViewById(R.id.settings_viewlog);
				txtViewLog.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mActivity, SettingsViewLogActivity.class);
						// No NEW_TASK flag here, unlike the rate-app and timing launches, since
						// mActivity is an activity context.
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				});

				TextView txtNetworkLog = (TextView) mFragmentView.findViewById(R.id.settings_networklog);
				txtNetworkLog.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mActivity, SettingsViewNetworkLogActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				});

				Button btnSendLogs = (Button)mFragmentView.findViewById(R.id.settings_logging_sendlog);
				btnSendLogs.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						startActivity(new Intent(mActivity, LogCollectorActivity.class ));
					}
					
				});
				
				Button spin = (Button)mFragmentView.findViewById(R.id.spin);
				spin.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						Intent spin = new Intent(getActivity(), TimingGameActivity.class);
						// NEW_TASK starts the timing screen as a new task rather than above this
						// screen.
						spin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(spin);
					}
					
				});

				TextView txtAnonId = (TextView) mFragmentView.findViewById(R.id.settings_logging_anon_id);
				// Read once while the view is built; a null value shows "Unknown" and turns
				// tapping the row into a no-op.
				final String anonId = mAppPreferences.getAnonUid();
                txtAnonId.setText(anonId != null ? anonId : "Unknown");
				
                View viewAnonId = mFragmentView.findViewById(R.id.settings_loggingpanel_anon_id);
                viewAnonId.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Copies only an ID that was found; a missing ID copies nothing and shows
						// no toast.
						if (anonId != null) {
							copyToClipboard(anonId);
						}
					}
				});
                
                TextView txtBeldetroId = (TextView) mFragmentView.findViewById(R.id.settings_logging_beldetro_id);
				final String beldetroId = mAppPreferences.getZuid();
				txtBeldetroId.setText(beldetroId != null ? beldetroId : "Unknown");
				
				View beldetroAnonId = mFragmentView.findViewById(R.id.settings_loggingpanel_beldetro_id);
		        beldetroAnonId.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (beldetroId != null) {
							copyToClipboard(beldetroId);
						}
					}
				});
				
				TextView txtFacebookId = (TextView) mFragmentView.findViewById(R.id.settings_logging_facebook_id);
				// getUserId returns null when there is no current user, no social-network data or
				// no Facebook entry, so the row then shows "Unknown".
				final String facebookId = getUserId("facebook");
				txtFacebookId.setText(facebookId != null ? facebookId : "Unknown");
				
				View facebookUserId = mFragmentView.findViewById(R.id.settings_loggingpanel_facebook_id);
				facebookUserId.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (facebookId != null) {
							copyToClipboard(facebookId);
						}
					}
				});
				
				TextView txtTwitterId = (TextView) mFragmentView.findViewById(R.id.settings_logging_twitter_id);
				final String twitterId = getUserId("twitter");
				txtTwitterId.setText(twitterId != null ? twitterId : "Unknown");
				
				View twitterUserId = mFragmentView.findViewById(R.id.settings_loggingpanel_twitter_id);
				twitterUserId.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (twitterId != null) {
							copyToClipboard(twitterId);
						}
					}
				});
				
				loggingPanel.setVisibility(View.VISIBLE);
			}
			else {
				loggingPanel.setVisibility(View.GONE);
			}
		}
		else {
			// A view can have only one parent, so the cached view is detached from its previous
			// container before it is returned to be added again.
			if (mFragmentView.getParent() != null) {
				((ViewManager) mFragmentView.getParent()).removeView(mFragmentView);
			}
		}
		return mFragmentView;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Raised around the restore so that the guarded switch listeners ignore the setChecked
		// calls below.
		inSetup = true;
		if (mAppPreferences.isDebugMode()) {
			Environment.Tier env = mAppPreferences.getEnvironment();
			// The spinner position is taken to equal the tier's ordinal, so EnvironmentAdapter
			// must list the tiers in enum order; for example, a saved tier with ordinal 2 selects
			// row 2.
			environmentSelectedListener.setLastPosition(env.ordinal());
			spnEnvironment.setSelection(env.ordinal());
			chkFamilyModeDebug.setChecked(mAppPreferences.isFamilyModeDebug());
			chkShowRateAppOnLaunch.setChecked(mAppPreferences.isShowRateAppEnabled());
			chkTestConfigEnabled.setChecked(mAppPreferences.isTestConfigEnabled());
			// Set here as well as in the switch listener, because setChecked does not call the
			// listener when the value is unchanged.
			pnlTestConfigIPAddress.setVisibility(mAppPreferences.isTestConfigEnabled() ? View.VISIBLE : View.GONE);
		}
		inSetup = false;
	}

	/**
	 * Logs out the connected user, then changes to the new environment.
	 * @param newEnvironment The new environment to change to
	 */
	private void logoutThenChangeEnvironment(final Environment.Tier newEnvironment) {
		// An indeterminate dialog with no title stays up until logout answers by either callback.
		final ProgressDialog progress = ProgressDialog.show(getActivity(), null, "Changing environment", true);
		AuthenticationFacade authFacade = new AuthenticationFacade();
		authFacade.logout(new ZGatewayCallback<LogoutResponse>() {

			@Override
			public void onResponse(LogoutResponse response) {
				progress.dismiss();
				// On success the dialog is dismissed before the environment switch, which ends by
				// going home.
				changeEnvironment(newEnvironment);
			}

			@Override
			public void onError(ZGatewayError error) {
				progress.dismiss();
				// A failed logout still switches the environment, so picking a tier while
				// connected always ends in the switch.
				changeEnvironment(newEnvironment);
			}

		});
	}

	/**
	 * Switch to the new environment and reset all managers.
	 * @param newEnvironment The newEnvironment to change to.
	 */
	private void changeEnvironment(Environment.Tier newEnvironment) {
		// The tier is saved first, then the managers are reset, then the success toast is shown
		// and the activity is sent home.
		mAppPreferences.setEnvironment(newEnvironment);
		BeldetroApplication.getInstance().resetManagers();
		mToastManager.showEnvironmentChangeSuccess(newEnvironment);
		mActivity.goHome(null);
	}
	
	/**
	 * Retrieve a specific user's ID.
	 * 
	 * @param network The network name
	 * @return The user's ID for the specific network
	 */
	private String getUserId(String network) {
	    // Stays null unless every link along the path is present: the current user, their social
	    // networks and the named network's entry.
	    String id = null;
	    CurrentUser currentUser = mCurrentUserManager.getCurrentUser();
	    if (currentUser != null) {
	        UserSocialNetworks userSocialNetworks = currentUser.getSocialNetworks();
	        if (userSocialNetworks != null) {
	            // Only "facebook" and "twitter" are handled; any other name returns null.
	            if (network.equals("facebook")) {
	                UserFacebook userFacebook = userSocialNetworks.getFacebook();
	                if (userFacebook != null) {
	                    id = userFacebook.getId();
	                }
	            }
	            else if (network.equals("twitter")) {
	                UserTwitter userTwitter = userSocialNetworks.getTwitter();
	                if (userTwitter != null) {
	                    id = userTwitter.getId();
	                }
	            }
	        }
	    }
	    
	    return id;
	}
	
	/**
	 * Copy a given text to the clipboard.
	 * 
	 * @param text Text to copy to clipboard
	 */
	private void copyToClipboard(String text) {
		ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE); 
		// The "User ID" label goes with the clip; only the plain text is copied.
		ClipData clip = ClipData.newPlainText("User ID", text);
		clipboard.setPrimaryClip(clip);
		
		// The toast confirms each copy, since the clipboard change itself is not visible.
		Toast.makeText(mActivity, "Copied to clipboard", Toast.LENGTH_SHORT).show();
	}
}
