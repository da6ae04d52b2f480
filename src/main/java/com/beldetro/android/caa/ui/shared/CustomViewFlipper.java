package com.beldetro.android.caa.ui.shared;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * A ViewFlipper that survives being detached while the platform has already dropped its
 * receiver: detaching stops any flipping and never throws.
 */
public class CustomViewFlipper extends ViewFlipper {

    public CustomViewFlipper(Context context) {
        super(context);
    }

    public CustomViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        try {
            super.onDetachedFromWindow();
        } catch (IllegalArgumentException e) {
            // The flipper's receiver was already unregistered: only the flipping needs stopping.
            stopFlipping();
        }
    }
}
