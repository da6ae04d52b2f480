/*
 * Draws a rounded rectangle with a curved tail on its bottom edge, inset by the outline stroke
 * width so the stroke stays inside the bounds. By default the tail is centered on the inset width,
 * and setSpeechTailCenter can move it to a dp position.
 */
package com.beldetro.android.caa.ui.shared.bubble;

import android.graphics.Path;
import android.graphics.RectF;
import android.util.DisplayMetrics;

public class ZeeBubbleRectangularDrawable extends ZeeBubbleBaseDrawable {

    private static final int RADIUS = 5;
    private static final int SPEECH_TAIL_WIDTH = 20;
    private static final int SPEECH_TAIL_HEIGHT = 10;
    /**
     * A value of -1 means no position was set, and the tail is then centered.
     */
    private int mSpeechTailCenterXInDp = -1;

    public ZeeBubbleRectangularDrawable(DisplayMetrics displayMetrics, int color) {
        super(displayMetrics, color);
    }

    public void setSpeechTailCenter(int x){
        mSpeechTailCenterXInDp = x;
    }

    @Override
    protected Path createBubblePath(int newWidth, int newHeight) {
        int strokeWidth = getDpInPixels(mOutlineStrokeWidthInDp);
        int width = newWidth - (strokeWidth*2);
        int height = newHeight - (strokeWidth*2);
        int speechTailHeight = getDpInPixels(SPEECH_TAIL_HEIGHT);
        int speechTailWidth = getDpInPixels(SPEECH_TAIL_WIDTH);
        int radius = getDpInPixels(RADIUS);

        // Example at density 1 with a 3 dp stroke in 100x60 bounds: width is 94, height is 54, and
        // the rectangle runs from 3,3 to 97,47. The tail center is 47, the tail base runs from 27
        // to 67 at y 47, and the tip is at y 60, exactly the bottom of the bounds.
        float speechTailX = mSpeechTailCenterXInDp == -1 ? width/2 : getDpInPixels(mSpeechTailCenterXInDp);

        Path path = new Path();
        RectF rectF = new RectF(strokeWidth, strokeWidth, width + strokeWidth, height - speechTailHeight + strokeWidth);
        path.addRoundRect(rectF, radius, radius, Path.Direction.CW);

        path.moveTo(speechTailX - speechTailWidth, height - speechTailHeight + strokeWidth);
        path.quadTo(speechTailX, height - speechTailHeight + strokeWidth, speechTailX, height + 2 * strokeWidth);
        path.quadTo(speechTailX, height - speechTailHeight + strokeWidth, speechTailX + speechTailWidth, height - speechTailHeight + strokeWidth);

        path.close();
        return path;

    }
}
