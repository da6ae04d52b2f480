/*
 * An abstract drawable that draws a path supplied by a subclass twice: first with an
 * outline-colored paint stroked at the outline width, then in the fill color on top. Subclasses
 * only build the path for the current bounds size through createBubblePath, and they can convert
 * dp sizes with getDpInPixels. The outline color, outline width and fill color can be changed and
 * are read on each draw.
 */
package com.beldetro.android.caa.ui.shared.bubble;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public abstract class ZeeBubbleBaseDrawable extends Drawable {

    protected DisplayMetrics mDisplayMetrics;
    /**
     * The outline width is in dp, defaults to 3 and is protected so that subclasses can inset
     * their path by it.
     */
    protected int mOutlineStrokeWidthInDp = 3;
    private int mColor;
    private int mOutlineColor = Color.WHITE;

    public ZeeBubbleBaseDrawable(DisplayMetrics displayMetrics, int color) {
        mDisplayMetrics = displayMetrics;
        mColor = color;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect rect = getBounds();
        int width = rect.right - rect.left;
        int height = rect.bottom - rect.top;
        // Only the width and height of the bounds are passed, so the path is built from 0,0.
        Path path = createBubblePath(width, height);
        // The order matters because the fill is drawn over the wide outline stroke, and only the
        // half of the stroke that lies outside the path stays visible. For example, 3 dp at
        // density 2 is a 6 px stroke that leaves a 3 px rim.
        drawOutline(canvas, path);
        drawFillColor(canvas, path, mColor);
    }

    /**
     * Alpha and color filters are ignored, and getOpacity reports TRANSLUCENT whatever the colors are.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public void setOutlineStrokeWidth(int outlineStrokeWidthInDp) {
        this.mOutlineStrokeWidthInDp = outlineStrokeWidthInDp;

    }

    public void setOutlineColor(int color) {
        this.mOutlineColor = color;
    }

    public void setFillColor(int color) {
        this.mColor = color;
    }

    protected int getDpInPixels(int dp){
        // The result is truncated toward zero: 3 dp at density 1.5 gives 4.5, which is returned as
        // 4.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mDisplayMetrics);
    }

    protected abstract Path createBubblePath(int width, int height);

    private void drawOutline(Canvas canvas, Path path){
        Paint paint = new Paint();
        paint.setColor(mOutlineColor);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(getDpInPixels(mOutlineStrokeWidthInDp));
        canvas.drawPath(path, paint);
    }

    private Paint drawFillColor(Canvas canvas, Path path, int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        // No stroke width is set here, so unlike the outline paint this paint keeps the default
        // width and covers essentially the path itself.
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawPath(path, paint);
        return paint;
    }

}
