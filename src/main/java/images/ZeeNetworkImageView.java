package images;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.utils.Logger;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;

import misc.Utils;

/**
 * ZeeNetworkImageView is a basic extension of {@link android.widget.ImageView}
 * that download bitmap results from the network if necessary.
 */
public class ZeeNetworkImageView extends ImageView {

    private static final String TAG = ZeeNetworkImageView.class.getSimpleName();

    /** The id of the default image */
    private int mDefaultImageId;
    /** The id of the error image */
    private int mErrorImageId;
    /** Id of the current resource */
    private int mResourceId;

    /**
     * Null means no image. Otherwise it may hold a template that waits for the view's size.
     */
    private ImageUrl mUrl;

    /**
     * The request currently bound to this view. Its URL is compared against the new one to avoid
     * reloading the same image.
     */
    private ZeeImageLoader.ImageContainer mImageContainer;

    /** Local cache for urls/bitmaps */
    private RequestQueue mDiskCache;
    private ZeeImageLoader mImageLoader;

    private View mProgressView;

    // the target aspect ratio (the image will be measured accordingly)
    private float mAspectRatio;

    /**
     * Length of the fade for bitmaps not delivered immediately.
     */
    private static final int FADE_IN_TIME_MS = 250;

    public ZeeNetworkImageView(Context context) {
        this(context, null);
    }

    public ZeeNetworkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZeeNetworkImageView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        setAttributes(attrs);

        // mImageLoader stays null in the layout editor.
        if (!isInEditMode()) {
            mImageLoader = ZeeImageLoader.getInstance();
        }
    }

    public void setAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ZeeNetworkImageView);

            mAspectRatio = a.getFloat(R.styleable.ZeeNetworkImageView_aspectRatio, 0);

            mDefaultImageId = a.getResourceId(R.styleable.ZeeNetworkImageView_defaultImage, 0);
            mErrorImageId = a.getResourceId(R.styleable.ZeeNetworkImageView_errorImage, 0);

            // Only assigned when attributes are present.
            mDiskCache = BeldetroApplication.get(VolleyRequestQueue.class);

            int borderResource = a.getResourceId(R.styleable.ZeeNetworkImageView_border, 0);

            if (borderResource > 0) {
                setBorder(borderResource);
            }

            // The TypedArray has to be recycled after reading.
            a.recycle();
        }
    }

    /**
     * Sets the default image resource ID to be used for this view until the attempt to load it
     * completes.
     */
    public void setDefaultImageResId(int defaultImage) {
        mDefaultImageId = defaultImage;
    }

    /**
     * Sets the error image resource ID to be used for this view in the event that the image
     * requested fails to load.
     */
    public void setErrorImageResId(int errorImage) {
        mErrorImageId = errorImage;
    }

    /**
     * Sets the image URL and a progress view that is shown until the image is displayed.
     */
    public void setImageUrl(String urlSpec, View progressView) {
        // progressView must not be null. It is hidden once a bitmap is set, the load fails, or the
        // same image is found already loaded.
        progressView.setVisibility(View.VISIBLE);
        mProgressView = progressView;
        setImageUrl(urlSpec);
    }

    public void setBorder(int resId) {
        setBorder(resId, true);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setBorder(int resId, boolean usePadding) {
        if (resId > 0) {
            // usePadding chooses which dimension is used as the border inset on all four sides.
            int paddingConstant = usePadding ? R.dimen.imageborderpadding : R.dimen.imageborderwidth;
            int borderWidth = this.getResources().getDimensionPixelOffset(paddingConstant);
            this.setPadding(borderWidth, borderWidth, borderWidth, borderWidth);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // setCropToPadding only exists from Jelly Bean on.
                this.setCropToPadding(true);
            }
        } else {
            this.setPadding(0, 0, 0, 0);
        }
        // A resId of 0 removes the background, and the else branch removes the padding.
        this.setBackgroundResource(resId);
    }

    public void setAspectRatio(float aspectRatio) {
        // Zero or negative values are ignored. Once a ratio is set, this method cannot switch it
        // back off.
        if (mAspectRatio != aspectRatio && aspectRatio > 0) {
            mAspectRatio = aspectRatio;
            requestLayout();
        }
    }

    /**
     * Sets the URL of the image that should be loaded into this view. Note that calling this will
     * immediately either set the cached image (if available) or the default image specified by
     * {@link ZeeNetworkImageView#setDefaultImageResId(int)} on the view.
     *
     * NOTE: If applicable, {@link ZeeNetworkImageView#setDefaultImageResId(int)} and
     * {@link ZeeNetworkImageView#setErrorImageResId(int)} should be called prior to calling this function.
     *
     * @param url The URL that should be loaded into this ImageView.
     */
    public void setImageUrl(String url) {
        // An incorrect URL returns early, so the previous URL and image stay in place.
        if (!Utils.isUrlCorrect(url)) {
            Logger.w(TAG, String.format("Image url is not correct: %s", url));
            return;
        }

        if (TextUtils.isEmpty(url)) {
            mUrl = null;

        } else {
            mUrl = new ImageUrl(url);
        }

        // False because this call is outside layout, so an immediate cache hit is set directly.
        loadImageIfNecessary(false);
    }

    public float getAspectRatio() {
        return mAspectRatio;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (mAspectRatio != 0) {
            int measuredWidth = getMeasuredWidth();
            // Height follows width, e.g. a width of 300 with a ratio of 1.5 measures 200 high.
            int calcHeight = (int) (measuredWidth / mAspectRatio);
            setMeasuredDimension(measuredWidth, calcHeight);
        }

    }

    /**
     * Protected setImageBitmap used by the loader
     *
     * @param bm
     *            The bitmap to put in the view
     * @param isImmediate
     *            Whether it came from the disk cache
     */
    protected void setImageBitmap(Bitmap bm, boolean isImmediate) {
        // Immediate bitmaps are set without a fade. Others cross-fade in over FADE_IN_TIME_MS.
        if (isImmediate) {
            setImageBitmap(bm);

        } else {
            TransitionDrawable td = new TransitionDrawable(new Drawable[] {
                    new ColorDrawable(Color.TRANSPARENT), new BitmapDrawable(getContext().getResources(), bm) });

            td.setCrossFadeEnabled(true);
            setImageDrawable(td);
            td.startTransition(FADE_IN_TIME_MS);
        }
        mResourceId = 0;

        if (mProgressView != null) {
            mProgressView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Layout gives the view its size, which template URLs need. Passing true defers immediate
        // responses.
        loadImageIfNecessary(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mImageContainer != null) {
            // If the view was bound to an image request, cancel it and clear
            // out the image from the view.
            mImageContainer.cancelRequest();
            // The container is cleared so that after reattaching, the next layout loads the image
            // again.
            setImageBitmap(null);
            // also clear out the container so we can reload the image if
            // necessary.
            mImageContainer = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    /**
     * Load the image for the view if it is visible.
     */
    private void loadImageIfNecessary(final boolean isInLayoutPass) {

        int width = getWidth();
        int height = getHeight();

        // if the view's bounds aren't known yet, hold off on loading the image.
        boolean isFullyWrapContent = false;
        boolean isStandardWrapContent = false;
        if (getLayoutParams() != null) {
            isStandardWrapContent = getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT;
            isFullyWrapContent = isStandardWrapContent && getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        // With no size yet, loading waits, unless both dimensions are wrap_content.
        if (width == 0 && height == 0 && !isFullyWrapContent) {
            return;
        }

        // No URL, or a template that still has no size to resolve with: drop any request and show
        // the default.
        if (mUrl == null
                || (mUrl != null
                        && !mUrl.isResolved() && width == 0 && height == 0)) {
            if (mImageContainer != null) {
                mImageContainer.cancelRequest();
                mImageContainer = null;
            }
            setDefaultImageOrNull();
            return;
        }

        // A template is resolved only once. Later size changes keep the first resolved URL.
        if (!mUrl.isResolved()) {
            if (!mUrl.isTemplate()) {
                // url can't be resolved nor retrieved
                setDefaultImageOrNull();
                return;
            }

            // Resolve url template
            int desiredWidth = width - (getPaddingLeft() + getPaddingRight());
            int desiredHeight = height - (getPaddingTop() + getPaddingBottom());
            mUrl.resolveTemplateUrl(desiredWidth, desiredHeight);
        }

        // if there is a pending request and it's the same uri
        if (mImageContainer != null && mImageContainer.getRequestUrl() != null) {
            // Same URL: keep the existing request. If its bitmap is already present, only the
            // progress view needs hiding.
            if (mImageContainer.getRequestUrl().equals(mUrl.urlResolved)) {
                if (mImageContainer.getBitmap() != null) {
                    requiredImageAlreadySet();
                }
                return;
            }

            // Cancel it and use the new uri as target
            mImageContainer.cancelRequest();
            setDefaultImageOrNull();
        }

        // Try and load the image shown on this view
        ZeeImageLoader.ImageContainer newContainer = mImageLoader.get(mUrl.urlResolved,
                new ZeeImageLoader.ZeeImageListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (mErrorImageId != 0) {
                            setImageResource(mErrorImageId);
                        }
                        if (mProgressView != null) {
                            mProgressView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onCacheMiss() {
                        // Show the default while the image is fetched.
                        ZeeNetworkImageView.this.setDefaultImageOrNull();
                    }

                    @Override
                    public void onResponse(final ZeeImageLoader.ImageContainer response, boolean isImmediate) {
                        // If this was an immediate response that was delivered
                        // inside of a layout
                        // pass do not set the image immediately as it will
                        // trigger a requestLayout
                        // inside of a layout. Instead, defer setting the image
                        // by posting back to
                        // the main thread.
                        if (isImmediate && isInLayoutPass) {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    // Re-entering with isImmediate false makes this bitmap fade
                                    // in.
                                    onResponse(response, false);
                                }
                            });
                            return;
                        }

                        if (response.getBitmap() != null) {
                            setImageBitmap(response.getBitmap(), isImmediate);

                        } else if (mDefaultImageId != 0) {
                            setImageResource(mDefaultImageId);
                        }
                    }
                });
        mImageContainer = newContainer;
    }

    /**
     * With no default image, a resource image set earlier is kept rather than cleared to null.
     */
    private void setDefaultImageOrNull() {
        if (mDefaultImageId != 0) {
            setImageResource(mDefaultImageId);
        } else if (mResourceId == 0) {
            setImageBitmap(null);
        }
    }

    private void requiredImageAlreadySet() {
        if (mProgressView != null) {
            mProgressView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // Every resource is remembered, including the default and error images, so
        // setDefaultImageOrNull keeps it.
        mResourceId = resId;
    }

    /**
     * Exactly one field is set at construction. A template gains its resolved URL later in
     * resolveTemplateUrl.
     */
    private static class ImageUrl {
        // template used to resolve url. Can be null
        private String urlTemplate;
        // possibly resolved url. Can be null
        private String urlResolved;

        ImageUrl(String url) {
            if (isImageUrlTemplate(url)) {
                urlTemplate = url;

            } else {
                urlResolved = url;
            }
        }

        boolean isTemplate() {
            return urlTemplate != null;
        }

        boolean isResolved() {
            return urlResolved != null;
        }

        void resolveTemplateUrl(int imageWidth, int imageHeight) {
            // E.g. "i?w={width}&h={height}" with 100, 80 gives "i?w=100&h=80".
            urlResolved = urlTemplate.replace("{width}", Integer.toString(imageWidth))
                    .replace("{height}", Integer.toString(imageHeight));
        }

        private static boolean isImageUrlTemplate(String url) {
            // Any '{' counts as a template, even one without these placeholders.
            return !TextUtils.isEmpty(url) && (url.indexOf('{') > -1);
        }
    }
}
