package com.beldetro.android.caa.ui.openbox;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.ui.programme.ads.AdsHandler;
import com.beldetro.android.caa.utils.DeepLinkMatcher;
import com.beldetro.android.caa.utils.Logger;
import com.beldetro.android.caa.utils.BeldetroURIRouter;

import epg.EpgProgramme;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.Locale;

/**
 * WebViewClient that passes page start and finish to an optional listener, can rewrite the
 * viewport meta tag of fetched HTML, and hands some URLs to activities instead of the WebView.
 */
public class ZeeWebViewClient extends WebViewClient {

    private static final String TAG = ZeeWebViewClient.class.getSimpleName();

    private static final int EVENT_INTERVAL = 1000; // msec between events

    public static final boolean EVENT_RATE_LIMITING_ENABLED = false;

    protected final ZeeWebView mWebView;

    protected EpgProgramme mProgramme;

    private final BeldetroURIRouter beldetroURIRouter;

    private ZeeWebView.ZeeWebViewListener mListener;

    private long lastActionTriggerTime;

    private boolean mEventRateLimited;

    // True if the viewport <meta> tag of intercepted pages is to be replaced.
    private boolean mAllowScaling;

    // This string (if non-null) is used to replace HTML meta tag "viewport".
    private String mCustomMetaTag;

    ZeeWebViewClient(ZeeWebView zeeWebView) {
        mWebView = zeeWebView;
        beldetroURIRouter = BeldetroApplication.get(BeldetroURIRouter.class);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (mListener != null)
            mListener.onPageStarted(view, url, favicon);
    }


    @Override
    public void onPageFinished(WebView view, String url) {
        if (mListener != null)
            mListener.onPageFinished(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        WebResourceResponse result; // when null this defaults back to super()
        if ( null != (result = allowScalingIfAppropriate(url)))
            return result;
        else
            return super.shouldInterceptRequest(view, url);
    }

    private WebResourceResponse allowScalingIfAppropriate(String url) {
        WebResourceResponse result = null;
        if (!mAllowScaling) {
    // skip
        } else if (url.contains("google-analytics.com/__utm.gif")) {
    // skip
        } else if (url.contains("shorturl")) {
    // skip
        } else {
            boolean isASocialNetworkResource = url.indexOf(ZeeWebView.FACEBOOK_HOST) != -1
                    || url.indexOf(ZeeWebView.TUMBLR_HOST) != -1
                    || url.indexOf(ZeeWebView.TWITTER_HOST) != -1
                    || url.indexOf(ZeeWebView.PINTEREST_HOST) != -1;
            boolean isUserVoiceWidget = url.contains("feedback") && url.contains("uservoice");
            boolean isOpenboxResource = url.contains("openbox") && !url.startsWith("openbox://");
            boolean isOtherHtmlPage = url.indexOf(".html") != -1 && !isASocialNetworkResource && !isUserVoiceWidget;
            if (isOpenboxResource || isOtherHtmlPage) {
                try {
                    URL u = new URL(url);
                    URLConnection con = u.openConnection();
                    String mimeType = con.getContentType();
                    String encoding = null;
                    if (mimeType != null) {
                        // For example, "text/html; charset=ISO-8859-1" gives mime type "text/html"
                        // and encoding "ISO-8859-1". An empty "charset=" becomes UTF-8; a missing
                        // one leaves the encoding null.
                        String[] values = mimeType.split(";");
                        mimeType = values[0];
                        for (String value : values) {
                            value = value.trim();
                            if (value.toLowerCase(Locale.getDefault()).startsWith("charset=")) {
                                encoding = value.substring("charset=".length());
                            }
                        }
                        if ("".equals(encoding)) {
                            encoding = "UTF-8";
                        }

                    }
                    // Only HTML bodies are rewritten; any other type is streamed through with the
                    // header's mime type.
                    if (mimeType != null && mimeType.startsWith("text/html")) {

                        if (url.contains("/ads/")) {
                            Logger.v(AdsHandler.class.getSimpleName(), "replacing <meta> tag ... " + url);
                        }
                        // A null custom tag means the viewport tag is deleted rather than
                        // replaced.
                        String replacementTag;
                        if (mCustomMetaTag != null) {
                            replacementTag = mCustomMetaTag;
                        } else {
                            replacementTag = "";
                        }
                        // The body is decoded and encoded again with the header's charset, or the
                        // platform default when the header names none.
                        String charset = encoding != null ? encoding : Charset.defaultCharset().name();
                        String htmlString = this.readStream(con.getInputStream(), charset);
                        // Every explicitly closed tag is replaced first, then only the first
                        // self-closing or unclosed one. Both patterns need name before content,
                        // double quotes and single spaces, so other spellings stay untouched.
                        htmlString = htmlString.replaceAll("<meta name=\"viewport\" content=\"[^\"]*\"></meta>", replacementTag);
                        htmlString = htmlString.replaceFirst("<meta name=\"viewport\" content=\"[^\"]*\"[/]?>", replacementTag);

                        if (url.contains("/ads/")) {
                            Logger.v(AdsHandler.class.getSimpleName(), " ... with " + ((replacementTag.length() == 0) ? " nothing" : replacementTag));
                        }

                        result = new WebResourceResponse(mimeType, encoding,
                                new ByteArrayInputStream(htmlString.getBytes(charset)));
                    } else {
                        result = new WebResourceResponse(mimeType, encoding, con.getInputStream());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logger.e(TAG, "url check " + url);

        // A true result consumes the URL without loading it.
        if (rateLimit(url)) {
            return true;
        } else {
            return handleUrlLoading(view, url);
        }
    }

    /**
     * Rate-limit for events from the web page
     *
     * @param url The URL from the Web page
     * @return Always false for ZeeWebView
     */
    protected boolean rateLimit(String url) {
        return false;
    }

    /**
     * To get events when the page is loaded
     *
     * @param listener The listener to notify
     */
    public void setZeeWebViewListener(ZeeWebView.ZeeWebViewListener listener) {
        mListener = listener;
    }

    /**
     * Set whether rate-limiting is enabled
     *
     * @param limited  True if rate-limiting is to be enabled
     */
    public void setEventRateLimited(boolean limited) {
        mEventRateLimited = limited;
    }

    /**
     * Set whether the viewport <meta> tag is overridden
     *
     * @param overrideViewport  True if override the <meta> tag viewport to allow scaling
     */
    public void setAllowScaling(boolean overrideViewport) {
        mAllowScaling = overrideViewport;
    }

    /**
     * Set the replacement HTML meta tag (if there is one)
     *
     * @param metaTag  The replacement tag, or null for none
     */
    public void setCustomMetaTag(String metaTag) {
        mCustomMetaTag = metaTag;
    }

    /**
     * Set the programme the web page belongs to
     *
     * @param programme The EPG programme
     */
    public void setProgramme(EpgProgramme programme) {
        mProgramme = programme;
    }

    /**
     * Returns true when an activity took the URL, false to let the WebView load it. Non-http
     * schemes go first to any browsable activity. Clearing component and selector leaves the URL
     * and the category to pick that activity.
     */
    protected boolean handleUrlLoading(WebView view, String url) {
        boolean handled = true;
        if (!(url.startsWith("http://") || url.startsWith("https://"))) {
            // non-http schemes are offered to other apps first
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            try {
                mWebView.getContext().startActivity(intent);
                return handled;
            } catch (ActivityNotFoundException ex) {
                // couldn't handle the intent, fall back to the router
            }
        }
        // Routed natively when the URL is a valid deep link, or when it is neither a help URL nor
        // are redirections enabled. In all other cases the WebView loads it.
        if (isValidDeepLink(url) || !(beldetroURIRouter.isAValidHelpUrl(url) || mWebView.getRedirectionsEnabled())) {
            // allow url to route to native handler
            Intent actionIntent = beldetroURIRouter.getIntentForAction(mWebView.getContext(), url, true, BeldetroURIRouter.DefaultIntentType.NULL);

            if (actionIntent != null) {
                try {
                    mWebView.getContext().startActivity(actionIntent);
                } catch (Exception e) {
                    handled = false;
                }
            } else {
                handled = false;
            }
        } else {
            handled = false;
        }
        return handled;
    }

    public boolean isValidDeepLink(String url) {
        String tvc = BeldetroApplication.get(AppPreferences.class).getTVC();
        String zhost;
        if ("us".equals(tvc)) {
            zhost = "beldetro.com";
        } else {
            zhost = tvc + ".beldetro.com";
        }
        String bhost;
        if ("us".equals(tvc)) {
            bhost = "beamly.com";
        } else {
            bhost = tvc + ".beamly.com";
        }

        boolean validHost = url.matches("https?://" + zhost + "/.*") || url.matches("https?://" + bhost + "/.*");
        return validHost && DeepLinkMatcher.isValidDeepLink(url);
    }

    /**
     * Reads the whole body into memory and decodes it with the given charset.
     */
    private String readStream(InputStream is, String charset) throws IOException {
        BufferedInputStream bis = new BufferedInputStream(is);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int result = bis.read();
        while (result != -1) {
            byte b = (byte) result;
            buf.write(b);
            result = bis.read();
        }
        return buf.toString(charset);
    }

}
