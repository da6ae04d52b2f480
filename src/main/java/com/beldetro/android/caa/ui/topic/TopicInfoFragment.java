package com.beldetro.android.caa.ui.topic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.ui.openbox.WebViewActivity;

/**
 * Shows the topic's info page in a WebView. Only the first page loads in place; later navigations
 * open WebViewActivity.
 */
public class TopicInfoFragment extends Fragment {
	private View fragmentView;

	private TopicActivity topicActivity;

	private WebView webView;

	private FrameLayout webViewContainer;
	
	private Topic topic;
	
	/**
	 The first load of the info page will be loaded into the webview directly in the page. All other loadXXX we want to load the url in an intermediate
	 WebViewActivity. Once initial page finished loading, this flag will be set to false.
	 */
	private Boolean isFirstLoad;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		assert (activity instanceof TopicActivity) : "TopicInfoFragment should only be added to an instance of TopicActivity";
		topicActivity = (TopicActivity) activity;
	}

	@SuppressLint("SetJavaScriptEnabled")
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (fragmentView == null) {
			fragmentView = inflater.inflate(R.layout.topic_info, null);

            webViewContainer = (FrameLayout) fragmentView.findViewById(R.id.topic_info_webviewcontainer);
            // The WebView is created in code rather than in the layout. onDestroy detaches it from
            // the container before calling destroy().
            webView = new WebView(getActivity());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.setWebViewClient(new TopicInfoWebViewClient());
            webViewContainer.addView(webView);
		} else {
            if(fragmentView.getParent() != null){
                ViewManager c = (ViewManager)fragmentView.getParent();
                c.removeView(fragmentView);
            }
		}

		return fragmentView;
	}

    @Override
    public void onStart() {
        super.onStart();
        // The page is only reloaded when the activity has a topic that differs from the one shown.
        // Otherwise the WebView keeps its page across stop and start.
        if (topicActivity.getTopic() != null && (topic == null || !topicActivity.getTopic().equals(topic))) {
        	// either the first time we show the fragment or the topic has changed...
         	topic = topicActivity.getTopic();
    		refreshTopicInfo();
        }        
	}

	private void refreshTopicInfo() {
		// The flag is set before loadUrl so that redirects during the initial load stay inside
		// this WebView.
		isFirstLoad = true;
		webView.loadUrl(topic.getUrl());
	}
	
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(webViewContainer != null){
            webViewContainer.removeAllViews();
        }
        if(webView != null){
            webView.destroy();
        }
    }

    private class TopicInfoWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			isFirstLoad = false;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean result = true;	    	
			//if it is not the first load of the info page, we want to launch the webview activity
			if (!isFirstLoad) {
				new WebViewActivity.IntentBuilder(getActivity(), url).setRedirectionPermitted(true).startActivity();
			} else {
				result = false;
			}
			return result;
		}
    	
    }
}
