/*
 * Lets a LinearLayout take a foreground drawable from android:foreground in its layout XML, handed
 * to the inherited setForeground(Drawable). The int overload turns a resource id into that
 * drawable.
 */
package com.beldetro.android.caa.ui.shared;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.beldetro.android.caa.R;

/**
 * A LinearLayout that draws a foreground drawable (android:foreground, or setForeground with a
 * resource) over its children, following the layout's pressed and selected states.
 */
public class ForegroundLinearLayout extends LinearLayout {

    public ForegroundLinearLayout(Context context) {
        // All constructors chain into the three-argument one, so the attributes are read in one
        // place.
        this(context, null);
    }

    public ForegroundLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForegroundLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            // defStyle is passed on so a style can also supply the foreground. The TypedArray is
            // recycled whether or not a drawable was found.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ForegroundLinearLayout, defStyle, 0);
            Drawable foreground = a.getDrawable(R.styleable.ForegroundLinearLayout_android_foreground);
            if (foreground != null) {
                // With no foreground attribute this call is skipped, leaving whatever foreground
                // the superclass set up.
                setForeground(foreground);
            }
            a.recycle();
        }
    }

    public void setForeground(int drawableResId) {
        // An id of 0 clears the foreground instead of loading a resource.
        setForeground(drawableResId == 0 ? null : getResources().getDrawable(drawableResId));
    }
}
