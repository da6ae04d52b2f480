/*
 * Backs a spinner with the supported device types, read once when the adapter is built. The closed
 * spinner view and the drop-down rows both go through one private helper. That helper inflates a
 * TextView or reuses one and fills it with the type's display name. Only the closed view also
 * forces black text.
 */
package com.beldetro.android.caa.ui.settings.remotecontrol;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.remotecontrol.devices.DeviceType;
import com.beldetro.android.caa.ui.shared.TypefaceUtil;

import java.util.ArrayList;

/**
 * Adapter to provide settings rows for each of the device types.
 */
public class RemoteDeviceTypeAdapter extends BaseAdapter {

    private final Context context;
    private ArrayList<DeviceType> deviceTypes;

    public RemoteDeviceTypeAdapter(Context context) {
        this.context = context;
        deviceTypes = DeviceType.getSupportedDeviceTypes();
    }

    @Override
    public int getCount() {
        return deviceTypes.size();
    }

    @Override
    public Object getItem(int i) {
        return deviceTypes.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is simply the position, so ids carry no meaning beyond list order.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = getView(position, convertView, R.layout.spinner_textview);
        // Applied on every call, so a recycled view also gets the black text.
        view.setTextColor(context.getResources().getColor(R.color.text_black));
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, R.layout.spinner_dropdown_list_item);
    }

    private TextView getView(int position, View convertView, int layout) {
        TextView view;
        // The font is set only when the view is inflated; a recycled convertView already has it.
        if (convertView == null) {
            view = (TextView)View.inflate(context, layout, null);
            TypefaceUtil.setRobotoMedium(view);
        } else {
            view = (TextView) convertView;
        }


        // Each element of the list is a DeviceType, so the cast holds for any valid position.
        view.setText(((DeviceType)getItem(position)).displayName);

        return view;
    }
}
