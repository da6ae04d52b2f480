/*
 * Places one reusable ad web view inside a caller-supplied frame layout and loads an ad URL
 * extended with parameters for the current programme. When the web view reports a visibility
 * change, the handler resizes it and animates the wrapper in or out. An optional second view is
 * hidden while the ad shows and restored when it hides. One of the init overloads must run before
 * setUrl, because setUrl reads mProgramme. onPause and onResume pass visibility on only if the ad
 * was last reported visible.
 */
package com.beldetro.android.caa.ui.programme.ads;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.showtime.ShowtimeManager;
import com.beldetro.android.caa.ui.programme.live.AdWebView;
import com.beldetro.android.caa.ui.shared.AnimationUtils;

import epg.EpgProgramme;

import misc.Utils;

public class AdsHandler implements AdWebView.AdVisibilityChangeListener {

	/**
	 * Holds the raw URL before enrichment, so repeated setUrl calls with the same value skip the
	 * reload.
	 */
	private String mLastRequestedUrl;
	private AdWebView mAdWebView;

	private EpgProgramme mProgramme;
	private View mViewToHide;
    private ViewGroup mWrapperView;

	private boolean mIsAdVisible;

	/**
	 * Hides the other view as soon as the scale-in starts, not when it ends.
	 */
	private final AnimatorListenerAdapter animationListener = new AnimatorListenerAdapter() {
		@Override
		public void onAnimationStart(Animator animation) {
			if (mViewToHide != null) mViewToHide.setVisibility(View.GONE);
		}
	};

	public AdsHandler(Context context) {
		mAdWebView = new AdWebView(context);
	}

	public void init(EpgProgramme programme, String url, FrameLayout bannerWrapper, View viewToHide) {
		mProgramme = programme;
		mViewToHide = viewToHide;
        mWrapperView = bannerWrapper;

        // Add the web view to its wrapper.
        mWrapperView.removeAllViews();
        // Clearing the new wrapper does not detach the web view from a previous one, and addView
        // throws if the view still has a parent.
        ViewParent parent = mAdWebView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup)parent).removeView(mAdWebView);
        }
		mWrapperView.addView(mAdWebView);
		mAdWebView.setCustomMetaTag(META_TAG);
		mAdWebView.setVisibilityListener(this);
		// Height 0 keeps the ad collapsed until a visibility report supplies a real size.
		setWebViewHeight(0);
		setUrl(url);
	}

    /**
     * Unlike the other overload, this leaves mViewToHide, the height and the URL unchanged, and it
     * does not detach the web view from an older parent.
     */
    public void init(EpgProgramme programme, FrameLayout adWrapper) {
        mProgramme = programme;
        mWrapperView = adWrapper;

        // Add the web view to its wrapper.
        mWrapperView.removeAllViews();
        mWrapperView.addView(mAdWebView);
        mAdWebView.setCustomMetaTag(META_TAG);
        mAdWebView.setVisibilityListener(this);
    }

	public void setUrl(String url) {
		// A null url throws NullPointerException here.
		if (!url.equals(mLastRequestedUrl)) {
            mLastRequestedUrl = url;
			final String urlParams = BeldetroApplication.get(ShowtimeManager.class).enrichConfigUrls(mProgramme, null, null, 0);
			url = Utils.appendUrlParams(url, urlParams);

			mAdWebView.loadUrl(url);
		}
	}

	private void setWebViewHeight(int contentHeight) {
		mAdWebView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, contentHeight));
	}

	@Override
	public void onAdVisibilityChanged(boolean isVisible, int contentWidth, int contentHeight) {
		// Reports with no positive height are ignored, visibility flag included.
		if(contentHeight > 0) {
			// Scale the height accordingly to the aspect ratio.
			DisplayMetrics displayMetrics = BeldetroApplication.getInstance().getResources().getDisplayMetrics();
			float realWidth = displayMetrics.widthPixels;
			// Float division: content 320x50 on a 1080-pixel-wide screen gives 50 * 3.375 =
			// 168.75, truncated to 168; content wider than the screen keeps its height.
			if(contentWidth < realWidth) contentHeight = (int) (contentHeight * (realWidth / contentWidth));

			mIsAdVisible = isVisible;
			mAdWebView.tellOpenboxNowVisible(isVisible);
			if(isVisible) {
				setWebViewHeight(contentHeight);
                AnimationUtils.animateScaleInFromTop(mWrapperView, animationListener);
			} else {
                AnimationUtils.animateScaleOutToTop(mWrapperView);
                if (mViewToHide != null) mViewToHide.setVisibility(View.VISIBLE);
			}
		}
	}

	public void onPause() {
		if(mIsAdVisible) mAdWebView.tellOpenboxNowVisible(false);
	}

	public void onResume() {
		if(mIsAdVisible) mAdWebView.tellOpenboxNowVisible(true);
	}

    private static final String META_TAG = "<meta name=\"viewport\" content=\"target-densitydpi=device-dpi\" />";
}
