/*
 * Inflates a layout holding a ZeeWebView and a border view, configures the web view, and registers
 * itself as the web view's listener. Page-start and page-finish events therefore pass through here
 * before being forwarded to an optional tracker set via setTracker. The border is hidden while a
 * page loads and shown again once it finishes. On each page start, the initial scale is derived
 * from this view's current width. onPause and onResume pair a visibility notice with reflective
 * WebView pause and resume calls, in mirrored order.
 */
package com.beldetro.android.caa.ui.programme.live;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.showtime.model.ShowtimeProgrammeZone;
import com.beldetro.android.caa.ui.openbox.ZeeWebView;

import epg.EpgProgramme;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A component for rendering Showtime.
 */
public class ShowtimeView extends RelativeLayout implements ZeeWebView.ZeeWebViewListener {

    /**
     * Handed to the web view through setCustomMetaTag in the constructor.
     */
    private static final String META_TAG = "<meta name=\"viewport\" content=\"target-densitydpi=device-dpi\" />";
    private ZeeWebView webView;
    private ZeeWebView.ZeeWebViewListener mTracker;
    private View webViewBorder;

    public ShowtimeView(Context context) {
        super(context);
        inflate(context, R.layout.programme_live_header_showtime, this);
        webView = (ZeeWebView) findViewById(R.id.programme_live_showtime);
        this.webViewBorder = findViewById(R.id.programme_live_showtime_border);
        // Settings are skipped in the layout editor, but the meta tag and listener below are still
        // applied there.
        if (!isInEditMode()) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.getSettings().setSupportZoom(false);
            webView.getSettings().setBuiltInZoomControls(false);
        }
        webView.setCustomMetaTag(META_TAG);
        webView.setZeeWebViewListener(this);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        webViewBorder.setVisibility(View.GONE);
        // scale content laid out for a 300 pixel wide slot to the width of this view
        final float viewWidth = (this.getRight() - this.getLeft());
        final float scaleFactor = viewWidth / 300f;
        final int scale = (int) (100 * scaleFactor);
        webView.setInitialScale(scale);

        // The tracker is optional; without one the events stop here.
        if (mTracker != null) {
            mTracker.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        webViewBorder.setVisibility(View.VISIBLE);
        if (mTracker != null) {
            mTracker.onPageFinished(view, url);
        }
    }

    public void load(ShowtimeProgrammeZone slot, EpgProgramme programme) {
        // The programme is passed along with the zone URL to the web view's own loadUrl overload.
        webView.loadUrl(slot.getUrl(), programme);
    }

    public void onPause() {
        // Visibility is withdrawn before pausing, and onResume restores it only after resuming, so
        // the notice never reports visible while the web view is paused.
        webView.tellOpenboxNowVisible(false);
        callHiddenWebViewMethod("onPause");
    }

    public void onResume() {
        callHiddenWebViewMethod("onResume");
        webView.tellOpenboxNowVisible(true);
    }

    public void setTracker(ZeeWebView.ZeeWebViewListener tracker) {
        mTracker = tracker;
    }

    public ZeeWebView getZeeWebView() {
        return webView;
    }

    /*
     * Invokes a no-argument WebView method by reflection, ignoring any failure.
     */
    private void callHiddenWebViewMethod(String name) {
        // Looks the method up by name on WebView at run time, so a platform without it silently
        // does nothing.
        if (webView != null) {
            try {
                Method method = WebView.class.getMethod(name);
                method.invoke(webView);
            } catch (NoSuchMethodException e) {
                /* method not available on this platform */
            } catch (IllegalAccessException e) {
                /* ignored */
            } catch (InvocationTargetException e) {
                /* ignored */
            }
        }
    }
}
