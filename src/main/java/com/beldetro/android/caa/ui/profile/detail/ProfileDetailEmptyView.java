/*
 * Compound view that inflates profile_detail_empty_view into itself and shows a message, with an
 * optional drawable above it, in a single TextView. Text and drawable can come from XML attributes
 * at construction or from the setters afterwards.
 */
package com.beldetro.android.caa.ui.profile.detail;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.beldetro.android.caa.R;

public class ProfileDetailEmptyView extends FrameLayout {

    private TextView mText;

    public ProfileDetailEmptyView(Context context) {
        super(context);
        // Code-only construction passes null attrs, so init skips the attribute read and the text
        // stays as the layout defines it.
        init(null);
    }

    public ProfileDetailEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ProfileDetailEmptyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * Inflation must come before findViewById, because the TextView exists only once the layout is
     * attached to this frame.
     */
    private void init(AttributeSet attrs) {
        View.inflate(getContext(), R.layout.profile_detail_empty_view, this);

        mText = (TextView) findViewById(R.id.text);

        if (attrs != null) {
            TypedArray array = getContext()
                    .obtainStyledAttributes(attrs, R.styleable.ProfileDetailEmptyView);

            // Indexes 0 and 1 follow the attribute order of the ProfileDetailEmptyView styleable;
            // an attribute left out of the XML reads as null and is passed straight to the setter.
            String text = array.getString(0);
            setText(text);

            Drawable drawable = array.getDrawable(1);
            setDrawable(drawable);

            // The TypedArray is handed back to the framework here and must not be read afterwards.
            array.recycle();
        }
    }

    public void setText(String text) {
        mText.setText(text);
    }

    public void setText(int textResId) {
        mText.setText(textResId);
    }

    /**
     * Puts the drawable in the top slot, above the text, and clears the other three slots.
     */
    public void setDrawable(Drawable drawable) {
        mText.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
    }

    public void setDrawable(int drawableResId) {
        mText.setCompoundDrawablesWithIntrinsicBounds(0, drawableResId, 0, 0);
    }
}
