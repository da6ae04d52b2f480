package com.beldetro.android.caa.ui.shared;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class UnpressableRelativeLayout extends RelativeLayout {

    public UnpressableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Pressed state is dropped, so pressed drawables never show, even when a parent passes its
     * pressed state down.
     */
    @Override
    public void setPressed(boolean pressed) {
        //do nothing, we don't want this layout to be pressed
    }
}
