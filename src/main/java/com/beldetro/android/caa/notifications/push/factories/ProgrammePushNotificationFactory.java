/*
 * Base class for notifications about a broadcast programme. build looks up the programme in the
 * EPG by the subclass's event id, loads its image, and then loads its channel logo, degrading step
 * by step. No programme, no image template or a failed image load gives a text-only notification.
 * A missing or failed channel logo still gives the programme picture, just without a large icon.
 * Every path ends with one notifyCallback call. Subclasses supply getBroadcastEventId.
 */
package com.beldetro.android.caa.notifications.push.factories;

import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.notifications.models.PushNotification;

import epg.Epg;
import epg.EpgChannel;
import epg.EpgProgramme;

import images.ZeeImageLoader;

import com.android.volley.VolleyError;

public abstract class ProgrammePushNotificationFactory extends PushNotificationFactory {
    /**
     * Obtained when the factory is created and used by all of its builds.
     */
    final Epg mEpg = BeldetroApplication.get(Epg.class);

    ProgrammePushNotificationFactory() {}

    @Override
    void build(final NotificationCompat.Builder builder, final PushNotification pushNotification, final NotificationCallback callback) {
        // Captured before the asynchronous steps so the picture style can use it at the end.
        final String description = pushNotification.getText();
        final String broadcastEventId = getBroadcastEventId(pushNotification);
        mEpg.bindProgramme(broadcastEventId, new Epg.LoadProgrammeListener() {
            @Override
            public void onProgrammeLoaded(final EpgProgramme programme) {
                // Unbinds this listener as soon as a result arrives, so the notification is built
                // from this single result.
                mEpg.unbindProgramme(this);
                final String imageUrlTemplate = programme.getImageTemplate();
                if (TextUtils.isEmpty(imageUrlTemplate)) {
                    fallbackToTextOnly(builder, pushNotification, callback);
                } else {
                    // The programme image is requested at the big-picture width dimension.
                    final String imageUrl = getImageUrl(imageUrlTemplate, R.dimen.push_notification_big_picture_width, true);
                    mImageLoader.get(imageUrl, new ZeeImageLoader.ZeeImageListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            fallbackToTextOnly(builder, pushNotification, callback);
                        }

                        @Override
                        public void onCacheMiss() {}

                        @Override
                        public void onResponse(final ZeeImageLoader.ImageContainer programmeResponse, boolean isImmediate) {
                            // A null channel is treated as an empty logo template, so it takes the
                            // same programme-image-only path.
                            final EpgChannel channel = programme.getChannel();
                            final String channelLogoTemplate;
                            if (channel != null) {
                                channelLogoTemplate = channel.getLogo();
                            } else {
                                channelLogoTemplate = "";
                            }
                            if (TextUtils.isEmpty(channelLogoTemplate)) {
                                fallbackToProgrammeImageOnly(builder, pushNotification, callback, description, programmeResponse);
                            } else {
                                // The logo is requested at the notification icon size.
                                final String channelUrl = getImageUrl(channelLogoTemplate, R.dimen.push_notification_icon_size, false);
                                mImageLoader.get(channelUrl, new ZeeImageLoader.ZeeImageListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        fallbackToProgrammeImageOnly(builder, pushNotification, callback, description, programmeResponse);
                                    }

                                    @Override
                                    public void onCacheMiss() {}

                                    @Override
                                    public void onResponse(final ZeeImageLoader.ImageContainer channelResponse, boolean isImmediate) {
                                        // The logo becomes the large icon before the shared
                                        // programme-image step, so this path differs from the
                                        // logo-less one only by the icon.
                                        builder.setLargeIcon(channelResponse.getBitmap());
                                        fallbackToProgrammeImageOnly(builder, pushNotification, callback, description, programmeResponse);
                                    }
                                });
                            }
                        }
                    });
                }
            }

            @Override
            public void onProgrammeNotFound() {
                // No programme means no image, so the notification falls back to text right after
                // unbinding.
                mEpg.unbindProgramme(this);
                fallbackToTextOnly(builder, pushNotification, callback);
            }
        }, false);
    }

    /**
     * Used when no usable programme image exists; the body is the push text in big-text style.
     */
    private void fallbackToTextOnly(NotificationCompat.Builder builder, PushNotification pushNotification, NotificationCallback callback) {
        setBigTextStyle(builder, pushNotification.getText());
        notifyCallback(builder, pushNotification, callback);
    }

    private void fallbackToProgrammeImageOnly(NotificationCompat.Builder builder,
                                              PushNotification pushNotification,
                                              NotificationCallback callback,
                                              String description,
                                              ZeeImageLoader.ImageContainer programmeResponse) {
        // The picture style takes the push text captured in build as its description.
        setBigPictureStyle(builder, description, programmeResponse.getBitmap());
        notifyCallback(builder, pushNotification, callback);
    }

    /**
     * Each subclass chooses which push field identifies the broadcast event; for example, bookings
     * use the object id and invites use the target id.
     */
    abstract String getBroadcastEventId(PushNotification pushNotification);

}
