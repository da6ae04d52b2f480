package com.beldetro.android.caa.ui.shared;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * Ignores the call to {@link #replaceText(CharSequence)} when replacing the text with the autocompletion
 * has been turned off, so the text stays as it is.
 */
public class ZeeAutoCompleteTextView extends AutoCompleteTextView {

    /**
     * Defaults to true, so the view behaves like a plain AutoCompleteTextView until this is turned
     * off.
     */
    private boolean mShouldReplaceTextWithAutoCompletion = true;

    public ZeeAutoCompleteTextView(Context context) {
        super(context);
    }

    public ZeeAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZeeAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setReplaceTextWithAutoCompletion(boolean shouldReplaceTextWithAutoCompletion) {
        mShouldReplaceTextWithAutoCompletion = shouldReplaceTextWithAutoCompletion;
    }

    @Override
    protected void replaceText(CharSequence text) {
         // When off, picking a suggestion leaves the typed text unchanged.
         if (mShouldReplaceTextWithAutoCompletion) {
            super.replaceText(text);
        }
    }
}
