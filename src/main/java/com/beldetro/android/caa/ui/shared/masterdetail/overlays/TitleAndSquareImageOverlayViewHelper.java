/*
 * Supplies the layout that adds a square avatar image to the title overlay, keeping the parent's
 * title and subtitle handling. setAvatarImageUrl loads the avatar by URL.
 */
package com.beldetro.android.caa.ui.shared.masterdetail.overlays;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.view.ViewGroup;

import com.beldetro.android.caa.R;

import images.ZeeNetworkImageView;

public class TitleAndSquareImageOverlayViewHelper extends TitleOnlyOverlayViewHelper {

    public TitleAndSquareImageOverlayViewHelper(Context context, ViewGroup parentView) {
        super(context, parentView);
    }

    public void setAvatarImageUrl(final String imageUrl) {
        final ZeeNetworkImageView imageView = (ZeeNetworkImageView) mOverlayView.findViewById(R.id.overlay_avatar);
        // setImageUrl runs on the next animation frame, not during this call, so right after this
        // method returns the image view still shows its previous URL.
        ViewCompat.postOnAnimation(imageView, new Runnable() {
            @Override
            public void run() {
                imageView.setImageUrl(imageUrl);
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.master_header_overlay_title_and_square_image;
    }
}
