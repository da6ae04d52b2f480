/*
 * Shows a web ad and takes Openbox show/hide commands from ShowtimeManager, whose OpenboxCallback
 * it implements. A caller registers listeners and then calls onNewAd, which builds the URL with
 * Showtime's extra parameters and loads it. Drawing stays off until a second after the page
 * finishes loading. Later showHide calls either pass visibility to the registered listener or set
 * this view's visibility directly. Any link the page follows, except a "show-hide" URL, counts as
 * a click-through. The Handler built in the constructor runs the delayed reveal, and every new ad
 * clears it.
 */
package com.beldetro.android.caa.ui.programme.live;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.showtime.ShowtimeManager;
import com.beldetro.android.caa.ui.openbox.PrivilegedWebView;
import com.beldetro.android.caa.ui.openbox.PrivilegedWebViewClient;
import com.beldetro.android.caa.ui.openbox.ZeeWebView;
import com.beldetro.android.caa.ui.openbox.ZeeWebViewClient;
import com.beldetro.android.caa.utils.Logger;

import epg.EpgProgramme;

import misc.Utils;

/**
 * Used for displaying webview ads, and also for being used as the target for
 * Openbox browser commands from Showtime.
 */
public class AdWebView extends PrivilegedWebView implements ZeeWebView.ZeeWebViewListener,
        ShowtimeManager.OpenboxCallback {
    private static final String TAG = AdWebView.class.getSimpleName();
    private static final boolean DEBUG = true;

    /**
     * Gates onDraw. It is cleared when a new ad starts loading and set only by the delayed task
     * posted from onPageFinished, so nothing is painted during loading or for one second after it.
     */
    private boolean isLoaded;
    /**
     * Created in the constructor, so it posts to the thread that built the view. It only carries
     * the delayed reveal posted by onPageFinished.
     */
    Handler handler;

    public interface AdVisibilityChangeListener {
        public void onAdVisibilityChanged(final boolean visible,
                final int widthPixels, final int heightPixels);
    }

    public interface OnClickThruListener {
        public void onClickThru();
    }

    private AdVisibilityChangeListener visibilityChangeListener;
    private OnClickThruListener onClickThruListener;

    public AdWebView(final Context context) {
        super(context);

        if (!isInEditMode()) {
            getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            getSettings().setSupportZoom(false);
            getSettings().setBuiltInZoomControls(false);
            setHorizontalScrollBarEnabled(false);
            setVerticalScrollBarEnabled(false);
        }

        // Registers this view for the page callbacks and the Openbox showHide commands handled
        // below.
        setZeeWebViewListener(this);
        setAllowScaling(true);
        setOpenboxCallBack(this);

        handler = new Handler();
    }

    public void setVisibilityListener(AdVisibilityChangeListener listener) {
        visibilityChangeListener = listener;
    }

    public void setOnClickThruListener(OnClickThruListener listener) {
        onClickThruListener = listener;
    }

    public void onNewAd(final EpgProgramme programme, final String url,
            final int adMaxHeight, final int viewWidth) {
        // let showtime insert any addition query params (e.g., current MC)
        String addParam = BeldetroApplication.get(ShowtimeManager.class).enrichConfigUrls(programme, null, null, adMaxHeight);

        // load the ad
        handler.removeCallbacksAndMessages(null);
        // Pending reveals were removed just above, so a late task from the previous page cannot
        // set this flag back to true and show the new ad before its own load finishes.
        isLoaded = false;
        String fullUrl = Utils.appendUrlParams(url, addParam);
        Logger.d(TAG, "loading " + fullUrl);

        loadUrl(fullUrl);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing nothing while the ad loads hides its partial rendering. Once isLoaded is true,
        // normal WebView drawing resumes.
        if (isLoaded) {
            super.onDraw(canvas);
        }
    }

    @Override
    protected ZeeWebViewClient createWebViewClient() {
        return new AdWebViewClient(this);
    }

    private class AdWebViewClient extends PrivilegedWebViewClient {

        public AdWebViewClient(AdWebView zeeWebView) {
            super(zeeWebView);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // let the super handle the url first
            final boolean result = super.shouldOverrideUrlLoading(view, url);

            // The superclass handles the URL first, and its result is returned unchanged. Any URL
            // without "show-hide" is reported as a click-through, so an Openbox show-hide URL is
            // not counted as a user click.
            if (onClickThruListener != null) {
                if (!(url.contains("show-hide"))) {
                    onClickThruListener.onClickThru();
                }
            }
            return result;
        }
    }

    public boolean onTouchEvent(MotionEvent ev) {
        boolean consumed = false;
        // Move events are returned as not consumed and never reach the WebView, so the ad cannot
        // be scrolled or dragged. Taps and other actions go to the normal handling.
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            consumed = false;
        } else {
            consumed = super.onTouchEvent(ev);
        }
        return consumed;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {}

    @Override
    public void onPageFinished(WebView view, String url) {
        if (DEBUG) {
            Logger.d(TAG, "Page finished " +url);
        }
        // only draw the page a second after it has finished loading
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs one second after onPageFinished. A new onNewAd before then cancels it, and
                // invalidate forces the first real draw.
                isLoaded = true;
                invalidate();
            }
        }, 1000);
    }

    @Override
    public void showHide(
            boolean show,
            int widthPixels,
            int heightPixels,
            int taskbarHeight) {
        final String DEBUG_TAG = "openbox:";
        if (show) {
            Logger.d(TAG, DEBUG_TAG + " set ad wedbview visible. w x h: " +widthPixels + "x" +heightPixels);

            // notify the visibility listener, giving it a chance to animate 
            if (visibilityChangeListener != null) {
                Logger.d(TAG, "Passing to listener to make visible");
                visibilityChangeListener.onAdVisibilityChanged(true, widthPixels, heightPixels);
            }
            else {
                Logger.d(TAG, "No listener, so just making visible");
                AdWebView.this.setVisibility(VISIBLE);
            }
        }
        else {
            Logger.d(TAG, DEBUG_TAG + " set ad wedbview not visible.");
            
            if (visibilityChangeListener != null) {
                visibilityChangeListener.onAdVisibilityChanged(false, widthPixels, heightPixels);
            }
            else {
                Logger.d(TAG, "No listener, so just making it gone");
            }
            // A hide always sets this view to GONE, even after the listener has already changed
            // visibility itself.
            AdWebView.this.setVisibility(GONE);
        }
        
        // the listener receives show calls and the following hide call
        if (!show) {
            // Once a hide has gone through, later commands act on the view directly until
            // setVisibilityListener registers a listener again. For example, show then hide
            // reaches the listener, and a second show after that does not.
            visibilityChangeListener = null;
        }
    }

}
