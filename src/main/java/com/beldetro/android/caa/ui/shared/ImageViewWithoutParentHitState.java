/*
 * Image view that ignores a pressed state pushed to it while its parent is pressed, so a pressed
 * row does not highlight it.
 */
package com.beldetro.android.caa.ui.shared;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class ImageViewWithoutParentHitState extends ImageView {
    public ImageViewWithoutParentHitState(Context context) {
        super(context);
    }

    public ImageViewWithoutParentHitState(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewWithoutParentHitState(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setPressed(boolean pressed) {
        // Don't take on the pressed state propagated from a pressed parent
        if (!pressed || !(getParent() instanceof View) || !((View)getParent()).isPressed()) {
            // Reached when unpressing, when the parent is not a View, or when the parent is not
            // pressed.
            super.setPressed(pressed);
        }
    }
}
