/*
 * Lists remote-controllable devices as RemoteDeviceView rows. setDevices replaces the shown
 * devices. When a DiscoveryService filter is given, it keeps only devices whose discoverer equals
 * that service, and keeps none if the service reports that it is not configured. The checkboxStyle
 * flag is passed to each newly built row view.
 */
package com.beldetro.android.caa.ui.settings.remotecontrol;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.beldetro.android.caa.remotecontrol.devices.RemoteControllableDevice;
import com.beldetro.android.caa.remotecontrol.discovery.DiscoveryService;

import java.util.ArrayList;
import java.util.List;

public class RemoteDeviceAdapter extends BaseAdapter {

	private final List<RemoteControllableDevice> devices;
	private final Context context;
	private final DiscoveryService serviceFilter;
	private final boolean checkboxStyle;
	
	/**
	 * No filter, so every device passed to setDevices is shown, with checkbox-style rows.
	 */
	public RemoteDeviceAdapter(Context context) {
		devices = new ArrayList<RemoteControllableDevice>();
		this.context = context;
		serviceFilter = null;
		checkboxStyle = true;
	}
	
	public RemoteDeviceAdapter(Context context, DiscoveryService serviceFilter, boolean checkboxStyle) {
		devices = new ArrayList<RemoteControllableDevice>();
		this.context = context;
		this.serviceFilter = serviceFilter;
		this.checkboxStyle = checkboxStyle;
	}
	
	/**
	 * Filtered, with checkbox-style rows.
	 */
	public RemoteDeviceAdapter(Context context, DiscoveryService serviceFilter) {
		this(context, serviceFilter, true);
	}
	
	public void setDevices(List<RemoteControllableDevice> devices) {
		// Clears first, so each call replaces the list instead of adding to it; the caller's list
		// is only copied from.
		this.devices.clear();
		for(RemoteControllableDevice device : devices) {
			if(serviceFilter != null) {
				// When the filter service is not configured, every device is skipped and the list
				// ends up empty.
				if(!device.getDiscoverer().equals(serviceFilter) || !serviceFilter.isConfigured()) continue;
			}
			this.devices.add(device);
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public Object getItem(int position) {
		return devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RemoteDeviceView rdv;
		if(convertView == null) {
			rdv = new RemoteDeviceView(context, checkboxStyle);
		} else {
			// Recycled views come from this adapter, so they already have the same checkboxStyle
			// and only need the new device.
			rdv = (RemoteDeviceView) convertView;
		}
		rdv.setDevice(devices.get(position));
		return rdv;
	}

}
