/*
 * Shows one zeetag as a list row (title, subtitle, icon, editorial bar), opens its target when
 * tapped, and can expand a preview web view beneath it. setZeetag binds an item and, when
 * unfurling is allowed, makes the row match the item's unfurled flag by calling unfurl or furl.
 * unfurl inflates the preview container once, keeps it hidden and loads the preview; the web
 * view's showHide callback then reveals it and reports onFurlComplete(true). furl stops loading
 * and hides the container, either at once or when a scale-out animation ends, then clears the
 * item's flag and reports onFurlComplete(false).
 */
package com.beldetro.android.caa.ui.programme.live;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppGlobals;
import com.beldetro.android.caa.openbox.Openbox;
import com.beldetro.android.caa.showtime.ShowtimeManager;
import com.beldetro.android.caa.ui.openbox.Lightbox;
import com.beldetro.android.caa.ui.openbox.WebViewActivity;
import com.beldetro.android.caa.ui.openbox.ZeeWebView;
import com.beldetro.android.caa.ui.shared.AnimationUtils;
import com.beldetro.android.caa.ui.topic.TopicActivity;
import com.beldetro.android.caa.utils.DateFormatter;
import com.beldetro.android.caa.utils.Logger;
import com.beldetro.android.caa.zeetags.ZeetagItem;
import com.beldetro.android.caa.zeetags.ZeetagLightbox;

import epg.EpgProgramme;

import java.util.List;

import misc.Utils;

import tracking.easytracker.beldetro.EasyTracker;

/**
 * Listens for its own clicks, and acts as the openbox callback of the preview web view so it
 * learns when the preview is ready to show.
 */
public class ZeetagView extends RelativeLayout implements View.OnClickListener, ShowtimeManager.OpenboxCallback {
    public static final int FURL_ANIMATION_DURATION = 1000;
    private static final String TAG = ZeetagView.class.getSimpleName();

    private EasyTracker easyTracker;

    protected View zeetagView;
    private View editorialBar;
    private ImageView imgIcon;
    private TextView txtTitle;
    private TextView txtSubtitle;

    private ZeetagItem zeetagItem;
    private EpgProgramme mProgramme;
    /**
     * Null until unfurl runs, and set back to null by a non-animated furl; unfurl looks it up
     * again each time.
     */
    private ZeeWebView mUnfurledWebView;
    /**
     * Inflated from the stub on the first unfurl and reused after that. Its visibility, not the
     * item's flag, is what isUnfurled reports.
     */
    private View mUnfurledWebViewContainer;
    /**
     * Defaults to false, so setZeetag leaves the unfurl state alone until a caller enables it.
     */
    private boolean mUnfurlingAllowed;
    private UnfurlListener mUnfurlListener;

    /**
     * onStartUnfurling fires at the very start of unfurl, before any inflation or loading.
     * onFurlComplete reports true once the container is shown, and false once it is hidden.
     */
    public interface UnfurlListener {
        public void onStartUnfurling(ZeetagView unfurling);
        public void onFurlComplete(ZeetagView zeetag, boolean unfurled);
    }

    public interface ZeetagFlingListener {
        public void onFlingRight();
        public void onFlingLeft();
    }

    public ZeetagView(Context context) {
        super(context);
        init(context);
    }

    public ZeetagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ZeetagView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Inflating with this as the root attaches the layout's children to this view, so the
        // findViewById lookups below find them.
        zeetagView = inflate(context, R.layout.programme_zeetag_view, this);
        editorialBar = findViewById(R.id.zeetag_editorial_bar);
        txtTitle = (TextView) findViewById(R.id.zeetag_title);
        txtSubtitle = (TextView) findViewById(R.id.zeetag_subtitle);
        imgIcon = (ImageView) findViewById(R.id.zeetag_icon);

        easyTracker = BeldetroApplication.get(EasyTracker.class);

        setOnClickListener(this);
    }

    /**
     * Each call builds a new detector and replaces the touch listener. Direction comes from raw X:
     * a fling from 300 to 100 reports left, and equal values report right. The fling is consumed
     * even when the listener is null.
     */
    public void setFlingListener(final ZeetagFlingListener zeetagFlingListener) {
        final GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (zeetagFlingListener != null) {
                    if (e1.getRawX() > e2.getRawX()) {
                        zeetagFlingListener.onFlingLeft();
                    } else {
                        zeetagFlingListener.onFlingRight();
                    }
                }
                return true;
            }
        });
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true sends every touch in this row, including touches on the preview web view,
        // to this view's own touch and click handling.
        return true;
    }

    public void setZeetag(ZeetagItem zeetag, EpgProgramme programme) {
        // This must run before zeetagItem is reassigned, because furl(false) clears the unfurled
        // flag on the item being replaced and not on the new one.
        if (zeetag != zeetagItem && isUnfurled()) {
            // need to close any unfurled webview
            furl(false);
        }
        this.zeetagItem = zeetag;
        mProgramme = programme;
        txtTitle.setText(zeetag.getTitle());
        String sub = zeetag.getSubtitle();
        // In live debug mode the offset is shown in brackets. A null subtitle becomes an empty
        // string, so the subtitle line is still shown.
        if (AppGlobals.sLiveDebug) {
            sub = "["+DateFormatter.hoursMinsSecs(zeetag.getOffsetSeconds())+"] " +(sub==null? "" : sub);
        }

        if (sub != null) {
            txtSubtitle.setText(sub);
            txtSubtitle.setVisibility(View.VISIBLE);
        } else {
            txtSubtitle.setVisibility(View.GONE);
        }
        if (zeetag.getIcon() != null) {
            imgIcon.setImageResource(zeetag.getIcon().resId);
            imgIcon.setVisibility(View.VISIBLE);
        } else {
            imgIcon.setVisibility(View.GONE);
        }
        // INVISIBLE rather than GONE keeps the bar's space, so rows with and without the bar line
        // up.
        editorialBar.setVisibility(zeetag.isEditorialTag()? View.VISIBLE : View.INVISIBLE);
        // Only a mismatch acts here. unfurl reads the item's preview URL, so an item flagged
        // unfurled must have a preview.
        if (mUnfurlingAllowed && zeetag.isUnfurled() != isUnfurled()) {
            if (zeetag.isUnfurled()) {
                unfurl();
            } else {
                furl();
            }
        }
    }

    public ZeetagItem getZeetag() {
        return zeetagItem;
    }

    public boolean isUnfurlingAllowed() {
        return mUnfurlingAllowed;
    }

    public void setUnfurlingAllowed(boolean allow) {
        mUnfurlingAllowed = allow;
    }

    public void setUnfurlListener(UnfurlListener listener) {
        mUnfurlListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (zeetagItem == null) return;
        ZeetagLightbox zeetagLightBox = zeetagItem.getLightBox();
        if (zeetagItem.getIcon() == ZeetagItem.ZeetagIcon.VIDEO
        		&& zeetagItem.getLightBox() != null) {
            String url = zeetagItem.getLightBox().getUrl();
            if (url != null && url.startsWith("http://www.youtube.com")) {
                String id = url.substring(url.lastIndexOf("/") + 1);
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("vnd.youtube://" + id));
                if (Utils.isCallable(intent)) {
                    BeldetroApplication.launchExternalIntent(intent);
                    return;
                }
            }
        }
        // If the YouTube app is not used, the target is chosen in this order: topic, link,
        // lightbox, download page. The first one present wins.
        if (zeetagItem.getTopic() != null) {
            TopicActivity.startForTopic(getContext(), zeetagItem.getTopic());
        } else if (zeetagItem.getLink() != null) {
            // A link with a null URL opens nothing, but the click is still tracked below.
            if (zeetagItem.getLink().getUrl() != null) {
                String url = appendZeetagId(zeetagItem.getLink().getUrl());
                new WebViewActivity.IntentBuilder(getContext(), url)
                        .setRedirectionPermitted(true)
                        .setShowSubtitle(false)
                        .startActivity();
            }
        }
        else if (zeetagLightBox != null) {
            if (zeetagLightBox.getUrl() != null) {
                Openbox.OpenboxType boxType = zeetagLightBox.getOpenboxType();
                // Managed openbox types get the extra parameters from ShowtimeManager added to the
                // lightbox before it is shown.
                if (boxType.isManaged()) {
                    String enrichedParams =
                          BeldetroApplication.get(ShowtimeManager.class).getEnrichedParams();
                    if (enrichedParams != null) {
                        zeetagLightBox.addOpenBoxParams(enrichedParams);
                    }
                }
                else {
                	Logger.d(TAG, "unmanaged");
                }
                // A resource flag chooses between the in-app Lightbox and a full WebViewActivity.
                if (getContext().getResources().getBoolean(R.bool.supports_lightboxes)) {
                     new Lightbox(getContext(), zeetagLightBox, mProgramme).show();
                }
                else {
                    String url = appendZeetagId(zeetagLightBox.getUrl());
                    new WebViewActivity.IntentBuilder(getContext(), url)
                            .setRedirectionPermitted(true)
                            .setOpenboxType(boxType)
                            .setProgramme(mProgramme)
                            .setFullScreen(zeetagLightBox.isMobileFullScreen())
                            .setShowSubtitle(false)
                            .startActivity();
                }
            }
        } else if (zeetagItem.getDownload() != null && zeetagItem.getDownload().getMoreHref() != null){
            new WebViewActivity.IntentBuilder(getContext(), zeetagItem.getDownload().getMoreHref()).setRedirectionPermitted(true).startActivity();
        }
        trackClick();
    }

    /**
     * Sends the analytics event and, if the item has click-through tracker URLs, passes them to a
     * ZeetagTrackingTask.
     */
    protected void trackClick() {
        if (zeetagItem != null) {
            easyTracker.trackEvent(EasyTracker.GaEvent.ZEETAGS_ONCLICK, zeetagItem.getGaMap(true));
            List<String> clickTrackers = zeetagItem.getClickThruTrackers();
            if (clickTrackers != null) {
                new ZeetagTrackingTask().execute(clickTrackers);
            }
        }
    }

    public boolean isShowing(ZeetagItem zeetag) {
    	// Compares by identity, not by equals.
    	return zeetag == zeetagItem;
    }

    public boolean isUnfurlable() {
             return zeetagItem != null && zeetagItem.getPreview() != null;
    }

    public boolean isUnfurled() {
        // This is false before the stub is inflated, and also between unfurl and showHide, while
        // the container stays GONE even though the item is flagged unfurled.
        return mUnfurledWebViewContainer != null && mUnfurledWebViewContainer.getVisibility() == View.VISIBLE;
    }

    public void unfurl() {
        if (mUnfurlListener != null) mUnfurlListener.onStartUnfurling(this);

        // After inflating, the stub is removed from the tree, so findViewById returns null for it
        // on later calls. The null check guards that.
        if (mUnfurledWebViewContainer == null) {
            ViewStub stub = (ViewStub) findViewById(R.id.zeetag_unfurl_stub);
            if (stub != null) stub.inflate();
            mUnfurledWebViewContainer = findViewById(R.id.unfurled_webview_container);
        }
        // The container stays hidden until the web view calls showHide(true), which avoids showing
        // a blank preview.
        mUnfurledWebViewContainer.setVisibility(View.GONE);
        mUnfurledWebView = (ZeeWebView) findViewById(R.id.unfurled_webview);
        mUnfurledWebView.setOpenboxCallBack(this);
        String url = zeetagItem.getPreview().getUrl();
        int quPos = url.indexOf('?');
        if (quPos > 0) {  // remove query string
            url = url.substring(0, quPos);
        }
        url = appendZeetagId(url);
        mUnfurledWebView.loadUrl(url, mProgramme);
    }

    @Override
    public void showHide(boolean visible, int width, int height, int insetTop) {
          // Only the visible case acts. The size and inset arguments are not used.
          if (visible) {
            animateWebViewContainerUnfurl();
          }
    }


    private void animateWebViewContainerUnfurl() {
          // Exits if the item was furled while the preview loaded, or if the container is already
          // shown. This way a late callback cannot reopen the preview or report completion twice.
          if (!zeetagItem.isUnfurled() || mUnfurledWebViewContainer.getVisibility() == View.VISIBLE) {
            return;
        }
        mUnfurledWebViewContainer.setVisibility(View.VISIBLE);
        if (AnimationUtils.DISABLE_UNFURLING_ANIMATION) {
            if (mUnfurlListener != null) mUnfurlListener.onFurlComplete(this, true);
            return;
        }
        // A pivot of 0 makes the scale grow down from the top edge.
        mUnfurledWebViewContainer.setPivotY(0);
        AnimationUtils.animateScaleInFromTop(mUnfurledWebViewContainer, new AnimatorListenerAdapter() {
              @Override
              public void onAnimationEnd(Animator animation) {
                    if (mUnfurlListener != null) mUnfurlListener.onFurlComplete(ZeetagView.this, true);
              }
        });

    }

    /**
     * Returns true only when furling finished right away. With animation, furl(false) runs when
     * the animation ends.
     */
    private boolean animateWebViewContainerFurl() {
        boolean fullFurled = false;
        if (AnimationUtils.DISABLE_UNFURLING_ANIMATION) {
            furl(false);
            fullFurled = true;
        } else {
            mUnfurledWebViewContainer.setPivotY(0);
            // This snapshot lets the animation end skip furling when the recycled row now shows a
            // different item.
            final ZeetagItem furlingItem = zeetagItem;
            AnimationUtils.animateScaleOutToTop(mUnfurledWebViewContainer, new AnimatorListenerAdapter() {
                  @Override
                  public void onAnimationEnd(Animator animation) {
                      // The row may have been bound to another item while animating.
                      if (zeetagItem == furlingItem) furl(false);
                  }
            });
        }
        return fullFurled;
    }

    public void furl() {
        furl(true);
    }

    /**
     * Returns false while an animated furl is still pending, and true otherwise, including when no
     * container was ever inflated. The animated path is taken only if the container is currently
     * visible.
     */
    public boolean furl(boolean animate) {
        if (mUnfurledWebView != null) mUnfurledWebView.stopLoading();

        if (mUnfurledWebViewContainer != null) {
            if (animate && !AnimationUtils.DISABLE_UNFURLING_ANIMATION && isUnfurled()) {
                // furling completes when the animation ends
                animateWebViewContainerFurl();
                return false;
            }
            mUnfurledWebViewContainer.setVisibility(View.GONE);

            // get rid of the webview as soon as we have closed the webview container
            mUnfurledWebView = null;

            // The bound item must be non-null here. This holds because a container exists only
            // after unfurl, which needs an item.
            zeetagItem.setUnfurled(false);
            if (mUnfurlListener != null) mUnfurlListener.onFurlComplete(this, false);
        }
        return true;
    }

    protected String appendZeetagId(String url) {
        // Reads the bound item's id, so zeetagItem must be set. Utils.appendUrlParams adds the
        // parameter to the URL.
        String idParam = "zeetag-id="+zeetagItem.getId();
        return Utils.appendUrlParams(url, idParam);
    }

}
