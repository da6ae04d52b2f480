/*
 * Full-screen screen that reads an image URL from the intent that launched it and passes it to a
 * zoomable network image view. It reloads whenever a new intent arrives. The nested IntentBuilder
 * builds that intent, so callers need not know the extra key or the flags.
 */
package images;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;

/**
 * Simple Activity that displays the Url passed to it in a full screen
 * ZeeNetworkImageView
 */
public class ImageActivity extends ZeeActivityBase {

    /**
     * Extra key written by IntentBuilder and read by initFromIntent.
     */
    public static String URL_INTENTKEY = "url";

    private ZeeNetworkImageView mImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.image_activity);

        lockMenuDrawer();
        setTitle(R.string.image);
        
        // The cast means the layout must declare this id as a ZoomableZeeNetworkImageView, or a
        // ClassCastException is thrown.
        mImageView = (ZoomableZeeNetworkImageView) findViewById(R.id.image_activity_image);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        initFromIntent(getIntent());
    }

    /**
     * With SINGLE_TOP and CLEAR_TOP, an instance that is already running receives the new intent
     * here instead of being recreated, so the image must be reloaded.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initFromIntent(intent);
    }

    private void initFromIntent(Intent intent) {
        String imageUrl = intent.getStringExtra(URL_INTENTKEY);
        // A missing extra passes null on to the view.
        mImageView.setImageUrl(imageUrl);
    }

    public static class IntentBuilder {

        private final Context mContext;
        private String mUrl;

        public IntentBuilder(Context context, String url) {

            mContext = context;
            mUrl = url;

        }

        public Intent getIntent() {

            Intent webIntent = new Intent(mContext, ImageActivity.class);
            // CLEAR_TOP plus SINGLE_TOP reuses an existing ImageActivity and routes the new URL to
            // onNewIntent.
            webIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            webIntent.putExtra(URL_INTENTKEY, mUrl);
            webIntent.putExtra("fullscreen", true);
            return webIntent;
        }

        public void startActivity() {
            mContext.startActivity(getIntent());
        }
    }

}
