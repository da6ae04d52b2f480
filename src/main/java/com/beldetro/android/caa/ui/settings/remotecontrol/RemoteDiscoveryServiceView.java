/*
 * Header row for a group of remote devices in settings. It shows either a generic scanning section
 * when there is no service, or an authenticated discovery service with a sign-in or disconnect
 * button. State decides whether the progress indicator or the button is visible and which label
 * the button shows. The login and logout callbacks set the state to match the result. Only the
 * constructors that take configured or a service call init.
 */
package com.beldetro.android.caa.ui.settings.remotecontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.remotecontrol.discovery.AuthenticatedDiscoveryService;
import com.beldetro.android.caa.setup.SetupActivityLauncher;
import com.beldetro.android.caa.ui.shared.TypefaceUtil;

/**
 * Provides display and settings functionality for a discovery service.
 */
public class RemoteDiscoveryServiceView extends LinearLayout {

    /**
     * Tapping it starts the TV guide setup. setText shows or hides it.
     */
    private TextView txtHeader;

    public RemoteDiscoveryServiceView(Context context, boolean configured) {
        super(context);
        // With no service, the view shows a device-list title and the scanning state.
        init(configured, null);
    }

    public RemoteDiscoveryServiceView(Context context, final AuthenticatedDiscoveryService service) {
        super(context);
        init(false, service);
    }

    public RemoteDiscoveryServiceView(Context context) {
        super(context);
    }

    public RemoteDiscoveryServiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RemoteDiscoveryServiceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void init(boolean configured, final AuthenticatedDiscoveryService service) {
        inflate(getContext(), R.layout.settings_remote_list_service, this);
        // Hidden at first; setState shows it again only in LOGIN or LOGOUT.
        findViewById(R.id.settings_remotecontrol_service_loginout).setVisibility(GONE);

        txtHeader = (TextView)findViewById(R.id.settings_remotecontrol_service_nodevices);
        txtHeader.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SetupActivityLauncher.startSetupTVGuide(getContext(), null);
            }
        });

        TextView txtTitle = (TextView) findViewById(R.id.settings_remotecontrol_service_title);
        TypefaceUtil.setRobotoMedium(txtTitle);
        TypefaceUtil.setRobotoMedium((TextView) findViewById(R.id.settings_remotecontrol_service_nodevices));
        TypefaceUtil.setRobotoMedium((Button) findViewById(R.id.settings_remotecontrol_service_loginout));

        if (service == null) {
            // configured picks the "other devices" title over the plain "devices" title.
            if (configured) {
                txtTitle.setText(R.string.settings_remotecontrol_otherdevices);
            } else {
                txtTitle.setText(R.string.settings_remotecontrol_devices);
            }

            setState(State.SCANNING);
        } else {
            txtTitle.setText(service.getName());

            // A service that is already configured offers disconnect; otherwise it offers sign-in.
            setState(service.isConfigured() ? State.LOGOUT : State.LOGIN);
        }

        Button btnLoginLogout = (Button) findViewById(R.id.settings_remotecontrol_service_loginout);

        // The button is visible only in LOGIN or LOGOUT. Those states are set only when service is
        // non-null, so service is present whenever this handler can be reached from the visible
        // button.
        btnLoginLogout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (service.isConfigured()) {
                    service.logout(getContext(), new AuthenticatedDiscoveryService.AuthenticationLogoutCallback() {
                        @Override
                        public void onLogoutSuccess() {
                           // A successful logout switches the button to sign-in. A failed one
                           // keeps it on disconnect.
                           setState(State.LOGIN);
                        }

                        @Override
                        public void onLogoutFailure() {
                            setState(State.LOGOUT);
                        }
                    });
                } else {
                    service.login(getContext(), new AuthenticatedDiscoveryService.AuthenticationLoginCallback() {
                        @Override
                        public void onLoginSuccess() {
                            // A successful login switches the button to disconnect. A failed one
                            // leaves it on sign-in.
                            setState(State.LOGOUT);
                        }

                        @Override
                        public void onLoginFailure() {
                            setState(State.LOGIN);
                        }
                    });
                }
            }
        });
    }

    /**
     * An id of 0 hides the header text. Any other value is treated as a string resource and shown.
     */
    public void setText(int id) {
        if (id == 0) {
            txtHeader.setVisibility(GONE);
        } else {
            txtHeader.setText(id);
            txtHeader.setVisibility(VISIBLE);
        }
    }

    /**
     * SCANNING shows only the progress indicator, LOGIN and LOGOUT show only the button, and
     * NORMAL shows neither.
     */
    private void setState(State state) {
        findViewById(R.id.settings_remotecontrol_discovery_progress).setVisibility(state == State.SCANNING ? VISIBLE : GONE);
        findViewById(R.id.settings_remotecontrol_service_loginout).setVisibility(state == State.LOGIN || state == State.LOGOUT ? VISIBLE : GONE);
        // Any state other than LOGIN sets the disconnect label, even when the button is hidden.
        if (state == State.LOGIN)
            ((Button) findViewById(R.id.settings_remotecontrol_service_loginout)).setText(R.string.settings_remotecontrol_service_signin);
        else
            ((Button) findViewById(R.id.settings_remotecontrol_service_loginout)).setText(R.string.settings_remotecontrol_service_disconnect);
    }

    public static enum State {
        NORMAL,
        SCANNING,
        LOGIN,
        LOGOUT
    }
}
