/*
 * Shows a zeetag that carries an ad and can swap its normal content for an ad web view. setZeetag
 * creates the AdWebView once, from a ViewStub frame, and registers this view as its visibility and
 * click-through listener. It then loads the ad. When Showtime's Openbox later asks to show the ad,
 * onAdVisibilityChanged resizes the web view to the height it was given, fades from the normal
 * view to the ad, and starts the zeetag's ad timer. A hide reverses the swap and cancels the ad.
 * mMaxHeight is shared by setZeetag, setAdViewHeight and the visibility callback.
 */
package com.beldetro.android.caa.ui.programme.live;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.ui.shared.AnimationUtils;
import com.beldetro.android.caa.utils.Logger;
import com.beldetro.android.caa.zeetags.ZeetagItem;

import epg.EpgProgramme;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AdZeetagView extends ZeetagView implements AdWebView.AdVisibilityChangeListener,
        AdWebView.OnClickThruListener {
    private static final String TAG = AdZeetagView.class.getSimpleName();
    private static final boolean DEBUG = false;

    private RelativeLayout mNormalZeetagView;
    private AdWebView mAdWebView;
    private FrameLayout mLayout;
    private View mBorderView;

    public AdZeetagView(final Context context) {
        super(context);
        init(context);
    }

    public AdZeetagView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AdZeetagView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // The constructor uses the view already laid out by ZeetagView. The normal content starts
        // visible and the ad view is created later.
        mNormalZeetagView = (RelativeLayout) findViewById(R.id.zeetag_normal_view_root);
        mNormalZeetagView.setVisibility(VISIBLE);
    }

    /**
     * Ad height in dp. A value of -1 means no limit, so setAdViewHeight uses WRAP_CONTENT.
     */
    private int mMaxHeight = -1;

    @Override
    public boolean isUnfurlable() {
        return false;
    }

    public void setZeetag(final ZeetagItem zeetag, EpgProgramme programme, int maxHeight) {
        if (zeetag.getAd() != null) {
            initialiseWebViewIfNeeded();

            // Reusing this view for a new zeetag while an ad is shown first returns it to the
            // normal content. The border view is also hidden.
            if (mAdWebView.getVisibility() != GONE) {
                mBorderView.setVisibility(GONE);
                mAdWebView.setVisibility(GONE);
                mNormalZeetagView.setVisibility(VISIBLE);
                mNormalZeetagView.bringToFront();
            }

            // This is stored only after initialiseWebViewIfNeeded has already sized the view. On
            // the very first call, the web view is therefore sized with the earlier value, which
            // starts at -1 and gives WRAP_CONTENT. It is resized when the ad is shown.
            mMaxHeight = maxHeight;

            // Set the normal zeetag details.
            super.setZeetag(zeetag, programme);

            // Set-up the Ad view.
            mAdWebView.setVisibilityListener(this);
            mAdWebView.setOnClickThruListener(this);

            // load the ad
            String url = zeetag.getAd().getUrl();

            String fullUrl = appendZeetagId(url);

            // The width is passed through to onNewAd. The height limit is also sent to Showtime
            // for URL enrichment.
            mAdWebView.onNewAd(programme, fullUrl, maxHeight, mNormalZeetagView.getWidth());
        }
    }

    private void initialiseWebViewIfNeeded() {
        if (mAdWebView == null) {
            ViewStub adViewStub = (ViewStub) findViewById(R.id.zeetag_ad_stub);
            // The stub exists only before its first inflate. After that, the inflated frame is
            // found directly.
            if(adViewStub!=null)
                adViewStub.inflate();

            mLayout = (FrameLayout) findViewById(R.id.zeetag_frame_webview);
            mBorderView = findViewById(R.id.programme_zeetag_ad_border);
            
            mAdWebView = new AdWebView(getContext());
            mAdWebView.setVisibility(GONE);
            // The frame gets a fully transparent background, so the normal view shows through
            // until the ad appears.
            mLayout.setBackgroundColor(Color.parseColor("#00000000"));
            
            setAdViewHeight();
        }
    }

    public void setAdViewHeight() {
        int tempHeight;

        if (mMaxHeight == -1) {
            tempHeight = WindowManager.LayoutParams.WRAP_CONTENT;
        } else {
            // Converts dp to pixels, rounding to the nearest whole number. For example, 100 dp at
            // density 2.0 gives 200.5, which becomes 200. The width is fixed at 300 dp, so at
            // density 1.5 it is 450 pixels.
            tempHeight = (int) (mMaxHeight * getResources().getDisplayMetrics().density
                    + 0.5);
        }

        final int adHeight = tempHeight;
        final int adWidth = (int) (300 * getResources().getDisplayMetrics().density
                + 0.5);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(adWidth, adHeight,
                Gravity.CENTER);

        mAdWebView.setLayoutParams(params);
        // Removing the view before adding it again applies the new layout params while keeping
        // exactly one copy in the frame. This also works on the first call, when the view is not
        // yet attached.
        mLayout.removeView(mAdWebView);
        mLayout.addView(mAdWebView);

        requestLayout();
    }

    @Override
    public void onAdVisibilityChanged(final boolean visible, final int width, final int height) {
        if (visible) {

            initialiseWebViewIfNeeded();
            // The height in the Openbox show command replaces the one from setZeetag, and the view
            // is resized before it becomes visible.
            mMaxHeight = height;
            setAdViewHeight();

            Logger.d(TAG, "Fading normal to webview ad: "+ getZeetag().getTitle());
            
            if (AnimationUtils.DISABLE_UNFURLING_ANIMATION) {
                mAdWebView.setVisibility(VISIBLE);
                mNormalZeetagView.setVisibility(GONE);
                // Without animation, the timer starts at once. Otherwise it starts when the fade
                // ends.
                getZeetag().startAdTimer();
            } else {
                AnimationUtils.animateFadeBetween(mNormalZeetagView, mAdWebView,
                    new AnimatorListenerAdapter() {
                        public void onAnimationEnd(Animator animation) {
                            getZeetag().startAdTimer();
                        }
                    });
            }
        } else {
            mAdWebView.setVisibility(GONE);
            mNormalZeetagView.setVisibility(VISIBLE);
            // The hide path does not animate. AdWebView.showHide also sets the web view to GONE
            // after this returns.
            getZeetag().cancelAd();
        }
    }

    @Override
    public void onClickThru() {
        trackClick();
    }

    @Override
    public void furl() {
        Logger.d(TAG, "furl ad "+getZeetag().getTitle());
        if (mAdWebView != null && mNormalZeetagView != null) {

            if (AnimationUtils.DISABLE_UNFURLING_ANIMATION) {
                mNormalZeetagView.setVisibility(VISIBLE);
                mAdWebView.setVisibility(GONE);
            } else {
                AnimationUtils.animateFadeBetween(mAdWebView, mNormalZeetagView, null);
            }
        }
        
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean consumed = false;
        // Once the ad view exists, every touch on this zeetag goes to it, move events included,
        // which it does not consume. The zeetag's own touch handling is used only before any ad
        // has been set.
        if (mAdWebView != null) {
            consumed = mAdWebView.onTouchEvent(ev);
        } else {
            consumed = super.onTouchEvent(ev);
        }
        return consumed;
    }
    
    /*
     * Pause and resume the ad web view through WebView's onPause/onResume, looked up by reflection.
     */
    
    public void onPause() {
        callHiddenWebViewMethod("onPause");
    }

    public void onResume() {
        callHiddenWebViewMethod("onResume");
    }

    private void callHiddenWebViewMethod(String name) {
        if (mAdWebView != null) {
            try {
                // getMethod finds only public methods. Any lookup or invocation failure is caught
                // and ignored, so pause or resume then does nothing, as it also does before the
                // web view exists.
                Method method = WebView.class.getMethod(name);
                method.invoke(mAdWebView);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }


}
