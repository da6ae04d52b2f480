/*
 * Lists remote-controllable devices found through a discovery service and reports the one the user
 * taps. Inflation wires up the list, spinner and error views and shows the spinner.
 * setDiscoveryService then builds the adapter, registers this view as a load listener on the
 * shared RemoteControlManager and starts the manager. Load results switch the screen between
 * spinner, list and a tappable error that asks the manager to refresh. The listener is removed
 * when the view leaves the window.
 */
package com.beldetro.android.caa.setup.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.remotecontrol.RemoteControlManager;
import com.beldetro.android.caa.remotecontrol.devices.RemoteControllableDevice;
import com.beldetro.android.caa.remotecontrol.discovery.DiscoveryService;
import com.beldetro.android.caa.ui.settings.remotecontrol.RemoteDeviceAdapter;

import java.util.List;

import tracking.easytracker.beldetro.EasyTracker;

public class SetupSelectDeviceView extends LinearLayout implements RemoteControlManager.DevicesLoadedListener {
    public interface Callback {
        public void onDeviceSelected(RemoteControllableDevice device);
    }

    /**
     * Null until setDiscoveryService runs, yet every list tap and every load success goes through
     * it.
     */
    private RemoteDeviceAdapter deviceAdapter;
    private Callback callback;
    private ListView listDevices;
    private RemoteControlManager remoteControlManager;
    private View loadingView;
    private TextView errorView;

    public SetupSelectDeviceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public SetupSelectDeviceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SetupSelectDeviceView(Context context) {
        super(context);
        init();
    }

    private void init() {
        remoteControlManager = BeldetroApplication.get(RemoteControlManager.class);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Needs onFinishInflate to have run first, because listDevices is only assigned there. The
     * page view is tracked only when both the service and its type are non-null.
     */
    public void setDiscoveryService(DiscoveryService discoveryService) {
        deviceAdapter = new RemoteDeviceAdapter(getContext(), discoveryService, false);
        listDevices.setAdapter(deviceAdapter);

        remoteControlManager.addLoadListener(this, true);
        remoteControlManager.start();

        if(discoveryService!=null && discoveryService.getType()!=null) {
            BeldetroApplication.get(EasyTracker.class).trackPageView(String.format("/setup/remote/%s/devices", discoveryService.getType()));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering here keeps load results from reaching a view that is no longer attached.
        remoteControlManager.removeLoadListener(this);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        listDevices = (ListView) findViewById(R.id.setup_select_device_list);
        listDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(callback!=null) {
                    callback.onDeviceSelected((RemoteControllableDevice) deviceAdapter.getItem(position));
                }
            }
        });

        loadingView = findViewById(R.id.loading_spinner);
        errorView = (TextView)findViewById(R.id.setup_error);
        errorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry shows the spinner again before refresh, so the screen reads as loading
                // until the manager next reports success or error.
                loadingView.setVisibility(View.VISIBLE);
                errorView.setVisibility(GONE);
                remoteControlManager.refresh();
            }
        });

        loadingView.setVisibility(VISIBLE);
        errorView.setVisibility(GONE);
    }

    @Override
    public void onDevicesLoadSuccess(List<RemoteControllableDevice> devices) {
        // An empty device list leaves the spinner showing and the adapter unchanged. Only a
        // non-empty list hides the spinner and replaces the shown devices.
        if(devices.size()>0) {
            loadingView.setVisibility(GONE);
            errorView.setVisibility(GONE);
            deviceAdapter.setDevices(devices);
        }
    }

    @Override
    public void onDeviceLoadError() {
        loadingView.setVisibility(GONE);
        errorView.setVisibility(VISIBLE);
    }
}
