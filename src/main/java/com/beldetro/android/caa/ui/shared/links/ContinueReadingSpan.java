/*
 * Gray clickable span that forwards taps to the listener given at construction and shows a light
 * gray background only while pressed, using the base class's pressed-state color lookup.
 */
package com.beldetro.android.caa.ui.shared.links;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.beldetro.android.caa.R;

public class ContinueReadingSpan extends ClickableSpanWithHitState {
    /**
     * Both arrays are shared by all instances and filled on first use from whichever Resources
     * arrive first.
     */
    private static int[] sTextColors;
    private static int[] sBackgroundColors;

    private View.OnClickListener mOnClickListener;

    public ContinueReadingSpan(View.OnClickListener onClickListener, Context context) {
        super(context);
        mOnClickListener = onClickListener;
    }

    @Override
    public void onClick(View view) {
        mOnClickListener.onClick(view);
    }

    @Override
    protected int[] getTextColors(Resources res) {
        if (sTextColors == null) {
            // Both entries are the same gray, so the text color does not change on press.
            sTextColors = new int[] {
                    res.getColor(R.color.zbxMediumGrayColor),
                    res.getColor(R.color.zbxMediumGrayColor)
            };
        }
        return sTextColors;
    }

    @Override
    protected int[] getBackgroundColors(Resources res) {
        if (sBackgroundColors == null) {
            sBackgroundColors = new int[] {
                    res.getColor(android.R.color.transparent),
                    res.getColor(R.color.zbxSuperLightGrayColor)
            };
        }
        return sBackgroundColors;
    }
}
