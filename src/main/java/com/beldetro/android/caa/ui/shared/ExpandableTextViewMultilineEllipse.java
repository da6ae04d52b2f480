/*
 * Vertical layout that wraps a TextViewMultilineEllipse and an expand arrow, both inflated from
 * its layout. init reads the collapsed and expanded line limits, text size and text colour from
 * XML attributes. It starts the text at the collapsed limit and passes the text view, arrow and
 * both limits to a TextViewExpander. Each setText overload runs mExpander.init(this) after
 * changing the text.
 */
package com.beldetro.android.caa.ui.shared;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.beldetro.android.caa.R;

public class ExpandableTextViewMultilineEllipse extends LinearLayout {
    /**
     * Used when no attributes are given or the attribute is unset: 2 lines collapsed, 25 expanded.
     */
    private static final int DEFAULT_MAX_LINES_COLLAPSED = 2;
    private static final int DEFAULT_MAX_LINES_EXPANDED = 25;

    private TextViewMultilineEllipse mTextView;
    private TextViewExpander mExpander;

    public ExpandableTextViewMultilineEllipse(Context context) {
        super(context);
        init(null);
    }

    public ExpandableTextViewMultilineEllipse(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ExpandableTextViewMultilineEllipse(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // Inflating with this as parent attaches the layout's children directly here, so the
        // findViewById calls below can find them.
        inflate(getContext(), R.layout.expandable_text_view_multiline_ellipse, this);

        mTextView = (TextViewMultilineEllipse) findViewById(R.id.text);
        setOrientation(LinearLayout.VERTICAL);
        ViewUtils.setBackgroundDrawableRetainingPadding(this, getResources().getDrawable(R.drawable.selector_item_b));

        // The code-only constructor passes null attrs, which leaves these defaults in place.
        int minLines = DEFAULT_MAX_LINES_COLLAPSED;
        int maxLines = DEFAULT_MAX_LINES_EXPANDED;

        if (attrs != null) {
            TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.ExpandableTextViewMultilineEllipse);

            minLines = attributes.getInt(R.styleable.ExpandableTextViewMultilineEllipse_maxLinesCollapsed, DEFAULT_MAX_LINES_COLLAPSED);
            maxLines = attributes.getInt(R.styleable.ExpandableTextViewMultilineEllipse_maxLinesExpanded, DEFAULT_MAX_LINES_EXPANDED);

            // getDimension returns pixels, hence COMPLEX_UNIT_PX below; 0 stands for an absent
            // attribute and keeps the text view's own size.
            float textSize = attributes.getDimension(R.styleable.ExpandableTextViewMultilineEllipse_android_textSize, 0);

            if (textSize != 0) {
                mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }

            ColorStateList color = attributes.getColorStateList(R.styleable.ExpandableTextViewMultilineEllipse_android_textColor);
            if (color != null) {
                mTextView.setTextColor(color);
            }

            // Every value is read before the TypedArray is recycled.
            attributes.recycle();
        }

        // It doesn't make sense to have different sizes for the text when expanded
        // Don't take into consideration the case that we want the text expanded by default
        // that can be easily changed if needed.
        mTextView.setMaxLines(minLines);

        // The Pair holds the collapsed limit first and the expanded limit second.
        mExpander = new TextViewExpander(mTextView, (ImageView) findViewById(R.id.expand_arrow), Pair.create(minLines, maxLines));
    }

    public void setText(CharSequence text) {
        mTextView.setText(text);

        // TextView is always setup in a way where it can always expand
        mExpander.init(this);
    }

    public void setText(int text) {
        mTextView.setText(text);

        // TextView is always setup in a way where it can always expand
        mExpander.init(this);
    }

}
