/*
 * Draws a fixed closed path of cubic curves, built once in design units and fitted to the
 * drawable's size on every draw. Each draw copies the template, scales the copy about its center
 * to the requested width and height, and then shifts it so its bounding box starts at 0,0.
 */
package com.beldetro.android.caa.ui.shared.bubble;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.DisplayMetrics;

public class ZeeBubbleDrawable extends ZeeBubbleBaseDrawable {

    /**
     * This template is shared by all instances, and only copies of it are transformed, so the
     * template itself is never changed.
     */
    private final static Path BASE_BUBBLE_PATH = createBaseBubblePath();

    public ZeeBubbleDrawable(DisplayMetrics displayMetrics, int color) {
        super(displayMetrics, color);
    }

    @Override
    protected Path createBubblePath(int newWidth, int newHeight) {
        Path path = new Path(BASE_BUBBLE_PATH);
        scalePathToFixedSize(newWidth, newHeight, path);
        // Scaling about the center leaves the box away from the origin, so this translation is
        // needed to place it at 0,0, where the base class draws.
        transformPathToZero(path);
        path.close();
        return path;
    }

    private static Path createBaseBubblePath() {
        Path path = new Path();
        path.moveTo(103.2131f, 187.65802f);
        path.cubicTo(-44.8776f, 377.47833f, -30.4212f, 642.3623f, 126.11471f, 814.1494f);
        path.cubicTo(150.1093f, 856.5249f, 116.3778f, 931.5886f, 98.8911f, 980.919f);
        path.cubicTo(142.3098f, 954.4903f, 219.85739f, 906.3024f, 275.2486f, 925.2795f);
        path.cubicTo(476.7929f, 1022.1023f, 725.6309f, 969.046f, 869.1014f, 785.1871f);
        path.cubicTo(1034.5297f, 573.2103f, 997.1717f, 267.5902f, 785.6421f, 102.60901f);
        path.cubicTo(574.1621f, -62.42194f, 268.6414f, -24.31873f, 103.2131f, 187.65802f);
        path.close();
        return path;
    }

    private void transformPathToZero(Path path) {
        Matrix matrix = new Matrix();
        RectF rectF = new RectF();
        path.computeBounds(rectF, true);
        matrix.preTranslate(-rectF.left, -rectF.top);
        path.transform(matrix);
    }

    private void scalePathToFixedSize(int newWidth, int newHeight, Path path) {
        Matrix matrix = new Matrix();
        RectF rectF = new RectF();
        path.computeBounds(rectF, true);
        float currentWidth = rectF.right - rectF.left;
        float currentHeight = rectF.bottom - rectF.top;
        // Width and height are scaled independently, so the shape stretches to the target's aspect
        // ratio. For instance, a template 1000 units wide drawn 200 px wide uses a scaleX of 0.2.
        float scaleX = newWidth / currentWidth;
        float scaleY = newHeight / currentHeight;
        matrix.setScale(scaleX, scaleY, rectF.centerX(), rectF.centerY());
        path.transform(matrix);
    }
}
