package com.beldetro.android.caa.ui.openbox;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.utils.Logger;
import com.beldetro.android.caa.utils.BeldetroURIRouter;
import com.beldetro.android.caa.utils.BeldetroWebUriRouter;

/**
 * A {@link WebViewClient} used when displaying TV pages.
 */
public class ArticleWebViewClient extends ZeeWebViewClient {

    private static final String TAG = ArticleWebViewClient.class.getSimpleName();

    /**
     * replaceFirst removes the first match anywhere in the string, which is the scheme when the
     * URL has one.
     */
    private static final String HTTP_S_SCHEMA_REGEX = "https?://";

    /**
     * Construct a new {@link ArticleWebViewClient}.
     * @param webView The {@link WebView} which is being watched for events.
     */
    ArticleWebViewClient(ZeeWebView webView) {
        super(webView);
    }

    /* (non-Javadoc)
     * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, java.lang.String)
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The base client's decision wins; only URLs it does not take are checked here.
        boolean urlOverridden = super.shouldOverrideUrlLoading(view, url);
        if (!urlOverridden) {
            Logger.d(TAG, "check shouldOverrideUrlLoading: " + url);

            // The cast relies on this client being attached only by
            // ArticleWebView.createWebViewClient.
            final String initialUrl = ((ArticleWebView) view).getInitialUrl();

            // Trim protocol - so we only match on security / protocol when we test
            //                 against the stored initial url
            if (url.replaceFirst(HTTP_S_SCHEMA_REGEX, "")
                    .equals(initialUrl.replaceFirst(HTTP_S_SCHEMA_REGEX, ""))) {
                return false;
            }

            // If its one of our action urls, route through our router
            final Context context = view.getContext();
            final BeldetroWebUriRouter webUriRouter =
                    BeldetroApplication.get(BeldetroWebUriRouter.class);

            Uri uri = Uri.parse(url);

            Intent intent = webUriRouter.getIntentForAction(
                                                context, uri, false, BeldetroURIRouter.DefaultIntentType.NULL);

            // Without a routed action, a plain ACTION_VIEW hands the URL to whatever handles it.
            if (intent == null) {
                // As the uri isn't anything that our beldetro protocol supports
                // just launch a generic view intent and let that take care of it.
                intent = new Intent(Intent.ACTION_VIEW, uri);
            }

            // Every other URL leaves the web view even if no activity can handle it; that failure
            // is ignored, so the tap simply does nothing.
            urlOverridden = true;

            try {
                final Intent finalIntent = intent;
                context.startActivity(finalIntent);
            } catch (ActivityNotFoundException e) { /* no-op */ }
        }
        return urlOverridden;
    }

}
