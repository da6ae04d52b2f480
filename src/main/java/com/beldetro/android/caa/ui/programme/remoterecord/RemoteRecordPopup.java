/*
 * Shows a full-screen translucent dialog containing a WebView that runs a remote-record web flow
 * starting at the given URL. The WebView stays invisible until a page finishes loading. It is then
 * revealed, and an optional listener is told once so the caller can show the popup. Navigation is
 * routed in shouldOverrideUrlLoading: the cancel endpoint closes the dialog, URLs outside one
 * fixed host prefix close it and open in WebViewActivity, and the rest load in place. Alerting
 * from AlertManager is paused between onStart and onStop. Reaching a booking page sends an
 * analytics event carrying the current provider's label.
 */
package com.beldetro.android.caa.ui.programme.remoterecord;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.notifications.AlertManager;
import com.beldetro.android.caa.ui.openbox.WebViewActivity;
import com.beldetro.android.caa.utils.Logger;
import com.beldetro.android.caa.utils.collections.Maps;

import epg.CurrentProviderManager;

import java.util.Map;

import tracking.easytracker.beldetro.EasyTracker;

public class RemoteRecordPopup extends Dialog {

    protected static final String TAG = RemoteRecordPopup.class.getSimpleName();

    private WebView mWebView;
    private AlertManager alertManager;

    private EasyTracker easyTracker;

    /**
     * One-shot listener: onPageFinished calls it on the first finished page and then clears it. A
     * listener set after that first finish is never called.
     */
    private OnVisibleListener onVisibleListener;

    @SuppressLint("SetJavaScriptEnabled")
    public RemoteRecordPopup(final Context context, String url) {
        // The translucent, title-less theme lets the web page's own layout cover the screen while
        // the activity stays visible wherever the page is transparent.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        // Both services come from the application-wide registry; alertManager is used in onStart
        // and onStop, and easyTracker in trackRecordSuccess.
        alertManager = BeldetroApplication.get(AlertManager.class);
        easyTracker = BeldetroApplication.get(EasyTracker.class);

        mWebView = new WebView(context);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setSupportZoom(false);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        mWebView.setHorizontalScrollBarEnabled(false);
        // Hidden until onPageFinished so a partly loaded page is never shown.
        mWebView.setVisibility(View.INVISIBLE);
        // A transparent colour, a null drawable and no background resource together let the
        // translucent dialog theme show through around the page.
        mWebView.setBackgroundColor(0x00000000);
        mWebView.setBackgroundDrawable(null);
        mWebView.setBackgroundResource(0);
        // CookieManager is a process-wide singleton, so this enables cookies for every WebView in
        // the app, not just this one.
        CookieManager.getInstance().setAcceptCookie(true);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.d(TAG, String.format("shouldOverrideUrlLoading: %s", url));

                if (url.endsWith("/cancel.sso")) {
                    dismiss();
                } else if (!url.startsWith("https://secure-epgservices.sky.com/")) {
                    dismiss();
                    new WebViewActivity.IntentBuilder(context, url).startActivity();
                } else {
                    mWebView.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Logger.d(TAG, String.format("onPageFinished: %s", url));
                // Runs on every finished page, but only the first one reaches the listener because
                // it is nulled straight after use.
                mWebView.setVisibility(View.VISIBLE);
                // let the calling activity know they can make the popup visible now
                if (onVisibleListener != null) {
                    onVisibleListener.OnVisible(RemoteRecordPopup.this);
                    onVisibleListener = null;
                }

                // Each finish of a URL containing "/booking.do" counts as a successful recording,
                // so reloading that page tracks the event again.
                if(url.contains("/booking.do"))
                {
                    trackRecordSuccess();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Logger.d(TAG, String.format("onReceivedError: %s", failingUrl));
                // Any reported load error ends the flow: the dialog is dismissed first, then a
                // short failure toast is shown using the dialog's context.
                dismiss();
                Toast.makeText(getContext(), R.string.remote_record_failed, Toast.LENGTH_SHORT).show();
            }
        });

        // Loading starts inside the constructor, so callers must register the OnVisibleListener
        // before the first page finishes or it will not fire.
        mWebView.loadUrl(url);

        // ADJUST_RESIZE shrinks the dialog window when the soft keyboard opens, so form fields in
        // the page stay reachable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(mWebView);
    }

    public interface OnVisibleListener {
        void OnVisible(RemoteRecordPopup remoteRecordPopup);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with resumeAlerting in onStop, so alerts are held back only while the popup is
        // started.
        alertManager.pauseAlerting();
    }

    @Override
    protected void onStop() {
        super.onStop();
        alertManager.resumeAlerting();
    }

    public void setOnVisibleListener(OnVisibleListener onVisibleListener) {
        this.onVisibleListener = onVisibleListener;
    }

    private void trackRecordSuccess() {
        // The event carries a single parameter: the current provider's analytics label under the
        // key "prv".
        Map<String, Object> gaParams = Maps.newHashMap();
        AppPreferences appPreferences = BeldetroApplication.get(AppPreferences.class);

        CurrentProviderManager currentProviderManager = BeldetroApplication.get(CurrentProviderManager.class);
        gaParams.put("prv",  currentProviderManager.getCurrentProvider().getGaLabel());

        easyTracker.trackEvent(EasyTracker.GaEvent.TV_REMOTE_RECORD_SUCCESS, gaParams);

    }
}
