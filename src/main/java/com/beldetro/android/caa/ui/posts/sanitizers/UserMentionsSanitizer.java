package com.beldetro.android.caa.ui.posts.sanitizers;

import android.util.Pair;

import com.beldetro.android.caa.tvrooms.models.data.EmbeddedEntity;
import com.beldetro.android.caa.ui.posts.MentionSpan;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the leading words that still equal the original words at the same position. A mismatch
 * before the last word restarts the range after it.
 */
public class UserMentionsSanitizer extends MentionsSanitizer {

    @Override
    public EmbeddedEntity.EmbeddedEntityType getSanitizerType() {
        return EmbeddedEntity.EmbeddedEntityType.USER_MENTION;
    }

    @Override
    public Pair<Integer, Integer> getSanitizedMentionRelativeBoundaries(MentionSpan mention, String currentSpanText) {
        String[] originalMentionWords = splitWords(mention.getDisplayName().toString());
        String[] currentTextWords = splitWords(currentSpanText);

        int start = 0;
        int end = 0;
        // Example: original "Ann Lee", text "Ann Lex". Words ["Ann ","Lee"] and ["Ann ","Lex"]
        // give end 4, trimmed to 3, so (0, 3) is "Ann".
        for (int i = 0; i < currentTextWords.length; i++) {
            // check if words are identically
            // if they are increase the end with the length of the word
            if (i < originalMentionWords.length && currentTextWords[i].equals(originalMentionWords[i])) {
                end += currentTextWords[i].length();
                continue;
            }

            // if words are not identically and i + 1 is still withing boundary
            // increase the start and end to i + 1
            if (i < currentTextWords.length - 1) {
                // The mismatched word is skipped. Later words are still compared with the original
                // word at the same index.
                start = end + currentTextWords[i].length();
                end = start;
                continue;
            }

            // trim white space characters at the end
            if (end > 0) {
                while (end > start && Character.isWhitespace(currentSpanText.charAt(end - 1))) --end;
            }
        }

        // The display name becomes the kept text, so later sanitizing compares against it.
        mention.setDisplayName(currentSpanText.substring(start, end));
        return new Pair<Integer, Integer>(start, end);

    }

    /**
     * Splits words delimited by space character and any whitespace characters followed after the word
     */
    private String[] splitWords(String text) {
        // Each word keeps its trailing whitespace, so the words join back to the input and their
        // lengths add up to offsets. Leading whitespace becomes a word of its own.
        List<String> words = new ArrayList<String>();
        for (int i = 0; i < text.length(); ) {
            String word = "";
            for (; i < text.length() && !Character.isWhitespace(text.charAt(i)); word += text.charAt(i++));
            for (; i < text.length() && Character.isWhitespace(text.charAt(i)); word += text.charAt(i++));
            words.add(word);
        }
        return words.toArray(new String[words.size()]);
    }
}
