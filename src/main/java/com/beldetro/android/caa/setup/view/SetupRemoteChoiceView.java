/*
 * Presents a choice between setting up remote control and putting it off, and passes each button
 * tap to a Callback supplied by the host. The host sets the callback, then calls
 * setDiscoveryService. That call fills the subtitle text and the sign-up image from the given
 * service and records a page view.
 */
package com.beldetro.android.caa.setup.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.remotecontrol.discovery.AuthenticatedDiscoveryService;

import tracking.easytracker.beldetro.EasyTracker;

public class SetupRemoteChoiceView extends LinearLayout {
    private Callback callback;

    public interface Callback {
        public void onRemoteSetupClicked(View view);
        public void onRemoteSkipClicked(View view);
    }

    public SetupRemoteChoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // Both taps call the callback without a null check, so setCallback has to run before the
        // user can press either button.
        findViewById(R.id.setup_remote_choice_signup).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onRemoteSetupClicked(view);
            }
        });
        findViewById(R.id.setup_remote_choice_remindlater).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onRemoteSkipClicked(view);
            }
        });

    }

    /**
     * The subtitle and button image come from the service as resource ids, so each kind of
     * discovery service brings its own text and artwork.
     */
    public void setDiscoveryService(AuthenticatedDiscoveryService service) {
        ((TextView)findViewById(R.id.setup_remote_choice_subtitle)).setText(service.getLoginSubtitleStringId());
        ((ImageView)findViewById(R.id.setup_remote_choice_signup_image)).setImageResource(service.getLoginButtonResourceId());

        // The tracked path embeds the service type, giving one page path per kind of service.
        BeldetroApplication.get(EasyTracker.class).trackPageView(String.format("/setup/remote/%s/prompt", service.getType()));
    }

}
