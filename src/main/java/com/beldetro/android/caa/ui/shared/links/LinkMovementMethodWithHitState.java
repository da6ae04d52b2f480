/*
 * Touch handler that shows pressed feedback on ClickableSpanWithHitState spans. On press it marks
 * the touched span pressed and selects its range. A move onto different text drops the press, and
 * release clicks through the base LinkMovementMethod before clearing. Touches on other text,
 * including plain clickable spans, get the base behavior.
 */
package com.beldetro.android.caa.ui.shared.links;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class LinkMovementMethodWithHitState extends LinkMovementMethod {
    /**
     * There is one shared instance, so mSpan tracks a single pressed span across all views that
     * use it.
     */
    private static LinkMovementMethodWithHitState mInstance;
    private ClickableSpanWithHitState mSpan;

    public static LinkMovementMethodWithHitState getInstance() {
        if (mInstance == null) {
            mInstance = new LinkMovementMethodWithHitState();
        }

        return mInstance;
    }

    @Override
    public boolean onTouchEvent(TextView textView, Spannable spannable, MotionEvent event) {
        // Stays true for hit-state spans, so their touches are always reported as handled.
        boolean handledTouchEvent = true;

        ClickableSpan touchedSpan = getPressedSpan(textView, spannable, event);

        if (!(touchedSpan instanceof ClickableSpanWithHitState)) {
            removeSelection(spannable);
            handledTouchEvent = super.onTouchEvent(textView, spannable, event);
        } else {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mSpan = (ClickableSpanWithHitState) touchedSpan;
                if (mSpan != null) {
                    mSpan.setIsPressed(true);
                    Selection.setSelection(spannable,
                        spannable.getSpanStart(mSpan),
                        spannable.getSpanEnd(mSpan)
                    );
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Once cleared here, mSpan is null, so the later release does not click.
                if (mSpan != null && touchedSpan != mSpan) {
                    removeSelection(spannable);
                }
            } else {
                if (mSpan != null) {
                    mSpan.setIsPressed(false);
                    // The base class finds the span under the release point and calls its onClick.
                    super.onTouchEvent(textView, spannable, event);
                }

                removeSelection(spannable);
            }
        }

        return handledTouchEvent;
    }

    private void removeSelection(Spannable spannable) {
        if (mSpan != null) {
            mSpan.setIsPressed(false);
        }
        mSpan = null;
        Selection.removeSelection(spannable);
    }

    private ClickableSpan getPressedSpan(
            TextView textView, Spannable spannable, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        // Converts view coordinates to layout coordinates. For example, a touch at x=120 with 16
        // px total left padding and no scroll maps to 104.
        x -= textView.getTotalPaddingLeft();
        y -= textView.getTotalPaddingTop();

        x += textView.getScrollX();
        y += textView.getScrollY();

        Layout layout = textView.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);

        // An empty range at the offset returns the spans touching that offset, and the first one
        // is used.
        ClickableSpan[] link = spannable.getSpans(off, off, ClickableSpan.class);
        return link.length > 0 ? link[0] : null;
    }
}
