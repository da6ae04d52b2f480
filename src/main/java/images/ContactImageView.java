package images;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.beldetro.android.caa.user.contacts.ContactImageLoaderTask;

public class ContactImageView extends ZeeNetworkImageView {

    /**
     * Contact load in flight, or null. It is replaced for each new content URI and is checked so a
     * repeated URI does not restart.
     */
    private ContactImageLoaderTask mLoaderTask;

    public ContactImageView(Context context) {
        this(context, null);
    }

    public ContactImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContactImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    @Override
    public void setImageUrl(String uri) {
        if (uri == null) {
            cancelRequestIfStarted();
            super.setImageUrl(null);

        }
        else if (isContentUrl(uri)) {
            // Skip if this uri is already being loaded
            if (mLoaderTask != null && mLoaderTask.isLoadingUri(uri)) return;
            
        	// The base view is given a null URL first, then any earlier contact task is cancelled
        	// before the new one starts for this URI.
        	super.setImageUrl(null);
            cancelRequestIfStarted();
            mLoaderTask = new ContactImageLoaderTask(getContext(), this);
            mLoaderTask.execute(uri);
        } else {
        	cancelRequestIfStarted();
            super.setImageUrl(uri);
        }
    }

    private void cancelRequestIfStarted() {
        if (mLoaderTask != null) {
        	mLoaderTask.cancel(true);
            mLoaderTask = null;
        }
    }

    private static boolean isContentUrl(String uri) {
        return uri != null && uri.startsWith("content://");
    }

    @Override
    public void setImageBitmap(Bitmap resultBitmap) {
        if (resultBitmap != null) {
            super.setImageBitmap(resultBitmap);
        }
    }

}
