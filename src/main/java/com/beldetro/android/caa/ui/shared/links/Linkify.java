/*
 * Finds web URLs in a text and attaches HyperlinkURLSpan objects to a TextView's spannable text.
 * gatherLinks builds Hyperlink objects with their spans, then linkify adds each span over its
 * range and sets the text back.
 */
package com.beldetro.android.caa.ui.shared.links;

import android.content.Context;
import android.text.Spannable;
import android.text.Spanned;
import android.util.Patterns;
import android.widget.TextView;

import com.beldetro.android.caa.utils.collections.Lists;

import java.util.List;
import java.util.regex.Matcher;

public class Linkify {
    public static List<Hyperlink> gatherLinks(Context context, CharSequence s) {
        final Matcher m = Patterns.WEB_URL.matcher(s);
        final List<Hyperlink> links = Lists.newArrayList();
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            CharSequence span = s.subSequence(start, end);
            // A match overlapping an existing ClickableMentionSpan is skipped; text without spans
            // never has mentions.
            if (!isMention(s, start, end)) {
                Hyperlink link = new Hyperlink(span, start, end);
                link.setSpan(new HyperlinkURLSpan(context, link));
                links.add(link);
            }
        }
        return links;
    }

    public static void linkify(TextView textView, Hyperlink link) {
        // The cast requires the view's text to be Spannable, which the link-enabled views ensure
        // by forcing BufferType.SPANNABLE.
        Spannable spannable = (Spannable) textView.getText();
        spannable.setSpan(link.getSpan(),
            link.getStart(), link.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannable);
    }

    private static boolean isMention(CharSequence span, int start, int end) {
        return (span instanceof Spanned) &&
                (((Spanned) span).getSpans(start, end, ClickableMentionSpan.class).length > 0);
    }
}
