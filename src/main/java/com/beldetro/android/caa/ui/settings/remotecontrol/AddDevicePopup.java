/*
 * Popup for adding a remote-controllable device by hand from a chosen device type and a typed IP
 * address. The IP field starts with the current Wi-Fi subnet prefix, and the add button is
 * re-enabled when the text matches Patterns.IP_ADDRESS. Pressing add shows a progress indicator
 * and asks the ManualDiscoveryListener to create the device. Success dismisses the popup; failure
 * replaces the entry view with a not-found view naming the type and address, and "try again"
 * switches back. UI changes from callbacks go through the Handler made in init.
 */
package com.beldetro.android.caa.ui.settings.remotecontrol;

import android.app.Activity;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.remotecontrol.RemoteControlManager;
import com.beldetro.android.caa.remotecontrol.devices.DeviceType;
import com.beldetro.android.caa.remotecontrol.devices.RemoteControllableDevice;
import com.beldetro.android.caa.remotecontrol.discovery.ManualDiscoveryListener;
import com.beldetro.android.caa.ui.shared.TypefaceUtil;
import com.beldetro.android.caa.ui.shared.popup.BeldetroPopup;

import java.net.InetAddress;
import java.util.regex.Matcher;

public class AddDevicePopup extends BeldetroPopup {

	/**
	 * Created during construction, so posted work runs on the thread that built the popup.
	 */
	private Handler handler;
	private EditText ip;
	private Button addDeviceBtn;
	private View progress;
	
	private RemoteControlManager remoteControlManager;
	/**
	 * Null until the spinner reports a selection; onAddDevice and the not-found message read it.
	 */
	private DeviceType selectedDeviceType;
	
	private View entryView;
	private View notFoundView;
	
	public AddDevicePopup(Activity context) {
		super(context);
		init();
	}
	
	private void init() {
		remoteControlManager = BeldetroApplication.get(RemoteControlManager.class);
		
		View content = View.inflate(getContext(), R.layout.settings_remotecontrol_manual, null);
		setContent(content);
		
		handler = new Handler();
		entryView = findViewById(R.id.settings_remotecontrol_manual_entryview);
		notFoundView = findViewById(R.id.settings_remotecontrol_manual_notfoundview);
		notFoundView.setVisibility(View.GONE);
		entryView.setVisibility(View.VISIBLE);
		
		addDeviceBtn = (Button) findViewById(R.id.settings_remotecontrol_manual_add);
		progress = findViewById(R.id.settings_remotecontrol_manual_progress);
		
		ip = (EditText) findViewById(R.id.settings_remotecontrol_manual_ip);
		ip.setKeyListener(IPAddressKeyListener.getInstance());
		ip.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// Returning false leaves the Done action to the default handling.
		ip.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				return false;
			}
		});
		ip.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				addDeviceBtn.setEnabled(hasValidIP());
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			public void afterTextChanged(Editable s) {}
		});
		// The prefix from getNetworkPrefix always ends with a dot or is empty, so it never passes
		// hasValidIP on its own.
		ip.setText(getNetworkPrefix());
		// Puts the cursor after the prefix so the user types only the host part.
		ip.setSelection(ip.getText().length());
		
		addDeviceBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onAddDevice();
			}
		});
		// The button starts disabled even though the prefill already ran through the text watcher.
		addDeviceBtn.setEnabled(false);
		
		Spinner deviceList = (Spinner) findViewById(R.id.settings_remotecontrol_manual_list);
		deviceList.setAdapter(new RemoteDeviceTypeAdapter(getContext()));
		deviceList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				addDeviceBtn.setEnabled(false);
			}
			
			@Override
			public void onItemSelected(AdapterView<?> list, View view, int position, long id) {
				addDeviceBtn.setEnabled(hasValidIP());
				// The spinner position is used directly as an index into
				// DeviceType.getSupportedDeviceTypes().
				selectedDeviceType = DeviceType.getSupportedDeviceTypes().get(position);
			}
		});
		
		findViewById(R.id.settings_remotecontrol_manual_try_again).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				notFoundView.setVisibility(View.GONE);
				entryView.setVisibility(View.VISIBLE);
			}
		});
		
		TypefaceUtil.setRobotoMedium((TextView) findViewById(R.id.settings_remotecontrol_manual_list_header));
		TypefaceUtil.setRobotoMedium((TextView) findViewById(R.id.settings_remotecontrol_manual_ip_header));
		TypefaceUtil.setRobotoMedium((TextView) findViewById(R.id.settings_remotecontrol_manual_not_found));
		TypefaceUtil.setRobotoMedium((TextView) findViewById(R.id.settings_remotecontrol_manual_not_found_header));
	}
	
	/** Builds the subnet part of the current Wi-Fi address (trailing zero octets removed, ending with a dot). */
	@SuppressWarnings("deprecation")
	private String getNetworkPrefix() {
		String prefix = "";
		try {
			WifiManager wm = (WifiManager) BeldetroApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
			DhcpInfo dhcp = wm.getDhcpInfo();
			WifiInfo info = wm.getConnectionInfo();
			if (info != null) {
				int subnet = dhcp.netmask & info.getIpAddress();
				byte[] quads = new byte[] {
				        (byte) (subnet & 0xFF),
				        (byte) ((subnet >> 8) & 0xFF),
				        (byte) ((subnet >> 16) & 0xFF),
				        (byte) ((subnet >> 24) & 0xFF) };
				InetAddress subnetAddress = InetAddress.getByAddress(quads);
				String host = subnetAddress.getHostAddress();
				while (host.endsWith(".0")) {
					host = host.substring(0, host.length() - 2);
				}
				prefix = host + ".";
				if (prefix.equals("0.")) {
					prefix = "";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return prefix; 
	}
	
	/**
	 * matches() needs the whole text to be an address, so partial input such as "192.168.1."
	 * fails.
	 */
	private boolean hasValidIP() {
		Matcher matcher = Patterns.IP_ADDRESS.matcher(ip.getEditableText());
		return matcher.matches();
	}
	
	/**
	 * Posted so the progress indicator can be shown from any thread; clearing the label leaves
	 * room for the indicator.
	 */
	private void disableButton() {
		handler.post(new Runnable() {
			public void run() {
				progress.setVisibility(View.VISIBLE);
				addDeviceBtn.setEnabled(false);
				addDeviceBtn.setText("");
			}
		});
	}
	
	/**
	 * Restores the button and its label, then fills the {d} and {i} placeholders with the selected
	 * type's display name and the typed address before switching views.
	 */
	private void showErrorView() {
		handler.post(new Runnable() {
			public void run() {
				progress.setVisibility(View.GONE);
				addDeviceBtn.setEnabled(true);
				addDeviceBtn.setText(getContext().getResources().getString(R.string.settings_remotecontrol_manual_add_device));
				
				String err = getContext().getString(R.string.settings_remotecontrol_manual_not_found);
				err = err.replace("{d}", selectedDeviceType.displayName);
				err = err.replace("{i}", ip.getEditableText().toString());
				
				((TextView) findViewById(R.id.settings_remotecontrol_manual_not_found)).setText(err);
				
				entryView.setVisibility(View.GONE);
				notFoundView.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * Locks the button before starting discovery, so a second tap cannot start another request
	 * while one is pending.
	 */
	private void onAddDevice() {
		disableButton();

		ManualDiscoveryListener manual = remoteControlManager.getDiscoveryServiceForClass(ManualDiscoveryListener.class);
		manual.createManualDevice(selectedDeviceType, ip.getEditableText().toString(), new RemoteControlManager.CreateManualDeviceCallback() {
			
			public void onSuccess(RemoteControllableDevice device) {
				AddDevicePopup.super.dismiss();
			}
			
			public void onError() {
				// showErrorView posts again, so the error view appears one more handler turn after
				// this runs.
				handler.post(new Runnable() {
					public void run() {
						showErrorView();
					}
				});
			}
		});
	}
}
