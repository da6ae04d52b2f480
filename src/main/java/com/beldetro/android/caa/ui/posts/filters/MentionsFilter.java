package com.beldetro.android.caa.ui.posts.filters;

import android.text.Editable;
import android.text.TextUtils;
import android.widget.MultiAutoCompleteTextView;

import com.beldetro.android.caa.ui.posts.MentionModel;

import java.util.Collections;
import java.util.List;

/**
 * Base for mention autocompletion. It cuts the token ending at the cursor and hands it to
 * filterSync.
 */
public abstract class MentionsFilter {

    /**
     * Protected so subclasses can read the cursor and the full text.
     */
    protected final MultiAutoCompleteTextView mMultiAutoCompleteTextView;
    private final MultiAutoCompleteTextView.Tokenizer mTokenizer;

    public MentionsFilter(MultiAutoCompleteTextView multiAutoCompleteTextView, MultiAutoCompleteTextView.Tokenizer tokenizer) {
        mMultiAutoCompleteTextView = multiAutoCompleteTextView;
        mTokenizer = tokenizer;
    }

    /**
     * Filters synchronously, using the token that ends at the cursor as the constraint.
     * 
     * @return a list of filtered suggestions, empty if there is no token at the cursor.
     */
    public List<MentionModel> performFilteringSync() {
        final Editable text = mMultiAutoCompleteTextView.getText();
        // Clamped so subSequence never reads past the text when the selection end exceeds its
        // length.
        final int end = Math.min(mMultiAutoCompleteTextView.getSelectionEnd(), text.length());
        final int start = mTokenizer.findTokenStart(text, end);
        final CharSequence constraint = text.subSequence(start, end);

        // An empty token never reaches filterSync.
        if (TextUtils.isEmpty(constraint)) {
            return Collections.emptyList();
        }
        return filterSync(constraint);
    }

    /**
     * Subclasses must implement this method to filter their data and return the
     * appropriate list of {@link MentionModel}s.
     * 
     * @param constraint
     *            the constraint used to filter the data
     * 
     * @return a list of filtered suggestions.
     */
    protected abstract List<MentionModel> filterSync(CharSequence constraint);

}
