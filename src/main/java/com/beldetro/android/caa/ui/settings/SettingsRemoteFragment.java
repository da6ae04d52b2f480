/*
 * Builds the remote-control settings screen: one list that joins a header and a device adapter for
 * each enabled authenticated discovery service with a shared non-authenticated section, plus an
 * auto-change-channels switch, a "find out more" link, an add-TV action and a Sky region spinner.
 * onCreateView builds and wires all of this once and keeps the view. onStart registers the
 * fragment as the manager's load listener and starts the manager, and onStop undoes both. Each
 * load result reaches onDevicesLoadSuccess, which gives the devices to every section adapter and
 * then runs updateDeviceDependantViews. That method sets the header texts and shows or hides the
 * dependent rows.
 */
package com.beldetro.android.caa.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.remotecontrol.RemoteControlManager;
import com.beldetro.android.caa.remotecontrol.devices.PairableDevice;
import com.beldetro.android.caa.remotecontrol.devices.PanasonicDevice;
import com.beldetro.android.caa.remotecontrol.devices.RemoteControllableDevice;
import com.beldetro.android.caa.remotecontrol.devices.SamsungDevice;
import com.beldetro.android.caa.remotecontrol.devices.SkyPlusHDDevice;
import com.beldetro.android.caa.remotecontrol.devices.SonyDevice;
import com.beldetro.android.caa.remotecontrol.devices.TiVoDevice;
import com.beldetro.android.caa.remotecontrol.discovery.AuthenticatedDiscoveryService;
import com.beldetro.android.caa.remotecontrol.discovery.DiscoveryService;
import com.beldetro.android.caa.remotecontrol.discovery.ManualDiscoveryListener;
import com.beldetro.android.caa.sky.SkyRegion;
import com.beldetro.android.caa.ui.openbox.WebViewActivity;
import com.beldetro.android.caa.ui.settings.adapters.SkyRegionAdapter;
import com.beldetro.android.caa.ui.settings.remotecontrol.AddDevicePopup;
import com.beldetro.android.caa.ui.settings.remotecontrol.RemoteDeviceAdapter;
import com.beldetro.android.caa.ui.settings.remotecontrol.RemoteDevicePairingActivity;
import com.beldetro.android.caa.ui.settings.remotecontrol.RemoteDevicePrePairingActivity;
import com.beldetro.android.caa.ui.settings.remotecontrol.RemoteDiscoveryServiceView;
import com.beldetro.android.caa.ui.settings.remotecontrol.SettingsRemoteDeviceActivity;
import com.beldetro.android.caa.ui.shared.ZeeFragmentBase;
import com.beldetro.android.caa.utils.MergeAdapter;
import com.beldetro.android.caa.utils.OnItemSelectedListenerWrapper;

import epg.CurrentProviderManager;
import epg.EpgProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Fragment to allow the user to configure remote control options in the settings screen
 */
public class SettingsRemoteFragment extends ZeeFragmentBase implements RemoteControlManager.DevicesLoadedListener {
	/**
	 * Kept across onCreateView calls, so the list, adapters and listeners are built only the first
	 * time; later calls return the same view.
	 */
	private View mFragmentView;
	/**
	 * Holds one adapter per list section; every adapter gets the same full device list in
	 * onDevicesLoadSuccess.
	 */
	private ArrayList<RemoteDeviceAdapter> devicesAdapters;
	/**
	 * Maps each authenticated service to its section header; the non-authenticated header is
	 * stored under the null key, which HashMap permits.
	 */
	private HashMap<DiscoveryService, RemoteDiscoveryServiceView> headers;
	private RemoteControlManager remoteControlManager;
	private View viewAutoChangeChannelsWrapper;
	private View viewAutoChangeSeparator;
	private Switch chkAutoChangeChannels;
	private TextView txtFindOutMore;
	private View viewSkyRegionWrapper;
	private View viewSkyRegionSeparator;
	private Spinner spnSkyRegion;
	/**
	 * Created the first time a Sky device is found, then reused on later refreshes.
	 */
	private SkyRegionAdapter skyRegionAdapter;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (mFragmentView == null) {
			// Inflated without a parent; the framework attaches the returned view.
			mFragmentView = inflater.inflate(R.layout.settings_remotecontrol, null);
			remoteControlManager = BeldetroApplication.get(RemoteControlManager.class);
			
			ListView remoteControlsList = (ListView) mFragmentView.findViewById(R.id.settings_remotecontrol_list);

			devicesAdapters = new ArrayList<RemoteDeviceAdapter>();
			headers = new HashMap<DiscoveryService, RemoteDiscoveryServiceView>();

			MergeAdapter adapter = new MergeAdapter();

			// create an authenticated section for every auth service and find out if non-auth section is needed at the same time
			boolean needNonAuthenticatedSection = false;
			boolean hasAuthenticatedSection = false;
			
			// Sections follow the order of the enabled services. For example, [authA, plain] gives
			// an authA section followed by one non-auth section; [] gives only the non-auth
			// section, built with authenticatedExists false; [authA] gives only the authA section.
			for (DiscoveryService service : remoteControlManager.getEnabledDiscoveryServices()) {
				if (service instanceof AuthenticatedDiscoveryService) {
					addAuthenticatedService(adapter, (AuthenticatedDiscoveryService) service);
					hasAuthenticatedSection = true;
				} else {
					needNonAuthenticatedSection = true;
				}
			}
			
			// add non-authenticated section when a non-auth service exists or when there are no auth services, so the "change provider" section can be shown
			if (!hasAuthenticatedSection || needNonAuthenticatedSection) {
				addNonAuthenticatedSection(adapter, hasAuthenticatedSection);
			}
			
			remoteControlsList.setAdapter(adapter);
			remoteControlsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					RemoteControllableDevice device = (RemoteControllableDevice)parent.getItemAtPosition(position);
					// Only devices that need pairing open a screen; taps on other devices do
					// nothing. A paired device opens its settings. An unpaired device with pairing
					// instructions opens the pre-pairing screen; without instructions it goes
					// straight to pairing.
					if (device.requiresPairing()) {
						Intent intent;
						PairableDevice pd = (PairableDevice)device;
						if (pd.isPaired()) {
							intent = new Intent(mActivity, SettingsRemoteDeviceActivity.class);
						} else if (pd.getPairingInstructions() != null) {
							intent = new Intent(mActivity, RemoteDevicePrePairingActivity.class);
							// The pre-pairing screen is not kept in the back stack once the user
							// leaves it.
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						} else {
							intent = new Intent(mActivity, RemoteDevicePairingActivity.class);
						}
						
						// Each target activity gets the device through this "deviceid" extra.
						intent.putExtra("deviceid", device.getUniqueIdentifier());
						startActivity(intent);
					}
				}
				
			});
			
			viewAutoChangeChannelsWrapper = mFragmentView.findViewById(R.id.settings_remotecontrol_autochangechannels_wrapper);
			viewAutoChangeSeparator = mFragmentView.findViewById(R.id.settings_remotecontrol_autochangechannels_sep);
			chkAutoChangeChannels = (Switch) mFragmentView.findViewById(R.id.settings_remotecontrol_autochangechannels);
			chkAutoChangeChannels.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The preference is saved first, then detection is started or stopped to
					// match. CompoundButton fires this listener only when the checked state
					// actually changes, including the setChecked call in onStart.
					mAppPreferences.setAutoChangeChannelsEnabled(isChecked);
					if (isChecked) {
						remoteControlManager.startDetectingChannels();
					} else {
						remoteControlManager.stopDetectingChannels();
					}
				}
			});

			txtFindOutMore = (TextView) mFragmentView.findViewById(R.id.settings_remotecontrol_findoutmore);
			txtFindOutMore.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens the supported-devices page in the in-app web view, zoomed and with no
					// subtitle.
					new WebViewActivity.IntentBuilder(mActivity, mServiceUrls.getCorporateRemoteControlSupportedDevicesUrl())
					.setIsZoomed(true)
					.setShowSubtitle(false)
					.startActivity();
					
				}
			});
			
			TextView txtAddDevice = (TextView) mFragmentView.findViewById(R.id.settings_remotecontrol_addtv);
			txtAddDevice.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AddDevicePopup popup = new AddDevicePopup(mActivity);
					popup.show();
					
				}
			});
			
			View viewAddTVSeparator = mFragmentView.findViewById(R.id.settings_remotecontrol_addtv_sep);
			// The add-TV row and its separator appear only when manual discovery is enabled for
			// the current provider. This is checked once, when the view is first built.
			ManualDiscoveryListener manualDiscoveryListener = ManualDiscoveryListener.getInstance(BeldetroApplication.get(CurrentProviderManager.class));
			if (manualDiscoveryListener.isEnabledForCurrentProvider()) {
				txtAddDevice.setVisibility(View.VISIBLE);
				viewAddTVSeparator.setVisibility(View.VISIBLE);
			} else {
				txtAddDevice.setVisibility(View.GONE);
				viewAddTVSeparator.setVisibility(View.GONE);
			}
			
			
			viewSkyRegionWrapper = mFragmentView.findViewById(R.id.settings_remotecontrol_skyregion_wrapper);
			viewSkyRegionSeparator = mFragmentView.findViewById(R.id.settings_remotecontrol_skyregion_sep);
			spnSkyRegion = (Spinner) mFragmentView.findViewById(R.id.settings_remotecontrol_skyregion);
			OnItemSelectedListenerWrapper skyRegionSelectedListener = new OnItemSelectedListenerWrapper(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// The chosen region is stored through the static SkyPlusHDDevice.setRegion,
					// not on a device instance.
					SkyPlusHDDevice.setRegion((SkyRegion) skyRegionAdapter.getItem(position));
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {}
			});

			spnSkyRegion.setOnItemSelectedListener(skyRegionSelectedListener);

		} else {
			// A view can have only one parent, so the kept view must be detached from its old
			// container before the framework attaches it again.
			if (mFragmentView.getParent() != null) {
				((ViewManager)mFragmentView.getParent()).removeView(mFragmentView);
			}
		}

		return mFragmentView;
	}

	
	/**
	 * The header gets a flag saying whether authenticated sections exist. It is stored under the
	 * null key so updateDeviceDependantViews can find it.
	 */
	private void addNonAuthenticatedSection(MergeAdapter adapter, boolean authenticatedExists) {
		RemoteDiscoveryServiceView header = new RemoteDiscoveryServiceView(mActivity, authenticatedExists);
		adapter.addView(header);
		headers.put(null, header);

		// default discovery service is non-authenticated
		RemoteDeviceAdapter deviceAdapter = new RemoteDeviceAdapter(mActivity);
		adapter.addAdapter(deviceAdapter);
		devicesAdapters.add(deviceAdapter);
	}


	/**
	 * Adds the service's header, then its device adapter, so the header sits directly above that
	 * service's devices in the merged list.
	 */
	private void addAuthenticatedService(MergeAdapter adapter, AuthenticatedDiscoveryService service) {
		// create a header view for each auth service
		RemoteDiscoveryServiceView header = new RemoteDiscoveryServiceView(mActivity, service);
		adapter.addView(header);
		headers.put(service, header);

		RemoteDeviceAdapter deviceAdapter = new RemoteDeviceAdapter(mActivity, service);
		adapter.addAdapter(deviceAdapter);
		devicesAdapters.add(deviceAdapter);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The listener is registered before start, so load results from this start reach
		// onDevicesLoadSuccess.
		remoteControlManager.addLoadListener(this, true);
		remoteControlManager.start(0, -1);

		// Restores the saved switch state each time the fragment becomes visible.
		chkAutoChangeChannels.setChecked(mAppPreferences.isAutoChangeChannelsEnabled());
		
		// Refreshes the dependent views from the manager's current state before any new load
		// result arrives.
		updateDeviceDependantViews();
	}

	
	/**
	 * Recomputes every view that depends on discovered devices and the current provider. It runs
	 * on each start and after each successful load, so every branch must reset what it may have
	 * changed before.
	 */
	private void updateDeviceDependantViews() {
		// Resets the link text on each pass, so a provider-specific text from an earlier pass does
		// not remain.
		txtFindOutMore.setText(R.string.settings_remotecontrol_findoutmore);
		for (DiscoveryService service : remoteControlManager.getEnabledDiscoveryServices()) {
			RemoteDiscoveryServiceView header = headers.get(service);
			if (header != null) {
				// A header gets 0 only when its service is configured and has found a device;
				// otherwise it shows that service's own no-devices string.
				if (service.isConfigured() && service.hasDiscoveredDevice()) {
					header.setText(0);
				} else {
					header.setText(service.getNoDevicesStringResourceID());
				}
			}
		}
		
		// fill the non-auth section header, suggesting a provider change when the found devices don't match the current provider
		RemoteDiscoveryServiceView header = headers.get(null);
		if (header != null) {
			// The header is reset to 0 and made unclickable, then the rules below are tried in
			// order and only the first match applies. For example, in "uk" with both a Sky and a
			// TiVo device found and a non-Sky provider, only the Sky suggestion is shown.
			header.setText(0);
			header.setClickable(false);

			EpgProvider prv = BeldetroApplication.get(CurrentProviderManager.class).getCurrentProvider();
			// getTVC is compared without regard to case; values other than "uk" or "au" leave the
			// header in its reset state.
			if (mAppPreferences.getTVC().equalsIgnoreCase("uk")) {

				if (remoteControlManager.hasFoundDevice(SkyPlusHDDevice.class) && ! prv.isSky()) {
					header.setText(R.string.settings_remotecontrol_changeprovider_sky);
					header.setClickable(true);
					txtFindOutMore.setText(R.string.settings_remotecontrol_findoutmore_sky);
				} else if (remoteControlManager.hasFoundDevice(TiVoDevice.class) && ! prv.isVirgin()) {
					header.setText(R.string.settings_remotecontrol_changeprovider_virgin);
					header.setClickable(true);
					txtFindOutMore.setText(R.string.settings_remotecontrol_findoutmore_virgin);
				} else if (! prv.isFreeview() && (remoteControlManager.hasFoundDevice(SonyDevice.class) || remoteControlManager.hasFoundDevice(SamsungDevice.class) || remoteControlManager.hasFoundDevice(PanasonicDevice.class))) {
					header.setText(R.string.settings_remotecontrol_changeprovider_freeview);
					header.setClickable(true);
				}  else if (remoteControlManager.getNumDevices() == 0) {
					header.setText(R.string.settings_remotecontrol_notvs);
				}
			} else if (mAppPreferences.getTVC().equalsIgnoreCase("au")) {
				if (! prv.isFreeview() && (remoteControlManager.hasFoundDevice(SonyDevice.class) || remoteControlManager.hasFoundDevice(SamsungDevice.class) || remoteControlManager.hasFoundDevice(PanasonicDevice.class))) {
					header.setText(R.string.settings_remotecontrol_changeprovider_freeview);
					header.setClickable(true);
				}  
			}
		}
		
		// The region row appears only while a Sky device has been found; the regions are loaded
		// again on every refresh.
		if (remoteControlManager.hasFoundDevice(SkyPlusHDDevice.class)) {
			viewSkyRegionWrapper.setVisibility(View.VISIBLE);
			viewSkyRegionSeparator.setVisibility(View.VISIBLE);
			
			if (skyRegionAdapter == null) {
				skyRegionAdapter = new SkyRegionAdapter(mActivity);
				spnSkyRegion.setAdapter(skyRegionAdapter);
			}
			
			
			SkyPlusHDDevice.loadRegions(new SkyPlusHDDevice.RegionsLoadedListener() {
				
				@Override
				public void onRegionsLoaded(ArrayList<SkyRegion> regions) {
					// The stored region is passed to the adapter and its index in the loaded list
					// becomes the spinner position.
					SkyRegion selectedRegion = mAppPreferences.getSkyRemoteRegion();
					skyRegionAdapter.setRegions(regions, selectedRegion);
					int spinnerPosition = regions.indexOf(selectedRegion);
					spnSkyRegion.setSelection(spinnerPosition);
					
				}
			});
		} else {
			viewSkyRegionWrapper.setVisibility(View.GONE);
			viewSkyRegionSeparator.setVisibility(View.GONE);
		}
		
		// Auto-change-channels is offered only when the manager reports at least one device.
		if (remoteControlManager.getNumDevices() > 0) {
			viewAutoChangeChannelsWrapper.setVisibility(View.VISIBLE);
			viewAutoChangeSeparator.setVisibility(View.VISIBLE);
		} else {
			viewAutoChangeChannelsWrapper.setVisibility(View.GONE);
			viewAutoChangeSeparator.setVisibility(View.GONE);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		remoteControlManager.removeLoadListener(this);
		remoteControlManager.stop(false);
	}

	@Override
	public void onDevicesLoadSuccess(List<RemoteControllableDevice> devices) {
		// Each section adapter gets the complete list; the header texts are recomputed afterwards.
		for (RemoteDeviceAdapter adapter : devicesAdapters) {
			adapter.setDevices(devices);
		}
		updateDeviceDependantViews();
	}


	@Override
	public void onDeviceLoadError() {
	}

}
