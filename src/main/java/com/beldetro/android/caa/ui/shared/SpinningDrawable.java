/*
 * Wraps a bitmap resource as a drawable that turns about its own centre on each draw. The
 * constructors decode the bitmap and set bounds anchored at 0,0, either at the bitmap's own size
 * or at a given size. draw rotates the canvas, paints the bitmap, advances the angle and asks for
 * another draw, so the spin keeps going while a host redraws it.
 */
package com.beldetro.android.caa.ui.shared;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

public class SpinningDrawable extends BitmapDrawable
{
    private float angle;

    public SpinningDrawable(Context context, int resId)
    {
        super(context.getResources(), BitmapFactory.decodeResource(context.getResources(), resId));
        setBounds(0, 0, getIntrinsicWidth(), getIntrinsicHeight());
    }

    public SpinningDrawable(Context context, int resId, int width, int height)
    {
        super(context.getResources(), BitmapFactory.decodeResource(context.getResources(), resId));
        setBounds(0, 0, width, height);
    }

    @Override
    public void draw(Canvas canvas)
    {
        // Only the matrix is saved, which is all the rotation changes, so restore undoes just the
        // translate and rotate steps.
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        Rect bounds = getBounds();
        int w = bounds.width();
        int h = bounds.height();

        // Rotation pivots on the middle of the bounds; this only matches the drawn centre because
        // both constructors place the bounds at 0,0.
        canvas.translate(w / 2f, h / 2f);
        canvas.rotate(angle);
        canvas.translate(-w / 2f, -h / 2f);
        super.draw(canvas);
        canvas.restore();
        angle += 5; // rotate 5 degrees every draw
        // Asks the host for another draw, which runs draw again and adds the next 5 degrees.
        invalidateSelf(); // Force a redraw
    }
}
