package com.beldetro.android.caa.ui.posts.tokenizers;

/**
 * Token of a user mention: the text typed after an '@' (a name may hold a few words), or without
 * an '@' the word at the cursor. Like every {@link SpanTokenizer} it never reaches back over a
 * mention already embedded.
 */
public class UserMentionsTokenizer extends SpanTokenizer {

    private static final char MENTION_CHAR = '@';
    private static final int MAX_WORDS_AFTER_MENTION_CHAR = 3;

    @Override
    public int findTokenStart(CharSequence text, int cursor) {
        // the word at the cursor
        int start = cursor;
        while (start > 0 && !Character.isWhitespace(text.charAt(start - 1)) && text.charAt(start - 1) != MENTION_CHAR) {
            start--;
        }

        // an '@' a few words back makes the token reach back to it, so a full name can be typed
        int i = start;
        int wordsCounter = 1;
        while (i > 0 && text.charAt(i - 1) != MENTION_CHAR && text.charAt(i - 1) != '\n' && wordsCounter <= MAX_WORDS_AFTER_MENTION_CHAR) {
            i--;
            if (Character.isWhitespace(text.charAt(i)) && i + 1 < text.length() && !Character.isWhitespace(text.charAt(i + 1))) {
                wordsCounter++;
            }
        }
        if (i > 0 && text.charAt(i - 1) == MENTION_CHAR && wordsCounter <= MAX_WORDS_AFTER_MENTION_CHAR) {
            start = i;
        }

        int start2 = super.findTokenStart(text, cursor);
        // The later of the two starts wins, so a token never reaches back over a mention span.
        return (start > start2) ? start : start2;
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
