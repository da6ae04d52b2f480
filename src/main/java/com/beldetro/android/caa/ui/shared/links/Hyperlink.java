/*
 * Holds one URL found in a text, its start and end offsets, and the span to attach over that
 * range.
 */
package com.beldetro.android.caa.ui.shared.links;

public class Hyperlink {
    private final CharSequence mUrl;
    private final int mStart;
    private final int mEnd;
    /**
     * Set after construction by the gathering code and null until then; linkify reads it as the
     * span to attach.
     */
    private HyperlinkURLSpan mSpan;

    public Hyperlink(CharSequence url, int start, int end) {
        mUrl = url;
        mStart = start;
        mEnd = end;
    }

    public String getUrl() {
        return mUrl.toString();
    }

    public int getStart() {
        return mStart;
    }

    public int getEnd() {
        return mEnd;
    }

    public HyperlinkURLSpan getSpan() {
        return mSpan;
    }

    public void setSpan(HyperlinkURLSpan span) {
        mSpan = span;
    }
}
