/*
 * A FrameLayout that paints a bubble drawable as its background. It picks the rounded or
 * rectangular variant from the type XML attribute and sets up the drawable from the other styled
 * attributes. After construction, the setters pass color and stroke changes to that same drawable,
 * which reads them on its next draw.
 */
package com.beldetro.android.caa.ui.shared.bubble;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import com.beldetro.android.caa.R;

public class ZeeBubbleView extends FrameLayout {

    private ZeeBubbleBaseDrawable mBackground;
    /**
     * setFillColor keeps this field in step with the drawable's fill color.
     */
    private int mFillColor ;

    public enum BubbleType {
        ROUNDED, SQUARE;
    }

    public ZeeBubbleView(Context context) {
        this(context, null);
    }

    public ZeeBubbleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZeeBubbleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The colors, stroke width, tail position and type are all read as integers, and the
        // defaults below apply when an attribute is absent.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ZeeBubbleView, 0, 0);
        try {
            int outlineColor = typedArray.getInteger(R.styleable.ZeeBubbleView_strokeColor, Color.WHITE);
            // The default stroke width here is 1 dp, which overrides the drawable's own default of
            // 3 dp.
            int strokeWidth = typedArray.getInteger(R.styleable.ZeeBubbleView_strokeWidth, 1);
            // A value of -1 is the rectangular drawable's marker for a centered tail, and only the
            // SQUARE type uses this value.
            int speechX = typedArray.getInteger(R.styleable.ZeeBubbleView_speechX, -1);
            mFillColor = typedArray.getInteger(R.styleable.ZeeBubbleView_fillColor, Color.BLUE);
            // The integer is an index into the enum's declaration order, where 0 is ROUNDED (the
            // default) and 1 is SQUARE.
            BubbleType type = BubbleType.values()[typedArray.getInteger(R.styleable.ZeeBubbleView_type, 0)];
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            switch (type) {
                case ROUNDED:
                    mBackground = new ZeeBubbleDrawable(displayMetrics, mFillColor);
                    break;
                case SQUARE:
                    ZeeBubbleRectangularDrawable rectangularDrawable = new ZeeBubbleRectangularDrawable(displayMetrics, mFillColor);
                    rectangularDrawable.setSpeechTailCenter(speechX);
                    mBackground = rectangularDrawable;
                    break;
            }
            mBackground.setFillColor(mFillColor);
            mBackground.setOutlineColor(outlineColor);
            mBackground.setOutlineStrokeWidth(strokeWidth);
            setBackgroundDrawable(mBackground);
        } finally {
            // The TypedArray is recycled in finally so it is released even if reading the
            // attributes or building the drawable throws.
            typedArray.recycle();
        }
    }

    public void setFillColor(int color) {
        mBackground.setFillColor(color);
        mFillColor = color;
    }

    public void setStrokeColor(int color) {
        mBackground.setOutlineColor(color);
    }

    public void setStrokeWidth(int stroke) {
        mBackground.setOutlineStrokeWidth(stroke);
    }
}
