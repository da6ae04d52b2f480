/*
 * Keeps text on one line within its width by removing characters just before mEllipsisBreakIndex
 * and inserting an ellipsis there, so the text from that index on stays visible. mFullText holds
 * the caller's text. On each draw while mIsStale is set, resetText shortens the part before the
 * break one step at a time until a StaticLayout at the content width has a single line, then
 * writes the result through setText with mIsProgrammaticChange raised. A break index of 0 turns
 * the behaviour off.
 */
package com.beldetro.android.caa.ui.shared;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewWithInnerEllipsis extends TextView {

    private static final String ELLIPSIS = "…";

    private boolean mIsProgrammaticChange;
    private CharSequence mFullText;
    private boolean mIsStale;
    /**
     * Offset into mFullText where the kept tail starts; 0 disables truncation, and a value at or
     * past the text length ellipsizes only the end.
     */
    private int mEllipsisBreakIndex;

    public TextViewWithInnerEllipsis(Context context) {
        super(context);
        init();
    }

    public TextViewWithInnerEllipsis(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextViewWithInnerEllipsis(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // resetText shortens the text until it fits on exactly one line, matching these settings.
        setSingleLine();
        setMaxLines(1);
    }

    public void setEllipsisBreakIndex(int ellipsisBreakIndex) {
        this.mEllipsisBreakIndex = ellipsisBreakIndex;
        // A new break position makes the next onDraw recompute.
        mIsStale = true;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        // Text set by resetText also passes here and must not replace mFullText.
        if (!mIsProgrammaticChange) {
            mFullText = text;
            if (mEllipsisBreakIndex != 0) {
                mIsStale = true;
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (mEllipsisBreakIndex != 0) {
            mIsStale = true;
        }
    }

    @Override
    public void setEllipsize(TextUtils.TruncateAt where) {
        //do nothing
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);

        // Padding changes the content width, so it always marks stale, unlike text and size
        // changes, which do so only with a nonzero break.
        mIsStale = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mIsStale) {
            resetText();
        }
        super.onDraw(canvas);
    }

    private void resetText() {
        // With no break index nothing is shortened, and mIsStale stays set.
        if (mEllipsisBreakIndex == 0) {
            return;
        }
        if (mFullText == null) {
            mFullText = getText();
        }
        CharSequence workingText = mFullText;

        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        Layout layout = createWorkingLayout(workingText, width);
        // Example: for "abcdefgh" with break 6 the tail is "gh" and lastCharIndex starts at 5; the
        // first pass yields "abcd…gh", the next "abc…gh", and so on.
        int lastCharIndex = Math.min(mEllipsisBreakIndex, mFullText.length()) - 1;
        while (layout.getLineCount() > 1) {
            // Each pass moves back at least one character plus any trailing whitespace, ':', '.'
            // or '…'; offsets still match mFullText because workingText starts with its prefix. At
            // index 0 the prefix is empty, and the next pass gives -1, ending the loop even if the
            // text still does not fit.
            lastCharIndex = getIndexBeforeWhitespaceAndSpecialChars(workingText, lastCharIndex - 1);
            if (lastCharIndex == -1) {
                break;
            }
            workingText = createEllipsizeText(lastCharIndex);
            layout = createWorkingLayout(workingText, width);
        }

        // Only a changed text is set, and the finally clears the flag even if setText throws.
        if (!workingText.equals(getText())) {
            mIsProgrammaticChange = true;
            try {
                setText(workingText);
            } finally {
                mIsProgrammaticChange = false;
            }
        }
        mIsStale = false;
    }

    private CharSequence createEllipsizeText(int lastCharIndex) {
        CharSequence prefix = mFullText.subSequence(0, lastCharIndex);
        // A break at or past the end leaves no tail, giving plain end truncation such as "abc…".
        boolean hasPostfix = mEllipsisBreakIndex > 0 && mEllipsisBreakIndex < mFullText.length();
        CharSequence textWithInnerEllipsis;
        if (hasPostfix) {
            CharSequence postfix = mFullText.subSequence(mEllipsisBreakIndex, mFullText.length());
            textWithInnerEllipsis = TextUtils.concat(prefix, ELLIPSIS, postfix);
        } else {
            textWithInnerEllipsis = TextUtils.concat(prefix, ELLIPSIS);
        }
        return textWithInnerEllipsis;
    }

    private Layout createWorkingLayout(CharSequence workingText, int width) {
        // Only this layout's line count is read, so the spacing arguments do not change the
        // result.
        return new StaticLayout(workingText, getPaint(), width, Layout.Alignment.ALIGN_NORMAL, 0.0f, 0.0f, false);
    }

    // get index of char before text + any whitespace and other special chars that might not be visible as a last character.
    static int getIndexBeforeWhitespaceAndSpecialChars(CharSequence s, int beforeIndex) {
        // the first character is never removed, even if it is one of the special chars.
        while (beforeIndex > 1) {
            // The lowest index returned when starting above 1 is 1; starting values of 1 or below
            // come back unchanged, which is how -1 reaches resetText.
            char c = s.charAt(beforeIndex - 1);
            if (Character.isWhitespace(c)) {
                beforeIndex--;
                continue;
            }
            switch (c) {
                case ':':
                case '.':
                case '…':
                    beforeIndex--;
                    continue;
            }
            break;
        }

        return beforeIndex;
    }

}
