/*
 * onCreate sets up an optional progress dialog, a WebView with its own client, and a dismiss
 * listener, then loads the authorize URL. The client is where the flow ends: on the callback
 * redirect or a load error, it sets mDidAttemptLogin, reports to the listener and dismisses. The
 * dismiss listener then passes that flag on. The progress dialog is shown as pages start and
 * hidden when they finish or when the dialog closes.
 */
package com.beldetro.android.caa.externalnetworks.twitter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.config.AppGlobals;
import com.beldetro.android.caa.utils.Logger;

/**
 * Shows Twitter's authorize page in a WebView. When the page redirects to the app's OAuth callback
 * URL, the oauth_verifier it carries goes to onComplete (a redirect without one, e.g. when the user
 * denies access, goes to onError) and the dialog closes. onDismiss is called on every close, with
 * didAttemptLogin true once the callback URL was reached or a load failed, so one of the other
 * callbacks has already reported the outcome.
 */
public class TwitterDialog extends Dialog {

    private static final String TAG = TwitterDialog.class.getSimpleName();

    public interface DialogListener {
        void onComplete(String verifier);

        void onError();

        void onDismiss(boolean didAttemptLogin);
    }

    private final String mUrl;
    private final DialogListener mListener;
    /**
     * When false, no ProgressDialog is created, and every progress call checks for null.
     */
    private final boolean mWantProgressDialog;
    private ProgressDialog mProgressDialog;
    /**
     * The client sets this before calling dismiss, so the dismiss listener reads the final value.
     */
    private boolean mDidAttemptLogin;

    public TwitterDialog(Context context, String url, DialogListener listener, boolean wantProgressDialog) {
        super(context);
        mUrl = url;
        mListener = listener;
        mWantProgressDialog = wantProgressDialog;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before content is set, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (mWantProgressDialog) {
            mProgressDialog = new ProgressDialog(getContext());
            mProgressDialog.setMessage(getContext().getString(R.string.loading));
        }

        WebView webView = (WebView) getLayoutInflater().inflate(R.layout.twitter_dialog, null);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new TwitterWebViewClient());
        setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Fires on every close, including the back key. Hiding progress here keeps the
        // ProgressDialog from outliving this dialog.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                hideProgress();
                mListener.onDismiss(mDidAttemptLogin);
            }
        });

        // Loaded last, once the client and the dismiss listener are in place, so the first
        // redirect or error is already caught.
        webView.loadUrl(mUrl);
    }

    private void hideProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    private class TwitterWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A prefix match, so the callback URL with a query such as "?oauth_verifier=abc" gives
            // verifier "abc". Returning true keeps the WebView from loading the callback URL
            // itself.
            if (url.startsWith(AppGlobals.TWITTER_CALLBACK_URL)) {
                mDidAttemptLogin = true;
                String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
                if (verifier != null) {
                    mListener.onComplete(verifier);
                } else {
                    mListener.onError();
                }
                // Dismissing after the listener call means onComplete or onError always runs
                // before onDismiss.
                dismiss();
                return true;
            }
            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Logger.e(TAG, "Twitter authorize page failed: " + description);
            // Marking the attempt makes onDismiss report true, since onError has just told the
            // outcome.
            mDidAttemptLogin = true;
            mListener.onError();
            dismiss();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Shown only while this dialog is on screen and the progress dialog is not already up.
            // Chained redirects therefore don't stack dialogs, and none appears after a dismiss.
            if (mProgressDialog != null && !mProgressDialog.isShowing() && isShowing()) {
                mProgressDialog.show();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs for each finished page, so a redirect chain may show and hide progress several
            // times.
            hideProgress();
        }
    }
}
