/*
 * Builds and runs the general settings screen. It inflates one layout and wires its switches, the
 * social-speed spinner and its navigation rows to app preferences, the EPG provider-region
 * options, family mode, event tracking and the other settings activities. The inflated view is
 * kept in a field, so later onCreateView calls reuse it. onStart pushes the stored values into the
 * widgets while inSetup is raised, so the change listeners do not write them back. It then
 * registers for remote-control device loads, and onStop removes that registration.
 */
package com.beldetro.android.caa.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.NavigationController;
import com.beldetro.android.caa.config.SocialSpeed;
import com.beldetro.android.caa.externalnetworks.twitter.familymode.FamilyModeManager;
import com.beldetro.android.caa.notifications.ToastManager;
import com.beldetro.android.caa.remotecontrol.RemoteControlManager;
import com.beldetro.android.caa.remotecontrol.devices.RemoteControllableDevice;
import com.beldetro.android.caa.setup.SetupActivityLauncher;
import com.beldetro.android.caa.setup.TvSetupController;
import com.beldetro.android.caa.ui.settings.adapters.SocialSpeedAdapter;
import com.beldetro.android.caa.ui.settings.channels.SettingsChannelsActivity;
import com.beldetro.android.caa.ui.settings.remotecontrol.SettingsRemoteControlActivity;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;
import com.beldetro.android.caa.ui.shared.ZeeFragmentBase;
import com.beldetro.android.caa.utils.LoginChecker;
import com.beldetro.android.caa.utils.OnItemSelectedListenerWrapper;

import epg.CurrentProviderManager;
import epg.EpgProviderRegionManager;

import java.util.List;

import tracking.easytracker.beldetro.GaLocation;
import tracking.easytracker.beldetro.GaType;
import tracking.easytracker.beldetro.event.FeatureClickEvent;

/**
 * Receives device-load callbacks from RemoteControlManager so the remote-control row can refresh
 * its text when the device list arrives.
 */
public class SettingsGeneralFragment extends ZeeFragmentBase implements RemoteControlManager.DevicesLoadedListener
{
  private View mFragmentView;
  private Switch mSoundsCheckView;
  private Switch mVibrateCheckView;
  private Switch mSlideDrawerView;
  private Switch chkHDChannels;
  private Switch chkSpanishChannels;
  private Switch chkFamilyModeFilter;
  private Switch chkBob;
  private Spinner spnSocialSpeed;
  private Spinner spnStartPage;

  private TextView txtTVGuideSelection;
  private TextView txtRemoteControlSelected;

  private EpgProviderRegionManager tmsProviderRegionManager;

  private View remoteControlPanel;

  private FamilyModeManager familyModeManager;

  private OnItemSelectedListenerWrapper socialSpeedSelectedListener;

  /**
   * Until the views are finished loading we need to suppress some of the event listeners
   */
  private boolean inSetup;

  private RemoteControlManager remoteControlManager;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // These shared managers are fetched once per fragment instance. They are used by the HD and
    // Spanish helpers, the family-mode switch and the remote-control listener registration.
    tmsProviderRegionManager = BeldetroApplication.get(EpgProviderRegionManager.class);
    remoteControlManager = BeldetroApplication.get(RemoteControlManager.class);
    familyModeManager = BeldetroApplication.get(FamilyModeManager.class);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // Views and listeners are created only on the first call; the else branch detaches the cached
    // view so it can be attached again.
    if (mFragmentView == null)
    {
      // Inflated without a parent; the caller attaches the returned view.
      mFragmentView = inflater.inflate(R.layout.settings_general_options, null);
      mSoundsCheckView = (Switch) mFragmentView.findViewById(R.id.settings_sounds);
      mVibrateCheckView = (Switch) mFragmentView.findViewById(R.id.settings_vibrate);
      mSlideDrawerView = (Switch) mFragmentView.findViewById(R.id.settings_slidedrawer);

      txtTVGuideSelection = (TextView) mFragmentView.findViewById(R.id.settings_tvguide_selection);
      mFragmentView.findViewById(R.id.settings_tvguide).setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          // The setup flow reports changes through this callback, which keeps the provider, HD and
          // Spanish options in step with what the user picked there.
          SetupActivityLauncher.startSetupTVGuide(SettingsGeneralFragment.this.getActivity(), new TvSetupController.ProviderCallback()
          {
            @Override
            public void onProviderChanged(boolean isDifferentProvider)
            {
              // Reads the guide source only after the change. changeTVGuide acts only when
              // isDifferentProvider is true.
              final CharSequence newTVGuideStr = BeldetroApplication.get(CurrentProviderManager.class)
                  .getCurrentTVGuideSource();
              changeTVGuide(newTVGuideStr, isDifferentProvider);
              reloadGuideSettingSubtitle();
            }

            @Override
            public void onHDOptionChanged(boolean useHD)
            {
              changeHD(useHD);
              reloadGuideSettingSubtitle();
            }

            @Override
            public void onSpanishChannelsOptionChanged(boolean useSpanish)
            {
              changeSpanishChannels(useSpanish);
            }
          });
        }
      });

      chkHDChannels = (Switch) mFragmentView.findViewById(R.id.settings_hd_channels_chk);
      chkHDChannels.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener()
      {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
          // Skips the value that onStart pushes in, so stored settings are not written back to the
          // region manager.
          if (!inSetup)
          {
            changeHD(isChecked);
            reloadGuideSettingSubtitle();
          }
        }
      });

      chkSpanishChannels = (Switch) mFragmentView.findViewById(R.id.settings_spanish_channels_chk);

      // Outside "us", the Spanish switch gets no listener and its container is hidden, so only
      // onStart's setChecked ever changes it.
      if (!mAppPreferences.getTVC().equals("us"))
      {
        //hide spanish options
        mFragmentView.findViewById(R.id.settings_spanish_channels_container).setVisibility(View.GONE);
      }
      else
      {
        chkSpanishChannels.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener()
        {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
          {
            if (!inSetup)
            {
              changeSpanishChannels(isChecked);
            }
          }
        });
      }

      TextView txtChannels = (TextView) mFragmentView.findViewById(R.id.settings_channels);
      txtChannels.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          Intent intent = new Intent(mActivity, SettingsChannelsActivity.class);
          // These flags bring an existing SettingsChannelsActivity to the top instead of stacking
          // a new copy.
          intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
          startActivity(intent);
        }
      });

      remoteControlPanel = mFragmentView.findViewById(R.id.settings_remotecontrolcontainer);
      // The layout may lack this panel. In that case txtRemoteControlSelected stays null, and
      // updateRemoveControlMessage and onStart skip the remote-control work.
      if (remoteControlPanel != null)
      {
        txtRemoteControlSelected = (TextView) remoteControlPanel.findViewById(R.id.settings_remotecontrol_selected);
        remoteControlPanel.findViewById(R.id.settings_remotecontrol).setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            Intent intent = new Intent(mActivity, SettingsRemoteControlActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
          }
        });
      }

      final TextView txtPrivacy = (TextView) mFragmentView.findViewById(R.id.settings_privacy);
      if (txtPrivacy != null)
      {
        txtPrivacy.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(final View v)
          {
            // The privacy screen opens only when the login checker reports the user has
            // connections; otherwise the tap does nothing.
            mLoginChecker.checkUserConnected(v.getContext(), new LoginChecker.LoginCheckerCallback()
            {
              @Override
              public void onUserHasConnections()
              {
                Intent intent = new Intent(mActivity, SettingsPrivacyActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
              }

              @Override
              public void onUserDoesNotHaveConnections()
              {

              }
            });
          }
        });
      }

      TextView txtAlertsAndNotifications = (TextView) mFragmentView.findViewById(R.id.settings_alertsandnotifications);
      if (txtAlertsAndNotifications != null)
      {
        txtAlertsAndNotifications.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            Intent intent = new Intent(mActivity, SettingsAlertsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
          }
        });
      }

      mSoundsCheckView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
      {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
          if (!inSetup)
          {
            // The preference is stored before any sample plays, so it is saved even when no sound
            // follows.
            mAppPreferences.setSoundsEnabled(isChecked);
            // play a sample sound when sounds get enabled and the ringer is on
            if (isChecked)
            {
              AudioManager audioManager = (AudioManager) SettingsGeneralFragment.this.getActivity().getSystemService(Context.AUDIO_SERVICE);
              // The sample plays only when the ringer is in normal mode, so silent or vibrate mode
              // stays quiet.
              if (audioManager != null && audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
              {
                MediaPlayer mp = MediaPlayer.create(buttonView.getContext(), Uri.parse(mAppPreferences.getSoundsGeneral()));
                if (mp != null)
                {
                  // Each sample gets its own MediaPlayer, which frees itself when playback ends.
                  mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                  {
                    @Override
                    public void onCompletion(MediaPlayer player)
                    {
                      player.release();
                    }
                  });
                  int volume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
                  int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
                  // Matches the notification stream level. For example, volume 3 of max 7 gives
                  // 0.43 on both channels; a max of 0 gives 0, which is silent.
                  float scalar = maxVolume > 0 ? (float) volume / maxVolume : 0f;
                  mp.setVolume(scalar, scalar);
                  mp.start();
                }
              }
            }
          }
        }
      });

      mVibrateCheckView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
      {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
          if (!inSetup)
          {
            mAppPreferences.setVibrateEnabled(isChecked);
            if (isChecked)
            {
              Vibrator v = (Vibrator) SettingsGeneralFragment.this.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
              // Vibrate for 500 milliseconds
              if (v != null)
              {
                // Gives a short feedback pulse only when vibration is switched on.
                v.vibrate(500);
              }
            }
          }
        }
      });

      if (mSlideDrawerView != null)
      {
        mSlideDrawerView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked)
          {
            if (!inSetup)
            {
              // When warnAndRestart returns false, the switch is flipped back with inSetup raised,
              // so this listener does not run again for the revert. The runnable is what applies
              // the drawer setting.
              if (!BeldetroApplication.warnAndRestart(
                  (ZeeActivityBase) SettingsGeneralFragment.this.getActivity(),
                  R.string.restart_warning,
                  new Runnable()
                  {
                    @Override
                    public void run() {
                      NavigationController.instance().setUsingSlidingDrawer(isChecked, true);
                    }
                  }))
              {
                inSetup = true;
                mSlideDrawerView.setChecked(!isChecked);
                inSetup = false;
              }
            }
          }
        });
      }

      chkFamilyModeFilter = (Switch) mFragmentView.findViewById(R.id.settings_familymode_text);
      chkFamilyModeFilter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
      {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
          if (!inSetup)
          {
            familyModeManager.setEnabled(isChecked);
          }
        }
      });

      chkBob = (Switch) mFragmentView.findViewById(R.id.settings_bob_chk);
      chkBob.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
      {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
          if (!inSetup)
          {
            mAppPreferences.setBestOfBeamlyEnabled(isChecked);


            // Records the change under the BOB token, with value 1 for on and 0 for off.
            final FeatureClickEvent event = new FeatureClickEvent(GaType.CHANGE_CONFIG, GaLocation.ME)
                .setToken(FeatureClickEvent.Token.BOB)
                .setValue(isChecked ? 1 : 0);

            mEasyTracker.trackEvent(event);
          }
        }
      });

      spnSocialSpeed = (Spinner) mFragmentView.findViewById(R.id.settings_socialspeed);
      spnSocialSpeed.setAdapter(new SocialSpeedAdapter(mActivity));
      socialSpeedSelectedListener = new OnItemSelectedListenerWrapper(new AdapterView.OnItemSelectedListener()
      {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
          if (!inSetup)
          {
            // The spinner position is used as an index into SocialSpeed.values(), so
            // SocialSpeedAdapter must list items in enum order.
            SocialSpeed newSpeed = SocialSpeed.values()[position];
            mAppPreferences.setSocialSpeed(newSpeed);
          }
        }


        @Override
        public void onNothingSelected(AdapterView<?> parent)
        {
          // do nothing
        }
      });
      // The wrapper is kept in a field because onStart seeds its last position before setting the
      // spinner selection.
      spnSocialSpeed.setOnItemSelectedListener(socialSpeedSelectedListener);
    }
    else
    {
      // The view is reused, so detach it from its previous parent first
      if (mFragmentView.getParent() != null)
      {
        ((ViewManager) mFragmentView.getParent()).removeView(mFragmentView);
      }
    }
    // Returns the same instance on every call after the first.
    return mFragmentView;
  }

  @Override
  public void onStart()
  {
    super.onStart();
    // Refreshes the guide subtitle each time the screen becomes visible, covering changes made
    // elsewhere.
    reloadGuideSettingSubtitle();
    inSetup = true;
    chkHDChannels.setChecked(BeldetroApplication.get(CurrentProviderManager.class).isUseHD());
    chkSpanishChannels.setChecked(BeldetroApplication.get(CurrentProviderManager.class).isUseSpanishChannels());
    chkFamilyModeFilter.setChecked(mAppPreferences.isFamilyModeEnabled());
    chkBob.setChecked(mAppPreferences.isBestOfBeamlyEnabled());
    mSoundsCheckView.setChecked(mAppPreferences.isSoundsEnabled());
    mVibrateCheckView.setChecked(mAppPreferences.isVibrateEnabled());
    mSlideDrawerView.setChecked(mIsUsingSlideDrawer);
    SocialSpeed socialSpeed = mAppPreferences.getSocialSpeed();
    // The stored speed's ordinal drives both the wrapper's last position and the spinner
    // selection.
    socialSpeedSelectedListener.setLastPosition(socialSpeed.ordinal());
    spnSocialSpeed.setSelection(socialSpeed.ordinal());

    // This is only valid if the UI is there (remoteControlPanel != null)
    if (remoteControlPanel != null)
    {
      // Sets the row text from the current device count before the load listener is added.
      updateRemoveControlMessage();
      remoteControlManager.addLoadListener(this, true);
    }
    // Lowered only after every widget holds its stored value; user changes after this point are
    // saved.
    inSetup = false;
  }

  @Override
  public void onStop()
  {
    super.onStop();
    // Balances the addLoadListener call in onStart, so no device callbacks arrive while the
    // fragment is stopped.
    remoteControlManager.removeLoadListener(this);
  }

  private void changeTVGuide(CharSequence newTVGuideStr, boolean isDifferentProvider)
  {
    // A new provider resets remote-control state, shows a toast with the new guide name and
    // returns home. Both the toast and the navigation are skipped when mActivity is null.
    if (isDifferentProvider)
    {
      RemoteControlManager remoteControlManager = BeldetroApplication.get(RemoteControlManager.class);
      remoteControlManager.onProviderChanged();
      if (mActivity != null)
      {
        BeldetroApplication.get(ToastManager.class).showProviderChangedMsg(newTVGuideStr.toString());
        mActivity.goHome(null);
      }
    }
  }

  @Override
  public void onDevicesLoadSuccess(List<RemoteControllableDevice> devices)
  {
    // Rebuilds the remote-control row once devices have loaded, since the count may have changed.
    updateRemoveControlMessage();
  }

  @Override
  public void onDeviceLoadError()
  {
  }

  private void updateRemoveControlMessage()
  {
    if (remoteControlPanel != null)
    {
      // The row is hidden while remote control is disabled. Otherwise the text depends on the
      // device count: 0 shows the setup prompt, 1 shows the one-TV string, and more fills the
      // template, so 3 replaces "{n}" with "3".
      if (!remoteControlManager.isEnabled())
      {
        remoteControlPanel.setVisibility(View.GONE);
      }
      else
      {
        int tvCount = remoteControlManager.getNumDevices();
        if (tvCount == 0)
        {
          txtRemoteControlSelected.setText(R.string.settings_remotecontrol_setup);
        }
        else if (tvCount == 1)
        {
          txtRemoteControlSelected.setText(R.string.settings_remotecontrol_onetv);
        }
        else
        {
          txtRemoteControlSelected.setText(getString(R.string.settings_remotecontrol_tvs).replace("{n}",
              Integer.toString(tvCount)));
        }
        remoteControlPanel.setVisibility(View.VISIBLE);
      }
    }
  }

  private void changeHD(boolean useHD)
  {


    // HD and Spanish options are both stored through the shared region manager, whether they come
    // from the switches or the setup callback.
    tmsProviderRegionManager.setHDOption(useHD);
  }

  private void changeSpanishChannels(boolean useSpanish)
  {
    tmsProviderRegionManager.setSpanishChannelsOption(useSpanish);
  }

  /**
   * It will base the text on the provider.
   */
  private void reloadGuideSettingSubtitle()
  {
    // Shows the current provider's guide source as the subtitle of the TV guide row.
    txtTVGuideSelection.setText(BeldetroApplication.get(CurrentProviderManager.class).getCurrentTVGuideSource());
  }
}
