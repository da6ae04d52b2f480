/*
 * Span for a detected URL: coral text in both states and a highlight background while touched. A
 * tap opens the link's URL in WebViewActivity using the tapped view's context.
 */
package com.beldetro.android.caa.ui.shared.links;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.ui.openbox.WebViewActivity;

public class HyperlinkURLSpan extends ClickableSpanWithHitState {
    /**
     * Shared across every instance and filled once from the first Resources passed in.
     */
    private static int[] sTextColors;
    private static int[] sBackgroundColors;

    private final Hyperlink mLink;

    public HyperlinkURLSpan(Context context, Hyperlink link) {
        super(context);
        mLink = link;
    }

    @Override
    public void onClick(View textView) {
        new WebViewActivity.IntentBuilder(textView.getContext(), mLink.getUrl()).startActivity();
    }

    @Override
    protected int[] getTextColors(Resources res) {
        if (sTextColors == null) {
            sTextColors = new int[] {
                    res.getColor(R.color.bmy_coral),
                    res.getColor(R.color.bmy_coral)
            };
        }
        return sTextColors;
    }

    @Override
    protected int[] getBackgroundColors(Resources res) {
        if (sBackgroundColors == null) {
            sBackgroundColors = new int[] {
                    res.getColor(android.R.color.transparent),
                    res.getColor(R.color.selectable_item_b_pressed)
            };
        }
        return sBackgroundColors;
    }
}
