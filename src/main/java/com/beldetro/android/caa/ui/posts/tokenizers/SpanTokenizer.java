package com.beldetro.android.caa.ui.posts.tokenizers;

import android.text.Editable;
import android.widget.MultiAutoCompleteTextView;

import com.beldetro.android.caa.ui.posts.MentionSpan;

/**
 * Basic class to take into account spans in the text.
 * <p>A token will NEVER finish with whitespace esoteric spans, hence the discrepancy between {@link #findTokenStart(CharSequence, int)} and
 * {@link #findTokenEnd(CharSequence, int)}.</p>
 */
public class SpanTokenizer implements MultiAutoCompleteTextView.Tokenizer {

    /**
     * The token starts right after the last MentionSpan that ends before the cursor. Text that is
     * not Editable, or has no spans, starts at 0.
     */
    @Override
    public int findTokenStart(CharSequence text, int cursor) {
        // if there is already a Span, then we return the end of the span as the start for the new token
        int start = 0;
        if (text instanceof Editable) {
            Editable s = (Editable) text;
            MentionSpan ss[] = s.getSpans(0, cursor, MentionSpan.class);
            for (MentionSpan mentionSpan : ss) {
                // Clamped to the cursor because getSpans(0, cursor) also returns spans that end
                // past the cursor.
                start = Math.min(cursor, Math.max(start, s.getSpanEnd(mentionSpan)));
            }
        }
        // if the use types whitespace character before the second name, this will avoid getting the previous token
        while (start < cursor && start < text.length() && text.charAt(start) == ' ') {
            start++;
        }
        return start;
    }

    @Override
    public int findTokenEnd(CharSequence text, int cursor) {
        return cursor;
    }

    @Override
    public CharSequence terminateToken(CharSequence text) {
        return text;
    }

}
