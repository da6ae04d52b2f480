package com.beldetro.android.caa.ui.posts.tokenizers;

/**
 * This Tokenizer takes into account spans, so find token start takes into account mentions similarly for whitespace characters.
 */
public class FeedMentionsTokenizer extends SpanTokenizer {

    private static final int MAX_WORDS_COUNT_TO_RETURN = 7;

    @Override
    public int findTokenStart(CharSequence text, int cursor) {
        int start = cursor;
        int wordsCounter = 0;
        // Walks back until the seventh whitespace-to-word boundary or index 0, so a token covers
        // at most seven words; the start then sits on that whitespace.
        while (start > 0 && wordsCounter < MAX_WORDS_COUNT_TO_RETURN) {
            start--;
            // when the cursor is at the end of a a word, adding a character is be part of the token
            if (start + 1 < text.length() // this check is to avoid IndexOutOfBound exceeeptions
                    && Character.isWhitespace(text.charAt(start)) && !Character.isWhitespace(text.charAt(start + 1))) {
                wordsCounter++;
            }
        }
        // Skip the whitespace the backward scan stopped on so the token begins at a word.
        while (start < cursor && Character.isWhitespace(text.charAt(start))) {
            start++;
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
