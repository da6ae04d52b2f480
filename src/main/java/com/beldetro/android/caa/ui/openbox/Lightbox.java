package com.beldetro.android.caa.ui.openbox;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.openbox.Openbox;
import com.beldetro.android.caa.showtime.ShowtimeManager;
import com.beldetro.android.caa.ui.shared.popup.FullScreenPopup;
import com.beldetro.android.caa.utils.Logger;
import com.beldetro.android.caa.zeetags.ZeetagLightbox;

import epg.EpgProgramme;

/**
 * An implementation of a {@link FullScreenPopup} that shows an associated {@link ZeeWebView} as
 * it's main content.
 */
public class Lightbox extends FullScreenPopup implements ShowtimeManager.OpenboxCallback  {

    private static final String TAG = Lightbox.class.getSimpleName();

    private ZeeWebView mWebView;

    /**
     * Create a new {@link Lightbox} instance from a {@link ZeetagLightbox object}.
     * @param context The Application's environment.
     * @param zeetagLightbox The zeetag object holding information about the contents of the
     *      {@link Lightbox}
     * @param programme The programme that is currently on screen.
     */
    public Lightbox(Context context, ZeetagLightbox zeetagLightbox, EpgProgramme programme) {
        // Delegates to the full constructor; the title can only be set after that call returns.
        this(context,
             zeetagLightbox.getUrl(),
             programme,
             zeetagLightbox.getContentWidth(),
             zeetagLightbox.getContentHeight(),
             zeetagLightbox.getOpenboxType());

        setTitle(zeetagLightbox.getTitle());
    }

    /**
     * Create a new {@link Lightbox} instance.
     * @param context The Application's environment.
     * @param url The url which will be shown in the lightbox.
     * @param programme The programme that is currently on screen.
     * @param contentWidth The width of the content in PX.
     * @param contentHeight The height of the content in PX.
     * @param openboxType The type of web view to create for the content.
     */
    public Lightbox(final Context context,
                     final String url,
                     final EpgProgramme programme,
                     final String contentWidth,
                     final String contentHeight,
                     Openbox.OpenboxType openboxType) {
        super(context);

        final int widthPx;
        final int heightPx;

        // The view is created and starts loading before the size is parsed, so bad sizes still
        // show the content at default layout params.
        mWebView = Openbox.createWebView(context, openboxType);
        mWebView.setScaledZoom();

        mWebView.setOpenboxCallBack(Lightbox.this);

        mWebView.loadUrl(url, programme);
        setContent(mWebView);

        // Both dimensions must parse; if either fails, no size is applied.
        try {
            widthPx = Integer.parseInt(contentWidth);
            heightPx = Integer.parseInt(contentHeight);

            // The initial scale is treated as a percentage; e.g. 300 x 250 at scale 150 gives 450
            // x 375.
            float ratio = (float) (mWebView.getInitialScale() / 100.0);
            setSize((int) (widthPx * ratio), (int) (heightPx * ratio));

        } catch (NumberFormatException ex) {
            Logger.w(TAG, "Bad Lightbox specification width x height: "
                    + contentWidth + " x " + contentHeight);
        }
    }

    /**
     *
     * @param width The width of the lightbox in PX
     * @param height The height of the lightbox in PX
     */
    private void setSize(int width, int height) {
        mWebView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
    }

    @Override
    public void show() {
        // make sure the window and it's content size hugs the web view
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Attributes are copied before super.show() and applied after it, so anything show() set
        // is overwritten by the copy with WRAP_CONTENT sizes.
        params.copyFrom(getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        super.show();

        getWindow().setAttributes(params);
        View v = findViewById(R.id.modalpopup_fullscreen_content);
        v.setLayoutParams(new LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                                LinearLayout.LayoutParams.WRAP_CONTENT));
        // The page is told it is visible only after the window and content sizes are set.
        mWebView.tellOpenboxNowVisible(true);
    }

    /* (non-Javadoc)
     * @see com.beldetro.android.caa.showtime.ShowtimeManager.OpenboxCallback
     *          #showHide(boolean, int, int, int)
     */
    @Override
    public void showHide(boolean visible, int width, int height, int lightboxXOffsetRatio) {
        // A -1 in either dimension keeps the current size.
        if (width != -1 && height != -1) {
            setSize(width, height);
        }

        if (visible) {
            show();
        } else {
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        // The page is told it is hidden before the dialog goes away.
        mWebView.tellOpenboxNowVisible(false);
        super.dismiss();
    }

    @Override
    public void onStop() {
        // The web view is destroyed here, so this Lightbox must not be shown again after it stops.
        mWebView.onPauseHidden();
        mWebView.destroy();
    }
}
