/*
 * Shows a tweet source's title and switches its text colour between two cached resource colours as
 * its selected state changes. All three constructors call init, which reads both colours once, so
 * later colour changes only pick between the stored values.
 */
package com.beldetro.android.caa.ui.shared.tweets.sources;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.externalnetworks.twitter.TweetSource;

/**
 * Represents a tweet source
 */
public class TweetSourceView extends TextView {

    private int selectedColor;
    private int unselectedColor;

    public TweetSourceView(Context context) {
        super(context);
        init();
    }

    public TweetSourceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TweetSourceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        selectedColor = getResources().getColor(R.color.bmy_coral);
        unselectedColor = getResources().getColor(R.color.text_darkgrey);
    }

    public void setSource(TweetSource filter) {
        setText(filter.getTitle());
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        setSourceColor(selected);
    }

    public void setSourceColor(boolean selected) {
        // Can be called on its own to recolour the text without changing the view's selected
        // state.
        setTextColor(selected ? selectedColor : unselectedColor);
    }

}
