/*
 * Text view that turns every web URL in its text into a tappable HyperlinkURLSpan each time text
 * is set, skipping ranges already covered by a mention span.
 */
package com.beldetro.android.caa.ui.shared.links;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.List;

public class LinkEnabledTextView extends TextView {
    /**
     * True while links are being applied, so the setText calls made by Linkify.linkify do not
     * rescan.
     */
    private boolean mIsLinkifying;

    public LinkEnabledTextView(Context context) {
        super(context);
    }

    public LinkEnabledTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinkEnabledTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // must always use SPANNABLE to add our link
        super.setText(text, BufferType.SPANNABLE);

        if (!mIsLinkifying) {
            mIsLinkifying = true;

            // Linkify.linkify calls setText again, so guard against re-entry
            List<Hyperlink> links = Linkify.gatherLinks(getContext(), text);
            for (Hyperlink link : links) {
                Linkify.linkify(this, link);
            }
            // The hit-state movement method is installed only when a link was found; otherwise the
            // current one is kept.
            if (links.size() > 0) {
                setMovementMethod(LinkMovementMethodWithHitState.getInstance());
            }

            mIsLinkifying = false;
        }
    }
}
