/*
 * Shows text cut to a line limit and ended with an ellipsis, redoing the cut lazily in onDraw
 * whenever mIsStale is set. The caller's untruncated text is kept in mFullText. resetText measures
 * it with throwaway StaticLayouts, shortens it and writes the result back through setText while
 * mIsProgrammaticChange is raised, so onTextChanged does not mistake the shortened copy for new
 * content. The limit is mMaxLines, or, while mMaxLines is Integer.MAX_VALUE, as many lines as fit
 * fully in the view's height. Registered EllipsizeListeners are called when added and then only
 * when the ellipsized state flips.
 */
package com.beldetro.android.caa.ui.shared;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.Spannable;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

public class TextViewMultilineEllipse extends TextView {

    private static final String DEFAULT_ELLIPSIS = "…";
    /**
     * A HashSet, so adding the same listener twice keeps a single entry.
     */
    private final Set<EllipsizeListener> mEllipsizeListeners = new HashSet<EllipsizeListener>();

    /**
     * True only around the setText in resetText, telling onTextChanged to leave mFullText alone.
     */
    private boolean mIsProgrammaticChange;
    /**
     * Text as last set by a caller; if still null when resetText runs, it falls back to getText.
     */
    private CharSequence mFullText;
    private int mMaxLines = Integer.MAX_VALUE;
    // No initializers: the superclass constructor may call setLineSpacing before they would run.
    private float mLineSpacingMultiplier;
    private float mLineAdditionalVerticalPadding;
    private boolean mIsLineSpacingSet;
    private CharSequence mEllipsis = DEFAULT_ELLIPSIS;

    private boolean mIsEllipsized;
    /**
     * Set by changes that can alter the cut (text, maxLines, and in height-based mode size and
     * padding), cleared at the end of resetText.
     */
    private boolean mIsStale;

    public TextViewMultilineEllipse(Context context) {
        super(context);
        init(null);
    }

    public TextViewMultilineEllipse(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public TextViewMultilineEllipse(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // Keeps a multiplier already set by a superclass-constructor call to setLineSpacing;
        // otherwise 1.0, normal spacing, is what createWorkingLayout measures with.
        if (!mIsLineSpacingSet) {
            mLineSpacingMultiplier = 1.0f;
        }
        if (attrs != null) {
            //We use our own TextUtils.TruncateAt.END
            super.setEllipsize(null);

            // Reads android:maxLines, defaulting to Integer.MAX_VALUE, which selects the
            // height-based line count.
            TypedArray a = getContext().obtainStyledAttributes(attrs, new int[]{android.R.attr.maxLines});
            int maxLines = a.getInt(0, Integer.MAX_VALUE);
            setMaxLines(maxLines);

            a.recycle();
        }
    }

    /**
     * Add a listener for ellipsis state change.
     * Listener will be notified immediately with current ellipsis state after added.
     *
     * @param listener the listener to be added.
     */
    public void addEllipsizeListener(EllipsizeListener listener) {
        if (listener == null) {
            // A null listener throws here, so notifyListeners never meets null.
            throw new IllegalStateException(EllipsizeListener.class.getName() + " must not be null.");
        }
        mEllipsizeListeners.add(listener);
        // Even a listener that was already registered gets the current state again.
        listener.onEllipsizeStateChanged(this, mIsEllipsized);
    }

    public void removeEllipsizeListener(EllipsizeListener listener) {
        mEllipsizeListeners.remove(listener);
    }

    private void notifyListeners(boolean isEllipsized) {
        for (EllipsizeListener listener : mEllipsizeListeners) {
            listener.onEllipsizeStateChanged(this, isEllipsized);
        }
    }

    /**
     * Check if current text is ellipsized
     *
     * @return <code>true</code> if ellipsized, otherwise <code>false</code>
     */
    public boolean isEllipsized() {
        return mIsEllipsized;
    }

    public void setEllipsis(CharSequence ellipsis) {
        // Does not set mIsStale, so a new ellipsis appears only after the next change that does.
        this.mEllipsis = ellipsis;
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        mMaxLines = maxLines;
        // The cut depends on the line limit, so the next onDraw recomputes it.
        mIsStale = true;
    }

    @Override
    public int getMaxLines() {
        return mMaxLines;
    }

    /**
     * @return <code>true</code> if ellipsize last fully visible line, otherwise <code>false</code>
     */
    public boolean isEllipsizingLastFullyVisibleLine() {
        // Integer.MAX_VALUE marks "no explicit limit": getLinesCount then derives the limit from
        // the view height.
        return mMaxLines == Integer.MAX_VALUE;
    }

    @Override
    public void setLineSpacing(float additionalVerticalPadding, float multiplier) {
        // The values are copied because createWorkingLayout must measure with the same spacing the
        // view draws with.
        mLineAdditionalVerticalPadding = additionalVerticalPadding;
        mLineSpacingMultiplier = multiplier;
        mIsLineSpacingSet = true;

        super.setLineSpacing(additionalVerticalPadding, multiplier);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        // setText from resetText also lands here; skipping it keeps mFullText as the full text.
        if (!mIsProgrammaticChange) {
            mFullText = text;
            mIsStale = true;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // In height-based mode a new size changes how many lines fit, so the cut must be redone.
        if (isEllipsizingLastFullyVisibleLine()) {
            mIsStale = true;
        }
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);

        // Padding shrinks the content height in height-based mode, changing the fully visible line
        // count.
        if (isEllipsizingLastFullyVisibleLine()) {
            mIsStale = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Truncation runs right before drawing, when getWidth and getHeight hold the final size.
        if (mIsStale) {
            resetText();
        }
        super.onDraw(canvas);
    }

    private void resetText() {
        if (mFullText == null) {
            mFullText = getText();
        }
        boolean isEllipsized = false;
        CharSequence workingText = mFullText;
        int linesCount = getLinesCount();
        Layout layout = createWorkingLayout(workingText);
        if (layout.getLineCount() > linesCount) {
            int lastCharIndex = layout.getLineEnd(linesCount - 1);

            // get valid last char index
            lastCharIndex = getIndexBeforeWhitespaceAndSpecialChars(workingText, lastCharIndex);

            // truncate the text
            workingText = workingText.subSequence(0, lastCharIndex);

            // The ellipsis itself can push the text onto an extra line, so whole words are dropped
            // from the end until text plus ellipsis fit; when no earlier break is found the loop
            // stops and the result may still overflow.
            while (createWorkingLayout(TextUtils.concat(workingText, mEllipsis)).getLineCount() > linesCount) {
                int lastSpace = findPreviousEndChar(workingText);
                if (lastSpace == -1) {
                    break;
                }
                workingText = workingText.subSequence(0, lastSpace);
            }
            workingText = TextUtils.concat(workingText, mEllipsis);
            isEllipsized = true;
        }

        // An unchanged text is not set again, avoiding another invalidate from inside onDraw;
        // TextUtils.equals compares characters, not CharSequence types.
        if (!TextUtils.equals(workingText, getText())) {
            mIsProgrammaticChange = true;
            // The finally clears the flag even if setText throws, so later caller edits still
            // update mFullText.
            try {
                setText(workingText);
            } finally {
                mIsProgrammaticChange = false;
            }
        }
        mIsStale = false;

        // Listeners hear only transitions, not every recompute.
        if (isEllipsized != mIsEllipsized) {
            mIsEllipsized = isEllipsized;
            notifyListeners(isEllipsized);

            // The movement method is set on becoming ellipsized with a Spannable ellipsis and is
            // not removed when the text later fits.
            if (mIsEllipsized && mEllipsis instanceof Spannable) {
                //allow mEllipsis markup to be clickable
                setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    private int getLinesCount() {
        int linesCount;
        // In height mode at least one line is kept, even when the view is shorter than one line or
        // not yet measured, where the count comes out 0 or below.
        if (isEllipsizingLastFullyVisibleLine()) {
            linesCount = getFullyVisibleLinesCount();

            if (linesCount < 1) {
                linesCount = 1;
            }
        } else {
            linesCount = mMaxLines;
        }
        return linesCount;
    }

    /**
     * @return how many fully visible lines
     */
    private int getFullyVisibleLinesCount() {
        // An empty layout still has one line, whose bottom gives the height of one line under the
        // current spacing settings.
        Layout layout = createWorkingLayout("");
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int lineHeight = layout.getLineBottom(0);

        // Integer division drops a partly visible line: 100 px of content height with 30 px lines
        // gives 3.
        return height / lineHeight;
    }

    static int findPreviousEndChar(CharSequence text) {
        // Scans back for the last whitespace, then strips trailing whitespace, ':', '.' and '…':
        // for "ab cd" the space at index 2 gives 2, so the caller keeps "ab". Returns -1 only when
        // nothing was removed, i.e. no whitespace and no trailing special character, which
        // includes empty text.
        int endChar = text.length();

        //needs to check the endChar only if length is greater than zero
        for (int i = endChar; i > 0; i--) {
            if (Character.isWhitespace(text.charAt(i - 1))) {
                endChar = i - 1;
                break;
            }
        }
        endChar = getIndexBeforeWhitespaceAndSpecialChars(text, endChar);

        // if we reached the text.length(), we didn't find anything so return -1.
        return endChar == text.length() ? -1 : endChar;
    }

    // get index of char before text + any whitespace and other special chars that might not be visible as a last character.
    static int getIndexBeforeWhitespaceAndSpecialChars(CharSequence s, int beforeIndex) {
        // the first character is never removed, even if it is one of the special chars.
        while (beforeIndex > 1) {
            // Example: in "Hi. Yo" with beforeIndex 4, the space at 3 and the '.' at 2 are skipped
            // and 2 is returned, so the caller keeps "Hi".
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

    private Layout createWorkingLayout(CharSequence workingText) {
        // Measures at the content width (view width minus horizontal padding) without extra font
        // padding, using the spacing copies kept by setLineSpacing.
        return new StaticLayout(workingText, getPaint(), getWidth() - getPaddingLeft() - getPaddingRight(), Layout.Alignment.ALIGN_NORMAL, mLineSpacingMultiplier, mLineAdditionalVerticalPadding, false);
    }

    /**
     * Ignores every caller so the platform's truncation never runs alongside resetText.
     */
    @Override
    public void setEllipsize(TextUtils.TruncateAt where) {
        //do nothing
    }

    /**
     * Callback notified when the ellipsized state of the TextView changes.
     */
    public interface EllipsizeListener {
        /**
         * Called with the view and its state on registration and on each state change.
         */
        void onEllipsizeStateChanged(TextViewMultilineEllipse textView, boolean isEllipsized);
    }
}
