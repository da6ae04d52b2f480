/*
 * Resolves the share text asynchronously through FeedApi, then wraps a plain-text ACTION_SEND
 * intent in a chooser and logs a social-share analytics event once the chooser is started. The
 * static entry point looks up the singleton instance, so callers need no injection. The context
 * and listener are held by the callback until the share service answers.
 */
package com.beldetro.android.caa.share;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.home.feed.FeedApi;
import com.beldetro.android.caa.share.model.ShareBearResponse;
import com.beldetro.android.caa.utils.collections.Maps;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import tracking.easytracker.beldetro.EasyTracker;

/**
 * Shares what a {@link ShareListener} describes through the apps of the device: asks the share
 * service for the texts of that content (link, e-mail subject and body) and opens the system's
 * share chooser with them. When the share service fails, the listener's own share URL is shared.
 */
@Singleton
public class ShareHelper {

    private final FeedApi mFeedApi;
    private final ServiceUrls mServiceUrls;
    private final EasyTracker mEasyTracker;

    @Inject
    public ShareHelper(FeedApi feedApi, ServiceUrls serviceUrls, EasyTracker easyTracker) {
        mFeedApi = feedApi;
        mServiceUrls = serviceUrls;
        mEasyTracker = easyTracker;
    }

    public static void share(Context context, ShareListener listener) {
        BeldetroApplication.get(ShareHelper.class).shareContent(context, listener);
    }

    private void shareContent(final Context context, final ShareListener listener) {
        mFeedApi.getShareBearDetails(listener.getShareBearType(), listener.getContentId(), listener.getExtraShareBearRequestParams(),
                new ShareBearResponse.ShareBearCallback() {
                    @Override
                    public void onShareBearResponse(ShareBearResponse response) {
                        // On success, the e-mail's plain-text body becomes the shared text and its
                        // subject the intent's subject.
                        startChooser(context, listener, response.getEmailSubject(), response.getEmailPlainTextBody());
                    }

                    @Override
                    public void onShareBearError() {
                        // On failure there is no subject, and the listener builds its own share
                        // URL from ServiceUrls.
                        startChooser(context, listener, null, listener.getShareUrl(mServiceUrls));
                    }
                });
    }

    private void startChooser(Context context, ShareListener listener, String subject, String text) {
        // Nothing is shared or tracked when the text is null or empty, for example when a
        // share-service reply has no plain-text body.
        if (TextUtils.isEmpty(text)) {
            return;
        }

        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (!TextUtils.isEmpty(subject)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        intent.putExtra(Intent.EXTRA_TEXT, text);

        final Intent chooser = Intent.createChooser(intent, context.getString(listener.getDialogTitleResId()));
        // An activity started from a context that is not an activity, such as the application,
        // needs FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof android.app.Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);

        // Tracking runs only after the chooser is started, so it records that the chooser opened,
        // not which app was picked or whether sending finished.
        trackShare(listener);
    }

    private void trackShare(ShareListener listener) {
        final Map<String, Object> gaParams = Maps.newHashMap();
        gaParams.put(EasyTracker.GaParams.ACTION.getLabel(), listener.getGASocialShareAction());
        gaParams.put(EasyTracker.GaParams.TOKEN.getLabel(), listener.getGAToken());
        gaParams.put(EasyTracker.GaParams.CONTENT_ID.getLabel(), listener.getContentId());
        // Location is optional, so its label is only added when the listener has one.
        if (listener.getGaLocation() != null) {
            gaParams.put(EasyTracker.GaParams.LOCATION.getLabel(), listener.getGaLocation().getLabel());
        }
        // The common keys are put first, so the listener can add keys or overwrite any of them.
        listener.addGASocialShareCustomValues(gaParams);
        mEasyTracker.trackEvent(EasyTracker.GaEvent.SOCIAL_SHARE, gaParams);
    }
}
