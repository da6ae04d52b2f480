/*
 * Base for clickable text spans that draw differently while pressed: subclasses supply two-entry
 * color arrays, and the pressed flag, set by the touch handler, picks which entry is painted.
 */
package com.beldetro.android.caa.ui.shared.links;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

public abstract class ClickableSpanWithHitState extends ClickableSpan {
    protected boolean mIsPressed;
    protected final Context mContext;

    public ClickableSpanWithHitState(Context context) {
        mContext = context;
    }

    public void setIsPressed(boolean isPressed) {
        mIsPressed = isPressed;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        Resources res = mContext.getResources();
        int[] textColors = getTextColors(res);
        if (textColors != null) {
            // Uses index 1 when pressed and 0 otherwise, so a non-null array needs at least two
            // entries; a null array keeps the paint's current value.
            ds.setColor(textColors[mIsPressed ? 1 : 0]);
        }
        int[] bgColors = getBackgroundColors(res);
        if (bgColors != null) {
            ds.bgColor = bgColors[mIsPressed ? 1 : 0];
        }
        ds.setUnderlineText(false);
    }

    protected abstract int[] getTextColors(Resources res);
    protected abstract int[] getBackgroundColors(Resources res);
}
