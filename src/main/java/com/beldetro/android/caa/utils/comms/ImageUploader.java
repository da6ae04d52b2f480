package com.beldetro.android.caa.utils.comms;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.google.gson.Gson;
import com.beldetro.android.caa.utils.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.ByteArrayEntity;

/**
 * Uploads one image file as the raw POST body, downscaling it first when either side exceeds
 * mMaxDimension. Static helpers let the user pick or capture an image and resolve the result to a
 * File.
 */
public class ImageUploader<T> extends JsonRequest<T> {

    private static final String TAG = ImageUploader.class.getSimpleName();
    
    /**
     * Used only when the image is re-encoded after scaling. Files within the size limit are sent
     * as they are.
     */
    public static final int JPEG_QUALITY = 80;
    private static final int BUFFER_SIZE = 2048; // 2kb
    public static final int DEFAULT_MAX_DIMENSION = 2048;
    
    /**
     * Each post replaces this file, and createRequest reads it later, so posts on one instance
     * must not overlap.
     */
    private File mFile;
    private OnProgressCallback mOnProgressCallback;
    private int mMaxDimension = DEFAULT_MAX_DIMENSION;

    public ImageUploader() {
        super();
    }

    public ImageUploader(int connectTimeout, int requestTimeout) {
        super(connectTimeout, requestTimeout);
    }

    public void setMaxDimension(int maxDimension) {
        mMaxDimension = maxDimension;
    }

    public void setOnProgressCallback(OnProgressCallback callback) {
        mOnProgressCallback = callback;
    }

    public ResponseData<T> postFile(String url, File file, Type returnType) {
        mFile = file;
        return super.post(url, returnType);
    }

    public void postFileAsync(String url, File file, Type returnType, RequestCompleteCallback<T> completeCallback) {
        // Stops any running task before mFile is replaced.
        cancel();
        mFile = file;

        // A plain RequestTask never receives progress, so OnProgressCallback does not fire for
        // this overload.
        currentTask = new RequestTask(HttpMethod.POST, url, null, returnType, null, completeCallback);
        currentTask.execute();
    }

    public void postFileAsync(String url, File file, Type returnType, 
                              RequestPostFetchCallback<T> postFetchCallback, RequestCompleteCallback<T> completeCallback) {
        cancel();
        mFile = file;
        // ImageUploadTask is the only task type that OnProgressCallback is reported through.
        currentTask = new ImageUploadTask(HttpMethod.POST, url, null, returnType, postFetchCallback, completeCallback);
        currentTask.execute();
    }
    @Override
    protected String getContentType() {
        return "image/jpeg";
    }

    /* (non-Javadoc)
     * @see com.beldetro.android.caa.utils.comms.JsonRequest#createRequest(com.beldetro.android.caa.utils.comms.JsonRequest.HttpMethod, java.lang.String, java.util.List, java.lang.String, java.lang.Object, com.google.gson.Gson)
     */
    @Override
    protected HttpUriRequest createRequest(HttpMethod method, String url,
            List<Header> additionalRequestHeaders, String requestData, Object requestDataObj, Gson gson) {
        HttpUriRequest result;
        // For non-POST methods, or when no file is set, the parent's JSON request is used.
        if (method != HttpMethod.POST || mFile == null) {
            result = super.createRequest(method, url, additionalRequestHeaders, requestData, requestDataObj, gson);
        } else {
            HttpPost p = new HttpPost(url);
            result = p;

            byte[] fileData = null;
            try {
                fileData = getScaledImageBytes();
            } catch (IOException e) {
                Logger.e(TAG, "createRequest() couldn't get the file data", e);
            }

            // When the image can't be read or scaled, no request is built and null is returned.
            if (fileData == null) {
                result = null;
            } else {
                HttpEntity entity = new ByteArrayEntity(fileData);
                // Wrapped so that bytes written to the connection are reported as progress, with
                // fileData.length taken as 100%.
                p.setEntity(new EntityWithProgress(entity, fileData.length));
            }
        }
        return result;
    }
    
    /**
     * Gets the bytes of mFile. If it is larger than {@link #mMaxDimension} it is scaled down and
     * compressed with {@link #JPEG_QUALITY}.
     * @return the bytes, or null if the file isn't a decodable image or can't be scaled
     * @throws IOException
     */
    private byte[] getScaledImageBytes() throws IOException {
        byte[] result;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size and MIME type, without allocating pixels. A null
        // outMimeType means the file could not be decoded as an image.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mFile.getAbsolutePath(), options);
        if (options.outMimeType == null) {
            result = null;
        } else {
            // Keeps the aspect ratio and clamps the longer side to mMaxDimension, e.g. 4000x3000
            // at 2048 gives f = 0.512, so 2048x1536. A square image takes the else branch.
            if (options.outWidth > mMaxDimension || options.outHeight > mMaxDimension) {
                int width, height;
                if (options.outWidth > options.outHeight) {
                    width = mMaxDimension;
                    float f = (float)width / (float)options.outWidth;
                    height = (int)(options.outHeight * f);
                } else {
                    height = mMaxDimension;
                    float f = (float)height / (float)options.outHeight;
                    width = (int)(options.outWidth * f);
                }
                // The second pass decodes the full pixels. inScaled is false so density scaling
                // does not change the size before createScaledBitmap.
                options.inJustDecodeBounds = false;
                options.inScaled = false;
                Logger.d(TAG, "getScaledImageBytes() scaling from " + options.outWidth + "x" + options.outHeight + " to " + width + "x" + height);
                Bitmap scaledBitmap = null;
                Bitmap b = null;
                try {
                    b = BitmapFactory.decodeFile(mFile.getAbsolutePath(), options);
                    scaledBitmap = Bitmap.createScaledBitmap(b, width, height, false);
                    // The full-size bitmap is freed as soon as the scaled copy exists.
                    b.recycle();
                    b = null;
                } catch (Throwable ex) {
                    // this could be OutOfMemory - try again with a different sample size
                    Logger.w(TAG, "Ran out of memory trying to scale image", ex);
                    if (b != null && !b.isRecycled()) {
                        b.recycle();
                        b = null;
                    }
                    // The fallback decodes at a reduced sample size instead of scaling, e.g. 4000
                    // wide at 2048 gives ceil(1.95) = 2. The resulting bitmap is sent without
                    // resizing to the exact width and height.
                    if (options.outWidth > options.outHeight) {
                        options.inSampleSize = (int)Math.ceil((float)options.outWidth / (float)mMaxDimension);
                    } else {
                        options.inSampleSize = (int)Math.ceil((float)options.outHeight / (float)mMaxDimension);
                    }
                    Logger.w(TAG, "Scaling again at sample ratio " + options.inSampleSize);
                    try {
                        b = BitmapFactory.decodeFile(mFile.getAbsolutePath(), options);
                        scaledBitmap = b;
                        b = null;
                    } catch (Throwable ex2) {
                        Logger.w(TAG, "Failed to scale image AGAIN", ex2);
                        scaledBitmap = null;
                    }
                }
                // Null here means both decode attempts failed.
                if (scaledBitmap == null) {
                    // unable to scale it :-(
                    result = null;
                } else {
                    ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                    scaledBitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, outStream);
                    scaledBitmap.recycle();
                    scaledBitmap = null;
                    result = outStream.toByteArray(); 
                }
            } else {
                // Within the limit, the original bytes are sent unchanged, without re-encoding.
                byte[] buffer = new byte[1024];
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                FileInputStream fis = new FileInputStream(mFile);
                int bytesRead;  
                while ((bytesRead = fis.read(buffer)) != -1) {
                    outStream.write(buffer, 0, bytesRead);
                }
                fis.close();
                result = outStream.toByteArray();
            }
        }
        return result;
    }
 
    /**
     * Creates an intent to ask the user to choose an image from any app that can handle images (e.g. gallery)
     * @param activity - the current activity through which to do the stuff.
     * @param tmpImagePath - gives file to use to assign out file. If null, nothing is assigned
     * @return the intent
     */
    public static Intent createImageActivityChooser(Activity activity, File tmpImagePath) {
        Intent picIntent = new Intent(Intent.ACTION_GET_CONTENT);
        picIntent.setType("image/*");
        picIntent.putExtra(Intent.EXTRA_LOCAL_ONLY,true);
        // this handles the case where the user wants to pick from gallery
        picIntent.addCategory(Intent.CATEGORY_OPENABLE);
        
        // Now make the chooser intent:
        Intent chooserIntent = Intent.createChooser(picIntent, "Get picture");
        if (tmpImagePath != null) {
            // The picker and the camera share this Uri, so getChosenFile can detect a camera
            // result through tmpImagePath.exists().
            Uri outputUri = Uri.fromFile(tmpImagePath);
            picIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            
            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);

            List<ResolveInfo> cameraApps = activity.getPackageManager().queryIntentActivities(captureIntent, 0);
            // When no camera app is found, the array is empty and only the pickers are shown.
            Intent[] allIntents = new Intent[cameraApps.size()];
            for (int i = 0; i < cameraApps.size(); ++i) {
                ResolveInfo info = cameraApps.get(i);
                Intent newIntent = new Intent(captureIntent);
                newIntent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                allIntents[i] = newIntent;
            }
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, allIntents);
        }
        return chooserIntent;
    }
    
    /**
     * Gets the temporary image upload file, deleting any existing one. Typically this is used as the
     * camera's output file.
     * @return the temporary file
     */
    public static File getTmpImagePath() {
        // There is one fixed file in the external storage root, so only one pending image exists
        // at a time.
        File externalDir = Environment.getExternalStorageDirectory();
        File result = new File(externalDir, "beldetro_upload_image.jpg");
        // Deleted so that a later exists() check means the camera has just written it.
        result.delete();
        return result;
    }
    
    /**
     * after calling startActivityForResult(intent, RESULT_CODE_TAKE_PICTURE), you get a result which
     * you can use this to get the file. this method uses the tmp image file if it exists, otherwise
     * it looks at the data uri of the intent
     * @param context the activity's context, required to get the doco
     * @param data the data returned in {@link onActivityResult(int, int, Intent)}
     * @param tmpImagePath - this is a hint as to where to find the file. 
     * @return a file if a file is found, else null if there's an error. 
     */
    public static File getChosenFile(Context context, Intent data, File tmpImagePath) {
        File chosenFile = null;
        // An existing tmp file takes precedence over the Uri returned in the intent.
        if (tmpImagePath != null && tmpImagePath.exists()) {
            Logger.d(TAG, "getChosenFile()#1 - an image was written to the tmp file");
            chosenFile = tmpImagePath;
        } else if (data != null && data.getData() != null) {
            chosenFile = getChosenFile(context, data.getData(), tmpImagePath);
        }
        return chosenFile; 
    }
    /**
     * after calling startActivityForResult(intent, RESULT_CODE_TAKE_PICTURE), you get a result which
     * you can use this to get the file from the returned uri
     * @param context the activity's context, required to get the doco
     * @param data the uri of the intent returned in {@link onActivityResult(int, int, Intent)}
     * @param tmpImagePath - this is a hint as to where to write the results if needed. If null, a new path is used.
     * @return a file if a file is found, else null if there's an error. 
     */
    public static File getChosenFile(Context context, Uri data, File tmpImagePath) {
        Logger.d(TAG, "getChosenFile()#2 - Uri: " + data);
        // Copying through a file descriptor first covers content Uris that have no file path. The
        // path lookup is the fallback.
        File chosenFile = getImageFromParcel(context, data, tmpImagePath);
        if (chosenFile != null) {
            Logger.d(TAG, "getChosenFile()#2 - got stream from file descriptor");
        } else {
            // try getting the path from the content resolver
            chosenFile = getImageFromContentResolver(context, data);
        }
        return chosenFile; 
    }
    
    /**
     * gets the image from the parcel file descriptor (AKA the content provider)
     */
    private static File getImageFromParcel(Context context, Uri selectedImage, File tmpImagePath) {
        File result = null;
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            // Any failure to open the descriptor is logged and leaves null, which triggers the
            // path fallback.
            parcelFileDescriptor = context.getContentResolver().openFileDescriptor(selectedImage, "r");
        } catch (Exception e) {
            Logger.e(TAG, "getChosenFile() - failed to get file descriptor", e);
        }
        if (parcelFileDescriptor != null) {
            BufferedInputStream is = null;
            BufferedOutputStream os = null;
            try {
                // ok, we have the content provider's file - copy it over to our app.
                FileDescriptor fd = parcelFileDescriptor.getFileDescriptor();
                byte[] imageBuffer = new byte[BUFFER_SIZE];
                is = new BufferedInputStream(new FileInputStream(fd));
                // Without a caller-supplied file, the shared tmp path is used, which also deletes
                // any previous file there.
                if (tmpImagePath == null) {
                    tmpImagePath = getTmpImagePath();
                }
                tmpImagePath.createNewFile();
                os = new BufferedOutputStream(new FileOutputStream(tmpImagePath));
                while (true) {
                    int amountRead = is.read(imageBuffer, 0, imageBuffer.length);
                    if (amountRead == -1) {
                        break;
                    }
                    os.write(imageBuffer, 0, amountRead);
                }
                os.flush();
                // Set only after the whole copy is flushed, so an IOException returns null even if
                // part of the file was written.
                result = tmpImagePath;
            } catch (IOException e) {
                Logger.e(TAG, "getChosenFile()", e);
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        Logger.e(TAG, "getChosenFile() closing OS", e);
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        Logger.e(TAG, "getChosenFile() closing IS", e);
                    }
                }
                try {
                    parcelFileDescriptor.close();
                } catch (IOException e) {
                    Logger.e(TAG, "getChosenFile() closing file descriptor", e);
                }
            }
        }
        return result;
    }
    
    /**
     * gets the file from a file:// uri or from the file path column of the content resolver
     */
    private static File getImageFromContentResolver(Context context, Uri selectedImage) {
        String filePath = null;
        if (selectedImage.toString().startsWith("file://")) {
            filePath = selectedImage.toString().substring(7); // strip off leading "file://"
        } else {
            String[] filePathColumn = { MediaStore.Images.Media.DATA };
            Cursor cursor = context.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    // A provider without a DATA column gives -1 and leaves filePath null.
                    if (columnIndex > -1) {
                        filePath = cursor.getString(columnIndex);
                    }
                }
                cursor.close();
            }
        }
        Logger.d(TAG, "getChosenFile() - file path: " + filePath);
        File result = null;
        if (filePath != null) {
            // Only %20 is turned into a space.
            filePath = filePath.replaceAll("%20", " ");
            File file = new File(filePath);
            // A path that doesn't exist on disk yields null.
            if (file.exists()) {
                result = file;
            }
        }
        return result;
    }
    
    /**
     * progress is the percentage of the upload body written so far, from 0 to 100.
     */
    public static interface OnProgressCallback {
        void onProgress(int progress);
    }
    
    private class ImageUploadTask extends RequestTask {

        public ImageUploadTask(HttpMethod method, String url, List<Header> additionalRequestHeaders, Type returnType,
                               RequestPostFetchCallback<T> postFetchCallback, RequestCompleteCallback<T> completeCallback) {
            super(method, url, additionalRequestHeaders, returnType, postFetchCallback, completeCallback);
        }

        /**
         * Called by the stream while the body is written. The values reach onProgressUpdate.
         */
        protected void updateProgress(int progress) {
            publishProgress(progress);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (mOnProgressCallback != null) {
                mOnProgressCallback.onProgress(values[0]);
            }
        }

    }

    /**
     * Delegates everything to the wrapped entity except writeTo, which counts the bytes written.
     */
    private class EntityWithProgress extends AbstractHttpEntity {
        private final HttpEntity delegate;
        private final int mLength;

        public EntityWithProgress(HttpEntity entity, int length) {
            this.delegate = entity;
            mLength = length;
        }

        @Override
        public long getContentLength() {
            return delegate.getContentLength();
        }

        @Override
        public Header getContentType() {
            return delegate.getContentType();
        }

        @Override
        public boolean isRepeatable() {
            return delegate.isRepeatable();
        }

        @Override
        public void writeTo(OutputStream outstream) throws IOException {
            // A new counting stream is created per writeTo, so a repeated write starts counting
            // from zero.
            delegate.writeTo(new OutputStreamWithProgress(outstream, mLength));
        }

        @Override
        public InputStream getContent() throws IOException,
                IllegalStateException {
            return delegate.getContent();
        }

        @Override
        public boolean isStreaming() {
            return delegate.isStreaming();
        }
    }

    private class OutputStreamWithProgress extends FilterOutputStream {
        private int mPercent;
        private int mWritten;
        private final int mLength;

        OutputStreamWithProgress(OutputStream outputStream, int length)
        {
            super(outputStream);

            mLength = length;
        }
        @Override
        public void write(int b) throws IOException {
            out.write(b);
            // Single-byte writes count one byte each.
            updateProgress(1);
        }
        @Override
        public void write(byte[] b) throws IOException {
            write(b, 0, b.length);
        }
        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            // Writes in 8192-byte chunks so progress is reported during a large array write, not
            // just once at the end, e.g. 20000 bytes go out as 8192, 8192 and 3616.
            int BUFFER_SIZE = 8192;
            int offset = 0;
            while (len > offset) {
                int sourceLength = len - offset;
                if (sourceLength > BUFFER_SIZE) {
                    sourceLength = BUFFER_SIZE;
                }
                out.write(b, off + offset, sourceLength);
                offset += sourceLength;

                updateProgress(sourceLength);
            }
        }
        private void updateProgress(int delta){
            mWritten += delta;

            // Integer percent, e.g. for 20000 bytes: 8192 written gives 40, 16384 gives 81, and
            // 20000 gives 100.
            int percent = mWritten * 100 / mLength;

            // With >=, an unchanged percent is reported again, but the reported value never
            // decreases.
            if (percent >= mPercent){
                mPercent = percent;

                // Only uploads started as ImageUploadTask report progress.
                if (currentTask instanceof ImageUploadTask){
                    ((ImageUploadTask)currentTask).updateProgress(percent);
                }
            }
        }
    }

}
