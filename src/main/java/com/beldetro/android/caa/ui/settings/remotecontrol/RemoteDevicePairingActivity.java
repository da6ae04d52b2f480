/*
 * Pairing screen for a device whose id arrives in the launching intent. onStart looks the device
 * up and finishes at once if the id is unknown. Otherwise it shows the pairing instructions and
 * builds one labelled text field for each visible pairing field, prefilled with the device's
 * current value. Pressing Pair locks the fields and passes a map from each field to its text to
 * the device's pair method. The device answers through this activity's PairingCallback methods:
 * success finishes the screen, and failure unlocks it for another try.
 */
package com.beldetro.android.caa.ui.settings.remotecontrol;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.remotecontrol.devices.PairableDevice;
import com.beldetro.android.caa.remotecontrol.devices.PairableDevice.PairingCallback;
import com.beldetro.android.caa.remotecontrol.devices.PairableDevice.PairingField;
import com.beldetro.android.caa.remotecontrol.devices.RemoteControllableDevice;
import com.beldetro.android.caa.ui.shared.TypefaceUtil;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;

import java.util.HashMap;
import java.util.Map;

public class RemoteDevicePairingActivity extends ZeeActivityBase implements TextWatcher, PairingCallback {
	
	/**
	 * Intent extra holding the id looked up in remoteControlManager.
	 */
	public static final String DEVICEID_INTENT_KEY = "deviceid";
	
	private RemoteControllableDevice device;
	/**
	 * Only visible fields get an entry, so hidden fields are left out of the values sent to pair.
	 */
	private HashMap<PairingField, EditText> fieldEditTexts;
	private LinearLayout list;
	private Button btnPair;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.settings_remotecontrol_pairing);
		fieldEditTexts = new HashMap<PairingField, EditText>();
		list = (LinearLayout) findViewById(R.id.settings_remotecontrol_pairing_fields);
		TypefaceUtil.setRobotoRegular((TextView) findViewById(R.id.settings_remotecontrol_pairing));
		
		btnPair = (Button) findViewById(R.id.settings_remotecontrol_pairing_pair);
		TypefaceUtil.setRobotoMedium(btnPair);
		// Does nothing when no device is loaded. The device is cast to PairableDevice, so a device
		// id that does not pair would fail here.
		btnPair.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
			if(device != null) {
				btnPair.setEnabled(false);
				// Values are read at click time from every field, then all fields are disabled
				// until the pairing callback arrives.
				HashMap<PairingField, String> pairingValues = new HashMap<PairableDevice.PairingField, String>();
				
				for(Map.Entry<PairingField, EditText> e : fieldEditTexts.entrySet()) {
					e.getValue().setEnabled(false);
					pairingValues.put(e.getKey(), e.getValue().getEditableText().toString());
				}
				
				((PairableDevice) device).pair(pairingValues, RemoteDevicePairingActivity.this);
			}
		}});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// The lookup runs on every start, so the fields are rebuilt each time the screen becomes
		// visible again.
		String deviceId = getIntent().getStringExtra(DEVICEID_INTENT_KEY);
		device = remoteControlManager.getDevice(deviceId);
		if(device == null) {
			finish();
		} else {
			actionBar.setTitle(device.getFriendlyName());
			((TextView) findViewById(R.id.settings_remotecontrol_pairing)).setText(((PairableDevice)device).getPairingInstructions());
			list.removeAllViews();
			PairingField[] allFields = ((PairableDevice)device).getPairingFields();
			for(PairingField field : allFields) {
				if(field.isVisible()) {
					fieldEditTexts.put(field, addField(field));
				}
			}
			// The button stays off until an edit leaves every field non-empty, even when all
			// fields are already prefilled. With no visible fields, it starts enabled.
			btnPair.setEnabled(fieldEditTexts.isEmpty());
		}
	}
	
	/**
	 * Builds one row, adds it to the list and returns its EditText; a null current value shows as
	 * an empty field.
	 */
	private EditText addField(PairingField field) {
		String title = field.getTitle();
		String value = ((PairableDevice) device).getPairingValue(field);
		
		View view = View.inflate(this, R.layout.settings_remotecontrol_pairing_field, null);
		TextView titleView = (TextView) view.findViewById(R.id.settings_remotecontrol_pairing_field_name);
		EditText valueView = (EditText) view.findViewById(R.id.settings_remotecontrol_pairing_field_value); 
		
		TypefaceUtil.setRobotoMedium(titleView);
		titleView.setText(title);
		if(value == null) value = "";
		valueView.setText(value);
		// Added after setText, so the prefilled value does not trigger afterTextChanged.
		valueView.addTextChangedListener(this);
		list.addView(view);
		
		return valueView;
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	
	/**
	 * Checks all fields, not just the edited one. Example: with two fields where one is empty,
	 * Pair stays disabled.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		boolean enabled = true;
		for(EditText e : fieldEditTexts.values()) {
			if(e.getEditableText().length() == 0) {
				enabled = false;
				break;
			}
		}
		btnPair.setEnabled(enabled);
	}

	/**
	 * Successful pairing closes the screen.
	 */
	public void onPaired() {
		finish();
	}
	
	/**
	 * Unlocks the fields with their typed values kept for a retry, and enables Pair even if a
	 * field is empty.
	 */
	public void onPairingFailed() {
		for(EditText e : fieldEditTexts.values()) {
			e.setEnabled(true);
		}
		btnPair.setEnabled(true);
	}
}
