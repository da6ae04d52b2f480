/*
 * Shows a brief custom toast, centered on screen, with either a device's friendly name or a plain
 * message. If the device's discoverer is a BrandedDiscoveryService, its image is used, otherwise a
 * default image. The static show methods can be called from any thread: the work is posted to the
 * main looper using the application context, and the toast is cancelled after 1500 ms.
 */
package com.beldetro.android.caa.ui.shared;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.remotecontrol.devices.RemoteControllableDevice;
import com.beldetro.android.caa.remotecontrol.discovery.BrandedDiscoveryService;

public class RemoteControlToast extends LinearLayout {

    public RemoteControlToast(Context context) {
        super(context);
        inflate(context, R.layout.remotecontrol_toast, this);
    }

    public static void show(String message) {
        show(null, message);
    }

    public static void show(RemoteControllableDevice device) {
        show(device, null);
    }

    /**
     * Each public overload passes one argument as null. When a device is given, its name is shown
     * and the message is not used.
     */
    private static void show(final RemoteControllableDevice device, final String message) {
        final Context context = BeldetroApplication.getInstance();

        // All view and toast work is posted here, so callers off the UI thread can use show.
        final Handler mainHandler = new Handler(context.getMainLooper());

        mainHandler.post(new Runnable(){
            @Override
            public void run() {
                RemoteControlToast view = new RemoteControlToast(context);
                final TextView text = (TextView) view.findViewById(R.id.remotecontrol_toast_text);
                TypefaceUtil.setRobotoMedium(text);

                if (device != null) {
                    text.setText(device.getFriendlyName());
                } else {
                    text.setText(message);
                }

                ImageView image = (ImageView) view.findViewById(R.id.remotecontrol_toast_image);
                // The image comes from the discoverer only when it is branded. Otherwise the
                // default drawable is shown.
                if(device != null && device.getDiscoverer() instanceof BrandedDiscoveryService) {
                     image.setImageResource(((BrandedDiscoveryService) device.getDiscoverer()).getToastImageResourceId());
                } else {
                    image.setImageResource(R.drawable.remotecontrol_toast_beam);
                }

                final Toast toast = new Toast(context);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(view);

                toast.show();

                // The cancel is posted on the same handler, so the toast is taken down 1500 ms
                // after it is shown.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toast.cancel();
                    }
                }, 1500);
            }
        });
    }

}
