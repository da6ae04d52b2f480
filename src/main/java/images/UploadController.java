/*
 * Lets an Activity pick or receive an image and upload it to the service URL for its image type,
 * reporting progress and the parsed response. The picker button opens a chooser with a temporary
 * file. The host then forwards onActivityResult, or passes a share intent to
 * onReceivedSharedImage, and both hand the resolved file to onImageFileFound. That file is kept
 * and the controller registers on the Otto bus. The upload starts, and the controller unregisters,
 * only when a CONNECTED user-status event arrives. Success goes to the completion listener and
 * failures show a toast.
 */
package images;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.tvrooms.models.UserGeneratedContentPreviewJsonRequest;
import com.beldetro.android.caa.ui.shared.AnimationUtils;
import com.beldetro.android.caa.user.CurrentUserManager;
import com.beldetro.android.caa.user.UserStatusChangedEvent;
import com.beldetro.android.caa.utils.Logger;
import com.beldetro.android.caa.utils.comms.ImageUploader;
import com.beldetro.android.caa.utils.comms.JsonRequest;

import java.io.File;
import java.lang.reflect.Type;

/**
 * T is the parsed upload response type, built from the Type passed to the constructor.
 */
public class UploadController<T> implements ImageUploader.OnProgressCallback {

    public interface OnCameraButtonClickListener {
        public void onCameraButtonClicked();
    }

    /**
     * Receives both the parsed response and the raw JSON body from the server.
     */
    public interface OnUploadCompleteListener<T> {
        public void onUploadComplete(T response, String rawJson);
    }

    public enum ImageType {
        /**
         * Each constant supplies the last path segment of the upload service URL.
         */
        PROFILE_IMAGE("profile-image"), TV_ROOM_IMAGE("tvroom-image"), UGC("ugc");

        private final String mFinalUrlSegment;

        private ImageType(String finalUrlSegment) {
            this.mFinalUrlSegment = finalUrlSegment;
        }

        public String getFinalUrlSegment() {
            return mFinalUrlSegment;
        }
    }

    private static final String TAG = UploadController.class.getSimpleName();
    /**
     * Code used when launching the chooser. Hosts that run several controllers should pass
     * distinct codes, because onActivityResult ignores any result with a different code.
     */
    private static final int DEFAULT_REQUEST_CODE = 700;

    private final Activity mActivity;
    private final ImageType mImageType;
    private final Type mResponseType;
    private final Bus mBus;
    private final int mRequestCode;
    /**
     * Temp file given to the chooser. It must survive until onActivityResult so getChosenFile can
     * find the picked image, so it is static: a host recreated while the camera runs builds a new
     * controller, which still finds it.
     */
    private static File mTmpImagePath;
    private ProgressBar mUploadProgressBar;
    private OnCameraButtonClickListener mOnCameraButtonClickListener;
    private OnUploadCompleteListener<T> mOnUploadCompleteListener;
    private View mImagePickerBtn;
    /**
     * Chosen file waiting for the user to be connected. It is cleared just before the upload
     * starts.
     */
    private File mImageFileToUpload;

    public UploadController(Activity activity, ImageType imageType, Type responseType, Bus bus) {
        this(activity, imageType, responseType, bus, DEFAULT_REQUEST_CODE);
    }

    public UploadController(Activity activity, ImageType imageType, Type responseType, Bus bus, int requestCode) {
        mActivity = activity;
        mImageType = imageType;
        mResponseType = responseType;
        mBus = bus;
        mRequestCode = requestCode;
    }

    /**
     * Must be called before any upload, because startImageUpload disables mImagePickerBtn without
     * a null check.
     */
    public void initViews(View imagePickerBtn, ProgressBar uploadProgressBar) {
        mImagePickerBtn = imagePickerBtn;
        mUploadProgressBar = uploadProgressBar;
        imagePickerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnCameraButtonClickListener != null)
                    mOnCameraButtonClickListener.onCameraButtonClicked();
                // Every click gets a fresh temp path, which onActivityResult later uses to find
                // the picked image.
                mTmpImagePath = ImageUploader.getTmpImagePath();
                Intent chooserIntent = ImageUploader.createImageActivityChooser(mActivity, mTmpImagePath);
                BeldetroApplication.startExternalActivityForResult(mActivity, chooserIntent, mRequestCode);
            }
        });
    }

    public void setOnCameraButtonClickListener(OnCameraButtonClickListener listener) {
        this.mOnCameraButtonClickListener = listener;
    }

    public void setOnUploadCompleteListener(OnUploadCompleteListener<T> onUploadCompleteListener) {
        mOnUploadCompleteListener = onUploadCompleteListener;
    }

    /**
     * The host Activity must forward its onActivityResult here. Results with other request codes
     * are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(TAG, "onActivityResult(" + requestCode + ", " + resultCode + ", " + "...)");
        if (requestCode != mRequestCode)
            return;

        if (resultCode == Activity.RESULT_OK) {
            // A RESULT_OK result with no file found leads to the error toast in onImageFileFound.
            File imageFile = ImageUploader.getChosenFile(mActivity, data, mTmpImagePath);
            onImageFileFound(imageFile);
        }
        // We'll reset the tmp file to null in any case so next time we have a fresh start
        mTmpImagePath = null;
    }

    /**
     * Entry point for share intents: the image URI is read from EXTRA_STREAM and copied to a new
     * temp path, with no chooser involved.
     */
    public void onReceivedSharedImage(Intent intent) {
        mTmpImagePath = ImageUploader.getTmpImagePath();
        Uri mediaUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        File imageFile = ImageUploader.getChosenFile(mActivity, mediaUri, mTmpImagePath);
        onImageFileFound(imageFile);
    }

    private void onImageFileFound(File imageFile) {
        // Got a file correctly?
        if (imageFile != null) {
            // We want to upload after the user has connected
            mImageFileToUpload = imageFile;
            // The upload is deferred to onUserStatusChangedEvent. Choosing another image before
            // then replaces the pending file.
            mBus.register(this);

        } else {
            Toast.makeText(mActivity, R.string.ugc_cant_get_image_from_app, Toast.LENGTH_LONG).show();
        }
    }

    @Subscribe
    public void onUserStatusChangedEvent(UserStatusChangedEvent userStatusChangedEvent) {
        Logger.d(TAG, "onUserStatusChangedEvent()");
        CurrentUserManager.UserStatus newStatus = userStatusChangedEvent.getUserStatus();
        // Other statuses leave the controller registered, so it keeps waiting for a later
        // CONNECTED event.
        if (newStatus == CurrentUserManager.UserStatus.CONNECTED) {
            if (mImageFileToUpload != null) {
                Logger.d(TAG, "onUserStatusChanged() - we are connected and with a file to upload");
                File imageToUpload = mImageFileToUpload;
                // The field is cleared before the upload starts, so a later CONNECTED event cannot
                // upload the same file again.
                mImageFileToUpload = null;
                startImageUpload(imageToUpload);
            }
            // Unregisters even when no file is pending, so each registration serves a single
            // connection.
            mBus.unregister(this);
        }
    }

    @Override
    public void onProgress(int percentageLoaded) {
        if (mUploadProgressBar != null) {
            mUploadProgressBar.setProgress(percentageLoaded);
        }
    }

    private void startImageUpload(File imageFile) {
        Logger.d(TAG, "startImageUpload(" + imageFile + ")");
        if (mUploadProgressBar != null) {
            mUploadProgressBar.setProgress(0);
            AnimationUtils.animateFadeInOrOut(mUploadProgressBar, true);
        }
        // The button stays disabled until one of the three callbacks below re-enables it, which
        // blocks a second upload while this one runs.
        mImagePickerBtn.setEnabled(false);
        String url = BeldetroApplication.get(ServiceUrls.class).getUploadServiceUrl(mImageType.getFinalUrlSegment());
        // A new request is made for every upload. It is kept final so onSuccess can read the raw
        // JSON from it.
        final UserGeneratedContentPreviewJsonRequest<T> imageUploader = new UserGeneratedContentPreviewJsonRequest<T>();
        imageUploader.setOnProgressCallback(this);
        imageUploader.postFileAsync(url, imageFile, mResponseType, new JsonRequest.RequestCompleteCallback<T>() {

            @Override
            public void onSuccess(int httpCode, T response) {
                Logger.d(TAG, "ImageUpload -- onSuccess");
                // stop the progressBar
                AnimationUtils.animateFadeInOrOut(mUploadProgressBar, false);
                mImagePickerBtn.setEnabled(true);
                if (mOnUploadCompleteListener != null) {
                    mOnUploadCompleteListener.onUploadComplete(response, imageUploader.getRawJson());
                }
            }

            @Override
            public void onNoInternetConnectionError() {
                Logger.d(TAG, "Image upload failed - no internet");
                AnimationUtils.animateFadeInOrOut(mUploadProgressBar, false);
                mImagePickerBtn.setEnabled(true);
                Toast.makeText(mActivity, R.string.ugc_image_upload_failed, Toast.LENGTH_LONG).show();

            }

            @Override
            public void onError(int httpCode, String errorReason) {
                Logger.d(TAG, "Image upload failed  - " + httpCode + ": " + errorReason);

                int errorStringResId;
                // 413 is the HTTP "payload too large" status, and -2 maps to the not-an-image
                // message. Every other code shows the generic failure text.
                switch (httpCode) {
                case 413:
                    errorStringResId = R.string.ugc_image_upload_too_large;
                    break;
                case -2:
                    errorStringResId = R.string.ugc_image_upload_not_image;
                    break;
                default:
                    errorStringResId = R.string.ugc_image_upload_failed;
                }

                Toast.makeText(mActivity, errorStringResId, Toast.LENGTH_LONG).show();
                AnimationUtils.animateFadeInOrOut(mUploadProgressBar, false);
                mImagePickerBtn.setEnabled(true);
            }
        });
    }

}
