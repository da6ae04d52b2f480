/*
 * Hosts a WebView inside a Fragment, with back, forward and refresh buttons. The inflated view and
 * its WebView are built once and kept across view re-creation. A URL given before the view exists
 * is loaded in onCreateView; one given later through loadUrl loads at once. onStart and onStop put
 * the WebView into its container and take it out, while onPause and onResume reach the WebView's
 * own pause and resume through reflection. The inner client dims the navigation buttons at each
 * page start. It hands URLs that BeldetroURIRouter can route to an Activity instead of loading
 * them.
 */
package com.beldetro.android.caa.ui.shared;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.utils.BeldetroURIRouter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import misc.Utils;

public class SupportWebViewFragment extends Fragment {

	private View mFragmentView;

	private FrameLayout	webViewContainer;

	private WebView	webView;

	private ImageView btnForward;

	private ImageView btnBack;

	/**
	 * Pending URL. It is loaded in onCreateView, or at once by loadUrl if the WebView already
	 * exists.
	 */
	private String url;

	private BeldetroURIRouter beldetroURIRouter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The view is built only once. A later onCreateView reuses it and keeps the WebView and
		// its history.
		if (mFragmentView == null)
		{
			mFragmentView = inflater.inflate(R.layout.webview_activity, null);
			this.beldetroURIRouter = BeldetroApplication.get(BeldetroURIRouter.class);

			initWebView();

			btnBack = (ImageView) mFragmentView.findViewById(R.id.webview_btnback);
			btnBack.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					webView.goBack();
				}
			});

			btnForward = (ImageView) mFragmentView.findViewById(R.id.webview_btnforward);
			btnForward.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					webView.goForward();
				}
			});

			View btnRefresh = mFragmentView.findViewById(R.id.webview_btnrefresh);
			btnRefresh.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					webView.reload();
				}
			});
		}
		else
		{
			// A reused view may still be attached to its old parent, and a View can have only one
			// parent, so it is detached before it is returned.
			if (mFragmentView.getParent() != null)
			{
				((ViewManager) mFragmentView.getParent()).removeView(mFragmentView);
			}
		}

		if (url != null && webView != null)
		{
			webView.loadUrl(url);
		}

		return mFragmentView;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView()
	{
		webViewContainer = (FrameLayout) mFragmentView.findViewById(R.id.webview_webviewcontainer);
		webView = new WebView(getActivity());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient());
		webView.getSettings().setBuiltInZoomControls(true);
		// A scale of 0 leaves the initial zoom to the WebView's default, which together with
		// overview mode and a wide viewport fits the page to the screen width.
		webView.setInitialScale(0);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		// This first add means onStart finds a parent already and does not add the WebView a
		// second time.
		webViewContainer.addView(webView);

		Utils.pretendWebViewNotToBeAnAndroid(webView);
	}

	/**
	 * Set the URL for the webview to navigate on onCreate
	 * @param url
	 */
	public void setUrl(String url)
	{
		this.url = url;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		webViewContainer.removeAllViews();
		webView.destroy();
	}

	public void loadUrl(String beldetroUrl) {
		this.setUrl(beldetroUrl);
		if (url != null && webView != null)
		{
			webView.loadUrl(url);
		}
	}

	public void onPause()
	{
		super.onPause();
		callHiddenWebViewMethod("onPause");
	}

	public void onResume()
	{
		super.onResume();
		callHiddenWebViewMethod("onResume");
	}

	public void onStart()
	{
		super.onStart();
		// onStop removed the WebView from its container, so it is added back here. The parent
		// check avoids adding it twice.
		if (webView != null && webView.getParent() == null)
		{
			webViewContainer.addView(webView);
		}
	}

	public void onStop()
	{
		webViewContainer.removeAllViews();
		super.onStop();
	}

	/**
	 * Looks up a public no-argument WebView method by name and calls it. Any failure to find or
	 * invoke it is ignored, and nothing happens before the WebView exists.
	 */
	private void callHiddenWebViewMethod(String name)
	{
		if (webView != null)
		{
			try
			{
				Method method = WebView.class.getMethod(name);
				method.invoke(webView);
			}
			catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException nsme)
			{
				// Ignored - the method may not be available
			}
		}
	}

	private class WebViewClient extends android.webkit.WebViewClient
	{
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			// ImageView.setAlpha takes 0-255, so unavailable directions are shown at about 40%
			// opacity.
			btnBack.setAlpha(view.canGoBack() ? 255 : 100);
			btnForward.setAlpha(view.canGoForward() ? 255 : 100);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// True means the WebView does not load the URL. That happens only when the router
			// returns an intent and starting it does not throw; otherwise the WebView loads the
			// page itself.
			boolean result = true;

			// Returns an intent for the URL, or null if it isn't routed
			Intent beldetroIntent = beldetroURIRouter.getIntentForAction(getActivity(), url, true, BeldetroURIRouter.DefaultIntentType.NULL);

			if (beldetroIntent != null)
			{
				try
				{
					getActivity().startActivity(beldetroIntent);
				}
				catch (Exception e)
				{
					result = false;
				}
			}
			else
			{
				result = false;
			}

			return result;
		}


	}


}
