/*
 * Comment editor that rescans its text for web URLs after a space or line break is typed or text
 * is pasted, and reports each match to an optional HyperlinkListener. Scans only build Hyperlink
 * objects; spans reach the text only through linkify, which setTextAndLinkify runs for every
 * match. onTextChanged sets mShouldGatherLinks, and afterTextChanged scans once and clears it.
 */
package com.beldetro.android.caa.ui.shared.links;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Patterns;

import com.beldetro.android.caa.ui.posts.CommentEditTextView;
import com.beldetro.android.caa.utils.collections.Lists;

import java.util.List;
import java.util.regex.Matcher;

public class LinkEnabledCommentEditTextView extends CommentEditTextView implements TextWatcher {
    private HyperlinkListener mListener;
    private boolean mShouldGatherLinks;

    public LinkEnabledCommentEditTextView(Context context) {
        super(context);
        init();
    }

    public LinkEnabledCommentEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LinkEnabledCommentEditTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        addTextChangedListener(this);
    }

    public void setHyperlinkListener(HyperlinkListener listener) {
        mListener = listener;
    }

    /**
     * Copies the text, adds the link's span to the copy, sets it back and moves the cursor to the
     * end. Out-of-range offsets are caught, but the text is still reset. Because setText runs this
     * view's TextWatcher, text containing a space or line break starts another scan.
     */
    public void linkify(Hyperlink link) {
        SpannableString s = new SpannableString(getText());
        try {
            s.setSpan(link.getSpan(), link.getStart(), link.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (IndexOutOfBoundsException e) {
            // ignore links that no longer fit the current text
        }
        setText(s);
        setSelection(getText().length());
    }

    private List<Hyperlink> gatherLinks() {
        SpannableString s = new SpannableString(getText());

        // Unlike Linkify.gatherLinks, matches here are not checked against mention spans.
        Matcher m = Patterns.WEB_URL.matcher(s);
        final List<Hyperlink> links = Lists.newArrayList();
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            Hyperlink link = new Hyperlink(s.subSequence(start, end), start, end);
            link.setSpan(new HyperlinkURLSpan(getContext(), link));

            if (mListener != null) {
                // The second argument is the number of links found before this one, so the first
                // match reports 0.
                mListener.onHyperlinkDetected(link, links.size());
            }
            links.add(link);
        }

        return links;
    }

    public void setTextAndLinkify(CharSequence text) {
        super.setText(text);

        for (Hyperlink link : gatherLinks()) {
            linkify(link);
        }
    }

    public void setTextAndGatherLinks(CharSequence text) {
        super.setText(text);

        // Only reports links to the listener; no spans are added.
        gatherLinks();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // should gather links on a space or a line break
        for (int i = start, lastCharToCheck = start + count - 1; i <= lastCharToCheck; ++i) {
            char changedChar = s.charAt(i);
            switch (changedChar) {
                case ' ':
                case '\n':
                case '\r':
                    mShouldGatherLinks = true;
                    return;
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (mShouldGatherLinks) {
            gatherLinks();
            mShouldGatherLinks = false;
        }
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        boolean ret = super.onTextContextMenuItem(id);

        // A pasted URL need not contain a space or line break, so paste starts a scan on its own.
        if (id == android.R.id.paste) {
            gatherLinks();
        }

        return ret;
    }

}
