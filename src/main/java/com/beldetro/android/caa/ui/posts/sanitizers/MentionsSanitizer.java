package com.beldetro.android.caa.ui.posts.sanitizers;

import android.text.Editable;
import android.text.Spannable;
import android.util.Pair;
import android.widget.EditText;

import com.beldetro.android.caa.tvrooms.models.data.EmbeddedEntity;
import com.beldetro.android.caa.ui.posts.MentionSpan;

import java.util.Locale;

/**
 * Keeps a MentionSpan in line with its display name after the user edits inside or next to it.
 * Subclasses decide how an edited mention is trimmed.
 */
abstract public class MentionsSanitizer {

    private static final String LOG_TAG = MentionsSanitizer.class.getSimpleName();

    public abstract EmbeddedEntity.EmbeddedEntityType getSanitizerType();

    /**
     * Sanitize a mention to contain only the part that matches with the original mention {@link MentionSpan#getDisplayName}
     */
    public void sanitizeMention(MentionSpan mention, EditText editText) {
        Editable s = editText.getEditableText();

        final int mentionStart = s.getSpanStart(mention);
        final int mentionEnd = s.getSpanEnd(mention);
        final String currentSpanText = s.subSequence(mentionStart, mentionEnd).toString();
        final String mentionDisplayName = mention.getDisplayName().toString();

        // True when at least one character follows the span.
        boolean isMentionEndBeforeSpanLength = mentionEnd < s.length();
        boolean currentSpanTextDifferentThanMentionLength = currentSpanText.length() != mentionDisplayName.length();
        final boolean currentSpanTextStartsWithMentionName =
                currentSpanText.toLowerCase(Locale.getDefault()).startsWith(mentionDisplayName.toLowerCase(Locale.getDefault()));
        // Checks the character at mentionEnd, or the last character of the text when the span ends
        // the text.
        final boolean isLetterOrDigitsOrArobase = isLetterOrDigitsOrArobase(s, mentionEnd);

        // Text counts as appended when the span still starts with the name and it has grown, or a
        // letter, digit or '@' directly follows it. Example: name "Ann", span text "Annx".
        boolean isAdditionalTextAppendedToTheMention = (currentSpanTextStartsWithMentionName &&
                ((isMentionEndBeforeSpanLength && isLetterOrDigitsOrArobase) || (currentSpanTextDifferentThanMentionLength)));
        // A difference only in case is not a change.
        boolean isMentionChanged = !mentionDisplayName.equalsIgnoreCase(currentSpanText);

        if (isAdditionalTextAppendedToTheMention) {
            additionalTextAppendToMention(mention, editText, s, mentionStart, mentionEnd, mentionDisplayName);
        } else if (isMentionChanged) {
            Pair<Integer, Integer> m = getSanitizedMentionRelativeBoundaries(mention, currentSpanText);
            s.removeSpan(mention);
            // The span is reattached only for a non-empty range. Otherwise the mention becomes
            // plain text.
            if (m.first < m.second && m.second > 0) {
                s.setSpan(mention, mentionStart + m.first, mentionStart + m.second, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        }
    }

    /**
     * Returns the boundaries, relative to the span start, of the part of currentSpanText that still matches the mention.
     * An empty range means the mention is dropped.
     */
    public abstract Pair<Integer, Integer> getSanitizedMentionRelativeBoundaries(MentionSpan mention, String currentSpanText);

    private boolean isLetterOrDigitsOrArobase(Editable s, int mentionEnd) {
        // Steps back one so charAt stays in range. This then tests the last character, which may
        // lie inside the span.
        if(mentionEnd == s.length()) {
            mentionEnd--;
        }
        return Character.isLetterOrDigit(s.charAt(mentionEnd)) || String.valueOf(s.charAt(mentionEnd)).equals("@");
    }

    /**
     * Moves text typed right after a fully matching mention out of the mention, separated by a space.
     *
     * @param mention - The mention span
     * @param editText The EditText instance the mention belongs to
     * @param s Editable instance from editText
     * @param mentionStart Original mention span start position
     * @param mentionEnd Original mention span end position
     * @param mentionDisplayName Original mention display name
     */
    private void additionalTextAppendToMention(MentionSpan mention, EditText editText, Editable s, int mentionStart, int mentionEnd, String mentionDisplayName) {
        // char right after the mention's end, or the last char when the mention ends the text
        String newMentionSpanText = mentionDisplayName + " " + (mentionEnd < s.length() ? s.charAt(mentionEnd) : s.charAt(mentionEnd - 1));

        s.removeSpan(mention);
        // Replaces the name plus one character with name, space, character. Example: "Ann" at 0 in
        // "Annx" gives "Ann x".
        s.replace(mentionStart, mentionStart + mentionDisplayName.length() + 1, newMentionSpanText);
        // The span covers exactly the name again, so the space and the moved character fall
        // outside it.
        s.setSpan(mention, mentionStart, mentionStart + mentionDisplayName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Places the cursor after the moved character (5 in the example), so further typing lands
        // outside the mention.
        editText.setSelection(mentionStart + newMentionSpanText.length());
    }

}
