package com.beldetro.android.caa.ui.shared;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Draws the left drawable itself at an offset worked out in onLayout. TextView only sees a
 * transparent fake of the same size, which keeps the text from shifting.
 */
public class DrawableAlignedButton extends Button {
    private Drawable mLeftDrawable;
    private Drawable mFakeLeftDrawable;
    private int mOffsetDrawableX;
    private int mOffsetDrawableY;
    private int mDrawableRightWidth;

    public DrawableAlignedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableAlignedButton(Context context) {
        super(context);
    }

    public DrawableAlignedButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * This implementation allows the button to place the left drawable the way we want and still keeping
     * the text centered. We do that by appending a fake drawable that is used as the standard one by Button.
     * This fake drawable is transparent so it won't be visible, but will be enough for the TextView compound layout to
     * keep the text not too near the put drawable.
     * That fake drawable will also be used as "padding", to offset the real drawable according to the text size.
     *
     * @param left   The Drawable to be drawn to the left of the text, or null if no drawable is to be drawn
     * @param top    The Drawable to be drawn above the text, or null if no drawable is to be drawn
     * @param right  The Drawable to be drawn to the right of the text, or null if no drawable is to be drawn
     * @param bottom The Drawable to be drawn below the text, or null if no drawable is to be drawn
     */
    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        // The old drawable is detached only when it is replaced. Passing the same drawable again
        // keeps it.
        if (mLeftDrawable != null) {
            if (!mLeftDrawable.equals(left)) {
                mLeftDrawable.setCallback(null); // get rid of this drawable
                mLeftDrawable = null;
            }
        }

        if (left != null) {
            Rect drawableBounds = left.getBounds();
            // The fake is sized from the drawable's bounds, not its intrinsic size. Unset 0x0
            // bounds make TextView reserve no room.
            setFakeDrawable(drawableBounds.width(), drawableBounds.height());
        } else {
            mFakeLeftDrawable = null;
        }

        mLeftDrawable = left;
        if (mLeftDrawable != null) {
            // With this view as callback, redraws from the drawable reach invalidateDrawable
            // below, which applies the offsets.
            mLeftDrawable.setCallback(this); // make sure the drawable is using this view for displaying itself.
        }

        // The real left drawable is never handed to TextView, so TextView never draws it.
        super.setCompoundDrawables(mFakeLeftDrawable, top, right, bottom);

        if (right == null) {
            mDrawableRightWidth = 0;
        } else {
            // This width, including the compound padding, is subtracted from the left drawable's x
            // offset in onLayout.
            mDrawableRightWidth = right.getBounds().width() + getCompoundDrawablePadding();
        }
    }

    /**
     * One fake is reused across calls. Alpha 0 keeps it invisible.
     */
    private void setFakeDrawable(final int drawableWidth, final int drawableHeight) {
        if (mFakeLeftDrawable == null) {
            mFakeLeftDrawable = new ColorDrawable();
            mFakeLeftDrawable.setAlpha(0);
        }

        // the fake drawable must have exact the same size of the real one
        mFakeLeftDrawable.setBounds(0, 0, drawableWidth, drawableHeight);
    }

    @Override
    public Drawable[] getCompoundDrawables() {
        // here we return our image, and not the fake one.
        Drawable[] drawables = super.getCompoundDrawables();
        // Callers get the real left drawable, never the fake.
        drawables[0] = mLeftDrawable;
        return drawables;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // The x offset depends on the measured text width, which is computed only in onLayout.
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // force the layout to get recalculated if the text may have changed
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (mLeftDrawable == null) {
            super.onDraw(canvas);
        } else {
            // TextView is already offsetting the image, just not in the way we want
            super.onDraw(canvas);

            // we have to take care of drawing the image ourselves
            canvas.save();
            // The offsets come from the last onLayout. Drawing before the first layout uses 0,0.
            canvas.translate(mOffsetDrawableX, mOffsetDrawableY);
            mLeftDrawable.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (mLeftDrawable != null) {
            int measuredHeight = getMeasuredHeight();

            // make sure our measured height considers the left drawable height
            int totalHeight = Math.max(measuredHeight, (mLeftDrawable.getIntrinsicHeight() + getPaddingTop() + getPaddingBottom()));

            // Width is left as TextView measured it. Height grows to fit the drawable plus
            // vertical padding.
            setMeasuredDimension(getMeasuredWidth(), totalHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (mLeftDrawable != null) {
            // center the picture that is with an offset to considerer the padding, to make the text centered we
            // consider the drawable used as "padding" for the text
            int drawablePadding = getCompoundDrawablePadding();
            int widthOfText = (int) getPaint().measureText(getText().toString());

            // Example: width 300, text 100, padding 10, drawable 24, left padding 8, no right
            // drawable. (300-100-10)/2 = 95, then 95 - 24 + 8 - 0 = 79.
            mOffsetDrawableX = (getWidth() - widthOfText - drawablePadding) / 2 - mLeftDrawable.getIntrinsicWidth() + getPaddingLeft() - mDrawableRightWidth;
            // Example: height 48 and drawable height 24 give a y offset of 12.
            mOffsetDrawableY = (getHeight() - mLeftDrawable.getIntrinsicHeight()) / 2;
        }
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {
        if (drawable == mLeftDrawable) {
            // conversion of coordinates so it can be invalidated properly
            Rect dirty = drawable.getBounds();
            // The dirty rect is shifted by the same offsets onDraw translates by.
            invalidate(dirty.left + mOffsetDrawableX, dirty.top + mOffsetDrawableY, dirty.right + mOffsetDrawableX, dirty.bottom + mOffsetDrawableY);
        } else {
            super.invalidateDrawable(drawable);
        }
    }
}
