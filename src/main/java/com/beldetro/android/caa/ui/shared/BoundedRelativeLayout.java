/*
 * A RelativeLayout whose measured width and height can be capped by the maxWidth and maxHeight
 * styleable attributes; onMeasure lowers the parent's offered size to the cap before the normal
 * measuring runs.
 */
package com.beldetro.android.caa.ui.shared;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.beldetro.android.caa.R;

public class BoundedRelativeLayout extends RelativeLayout {
    private int mMaxWidth;
    private int mMaxHeight;

    /**
     * Built from code, no attributes are read, so both bounds stay 0 and the layout is not capped.
     */
    public BoundedRelativeLayout(Context context) {
        super(context);
    }

    public BoundedRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(context, attrs);
    }

    public BoundedRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFromAttributes(context, attrs);
    }

    private void initFromAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BoundedRelativeLayout);

        // Missing attributes default to 0, which means unbounded.
        mMaxWidth = a.getDimensionPixelSize(R.styleable.BoundedRelativeLayout_maxWidth, 0);
        mMaxHeight = a.getDimensionPixelSize(R.styleable.BoundedRelativeLayout_maxHeight, 0);

        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the size is lowered and the mode kept. Example: an AT_MOST 1200 px width with
        // maxWidth 800 becomes AT_MOST 800, while an offered 600 is left as is; an offered size of
        // 0 is never raised.
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        if (mMaxWidth > 0 && mMaxWidth < widthSize) {
            int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(mMaxWidth, widthMode);
        }

        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        if (mMaxHeight > 0 && mMaxHeight < heightSize) {
            int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(mMaxHeight, heightMode);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
