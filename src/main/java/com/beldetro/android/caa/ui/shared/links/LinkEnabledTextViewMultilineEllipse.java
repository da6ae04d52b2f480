/*
 * Applies the same link handling as LinkEnabledTextView to a multiline-ellipsizing text view: each
 * setText stores a spannable copy and wraps each non-mention URL in a HyperlinkURLSpan.
 */
package com.beldetro.android.caa.ui.shared.links;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.beldetro.android.caa.ui.shared.TextViewMultilineEllipse;

import java.util.List;

public class LinkEnabledTextViewMultilineEllipse extends
		TextViewMultilineEllipse {
	/**
	 * True only during the link pass inside setText.
	 */
	private boolean mIsLinkifying;

	public LinkEnabledTextViewMultilineEllipse(Context context) {
		super(context);
	}

	public LinkEnabledTextViewMultilineEllipse(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LinkEnabledTextViewMultilineEllipse(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // must always use SPANNABLE to add our link
        super.setText(text, TextView.BufferType.SPANNABLE);

        if (!mIsLinkifying) {
            mIsLinkifying = true;

            // Linkify.linkify calls setText again, so guard against re-entry
            List<Hyperlink> links = Linkify.gatherLinks(getContext(), text);
            for (Hyperlink link : links) {
                Linkify.linkify(this, link);
            }
            // With no links, the movement method is left as it was.
            if (links.size() > 0) {
                setMovementMethod(LinkMovementMethodWithHitState.getInstance());
            }

            mIsLinkifying = false;
        }
    }
}
