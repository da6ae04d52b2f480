/*
 * A WebView that turns on JavaScript, DOM storage and plugins, and sends page events through a
 * ZeeWebViewClient created in init. Both loadUrl overloads normalise the address and, when a
 * subclass supplies enrichment params, append those and any programme params. The base class
 * returns neutral defaults from its hooks (UNMANAGED type, no params, no-op openbox calls) for
 * subclasses to override. It also offers a density-based fixed zoom, a measure mode whose height
 * never shrinks, and reflective pause and resume calls.
 */
package com.beldetro.android.caa.ui.openbox;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.beldetro.android.caa.openbox.Openbox;
import com.beldetro.android.caa.showtime.ShowtimeManager;
import com.beldetro.android.caa.utils.Logger;

import epg.EpgProgramme;

import http.UrlBuilder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class ZeeWebView extends WebView {
    private static final String TAG = ZeeWebView.class.getSimpleName();

    public static String FACEBOOK_HOST = "facebook.com";
    public static String TWITTER_HOST = "twitter.com";
    public static String TUMBLR_HOST = "tumblr.com";
    public static String PINTEREST_HOST = "pinterest.com";

    public interface ZeeWebViewListener {
        void onPageStarted(WebView view, String url, Bitmap favicon);

        void onPageFinished(WebView view, String url);
    }
    protected ZeeWebViewClient mWebViewClient;
    private int mInitialScale = 100;
    protected EpgProgramme mProgramme;
    private final String mUrlEnrichmentParams;
    private int mMaxMeasureHeight;
    private boolean mNonShrinkingMode;
    private boolean mRedirectsEnabled;

    /**
     * Enrichment params are read once per instance, so a subclass's getUrlEnrichmentParams runs
     * during construction, before that subclass's own field initializers.
     */
    public ZeeWebView(Context context) {
        super(context);
        getSettings();
        // fully transparent white
        setBackgroundColor(0x00FFFFFF);
        init();
        mUrlEnrichmentParams = getUrlEnrichmentParams();
    }

    public ZeeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
        mUrlEnrichmentParams = getUrlEnrichmentParams();
    }

    public ZeeWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        // In the layout editor the client is never created, so methods that delegate to
        // mWebViewClient would hit a null there.
        if (!isInEditMode()) {
            getSettings().setJavaScriptEnabled(true);
            getSettings().setDomStorageEnabled(true);
            getSettings().setPluginState(WebSettings.PluginState.ON);
            getSettings().setDisplayZoomControls(false);
            mWebViewClient = createWebViewClient();
            setWebViewClient(mWebViewClient);
            setWebChromeClient(new WebChromeClient());
        }
    }

    @Override
    public void loadUrl(String url) {
        final String enrichedUrl = enrichUrl(url);
        Logger.d(TAG, "loadUrl() enriched URL: " + enrichedUrl);
        super.loadUrl(enrichedUrl);
    }

    /**
     * The programme goes to the client before the load starts, so events from this load already
     * see it; passing null clears a previous programme.
     */
    public void loadUrl(final String url, final EpgProgramme programme) {
        mProgramme = programme;
        mWebViewClient.setProgramme(programme);
        loadUrl(url);
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        final String enrichedUrl = enrichUrl(url);
        Logger.d(TAG, "loadUrl() enriched URL: " + enrichedUrl);
        super.loadUrl(enrichedUrl, additionalHttpHeaders);
    }

    public Openbox.OpenboxType getOpenboxType() {
        return Openbox.OpenboxType.UNMANAGED;
    }

    protected int getSupportsBitMask() {
        return 0;
    }

    protected String getUrlEnrichmentParams() {
        return null;
    }

    /**
     * The result is ignored by enrichUrl, so an override must add its params to the given builder
     * rather than return a new one.
     */
    protected UrlBuilder appendUrlEnrichmentParamsForProgramme(final UrlBuilder urlBuilder) {
        return urlBuilder;
    }

    public void setEventRateLimited(boolean limited) {
        // override me
    }

    public void setAllowScaling(boolean scalingAllowed) {
        mWebViewClient.setAllowScaling(scalingAllowed);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Logger.d(TAG, String.format("onMeasure(%d,%d ; %d,%d)",
                MeasureSpec.getMode(widthMeasureSpec),
                MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getMode(heightMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec)));
        // Keeps the largest measured height seen: measuring 800, then 600, still reports 800,
        // while a later 900 becomes the new maximum. The maximum starts at 0 and is not reset when
        // the mode is switched off.
        if (mNonShrinkingMode) {
            int height = getMeasuredHeight();
            int width = getMeasuredWidth();
            if (height < mMaxMeasureHeight) {
                height = mMaxMeasureHeight;
            } else {
                mMaxMeasureHeight = height;
            }
            setMeasuredDimension(width, height);
            Logger.d(TAG, String.format("setMeasuredDimension(%d, %d)",
                        width,
                        height));
        }
    }

    public void setNonShrinkingMode(boolean nonShrinkingMode) {
        mNonShrinkingMode = nonShrinkingMode;
    }

    /**
     * Scaling is enabled first so the custom meta tag can take effect through the client.
     */
    public void setCustomMetaTag(String customMetaTag) {
        mWebViewClient.setAllowScaling(true);
        mWebViewClient.setCustomMetaTag(customMetaTag);
    }

    /**
     * WebViewActivity steps back through page history only while this flag is true.
     */
    public void setRedirectionsEnabled(boolean redirectionsEnabled) {
        mRedirectsEnabled = redirectionsEnabled;
    }

    public boolean getRedirectionsEnabled() {
        return mRedirectsEnabled;
    }

    /**
     * Each scale is the density divided by 160 dpi: 320 dpi gives 320 / 160 = 2, so 200%.
     * Densities not listed here fall through to 0, which selects automatic overview scaling.
     */
    public void setScaledZoom() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        switch(dm.densityDpi) {
            case DisplayMetrics.DENSITY_LOW: // 120 dpi
                setInitialZoom(75);
                break;
            case DisplayMetrics.DENSITY_MEDIUM: // 160 dpi
                setInitialZoom(100);
                break;
            case DisplayMetrics.DENSITY_TV: // 213 dpi
                setInitialZoom(133);
                break;
            case DisplayMetrics.DENSITY_HIGH: // 240 dpi
                setInitialZoom(150);
                break;
            case DisplayMetrics.DENSITY_XHIGH: // 320 dpi
                setInitialZoom(200);
                break;
            case DisplayMetrics.DENSITY_XXHIGH: // 480 dpi
                setInitialZoom(300);
                break;
            default:
                setInitialZoom(0);
        }
    }

    /**
     * A positive percentage fixes the scale and turns off zoom controls, overview and wide
     * viewport. Zero or less restores automatic scaling and leaves mInitialScale at its previous
     * value.
     */
    private void setInitialZoom (int percentage) {
        if (percentage > 0) {
            mInitialScale = percentage;
            getSettings().setBuiltInZoomControls(false);
            setInitialScale(percentage);
            getSettings().setLoadWithOverviewMode(false);
            getSettings().setUseWideViewPort(false);
        }
        else {
            getSettings().setBuiltInZoomControls(true);
            setInitialScale(0);
            getSettings().setLoadWithOverviewMode(true);
            getSettings().setUseWideViewPort(true);
        }
    }

    /**
     * Returns the last positive percentage set by setScaledZoom, or 100 if none was set, not the
     * scale the page is currently shown at.
     */
    public int getInitialScale() {
        return mInitialScale;
    }

    public void setZeeWebViewListener(ZeeWebViewListener listener) {
        mWebViewClient.setZeeWebViewListener(listener);
    }

    /**
     * WebViewActivity calls this on every pause and resume; subclasses override it to react.
     */
    public void tellOpenboxNowVisible(boolean isVisible) {
        // noop
    }

    public void setOpenboxCallBack(ShowtimeManager.OpenboxCallback openboxCallback) {
        // noop
    }

    protected ZeeWebViewClient createWebViewClient() {
        return new ZeeWebViewClient(this);
    }

    /**
     * Params are added only to network URLs, that is http or https after guessUrl has filled in a
     * missing scheme, and only when params exist.
     */
    private String enrichUrl(final String originalUrl) {
        String url = URLUtil.guessUrl(originalUrl);
        if (mUrlEnrichmentParams != null && URLUtil.isNetworkUrl(url)) {
            UrlBuilder urlBuilder = new UrlBuilder(url);
            urlBuilder.appendParameters(mUrlEnrichmentParams);
            appendUrlEnrichmentParamsForProgramme(urlBuilder);
            url = urlBuilder.toString();
        }
        return url;
    }

    public void onPauseHidden() {
        callHiddenWebViewMethod("onPause");
    }

    public void onResumeHidden() {
        callHiddenWebViewMethod("onResume");
    }

    /**
     * Finds the named public no-argument WebView method and invokes it on this view; a missing
     * method or a failed invocation is swallowed, so the call then does nothing.
     */
    private void callHiddenWebViewMethod(String name){
        try {
            Method method = WebView.class.getMethod(name);
            method.invoke(this);
        } catch (NoSuchMethodException e) {
            return;
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        }
    }
}
