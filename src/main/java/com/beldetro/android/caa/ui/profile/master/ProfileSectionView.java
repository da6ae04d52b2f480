/*
 * A tab-like section view that inflates its own layout holding a label, an optional icon and a
 * count. Label and icon can come from XML attributes at construction time, while the count is set
 * later by ProfileNavigationView and is replaced only when its formatted text changes.
 */
package com.beldetro.android.caa.ui.profile.master;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.ui.shared.AnimationUtils;

import misc.Utils;

public class ProfileSectionView extends FrameLayout {

    private TextView mText;
    private TextView mCount;

    public ProfileSectionView(Context context) {
        super(context);
        init(null);
    }

    public ProfileSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ProfileSectionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * Every constructor ends here; with no attributes, as in the code-only constructor, only the
     * layout is inflated and the label and icon keep their layout defaults.
     */
    private void init(AttributeSet attrs) {
        View.inflate(getContext(), R.layout.profile_section_view, this);

        mText = (TextView) findViewById(R.id.text);
        mCount = (TextView) findViewById(R.id.count);

        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ProfileSectionView);
            // Index 1 of the styleable array is read as the label and index 0 as the icon; a
            // missing value leaves the inflated default in place.
            String text = a.getString(1);
            if (text != null) {
                mText.setText(text);
            }

            Drawable icon = a.getDrawable(0);
            if (icon != null) {
                ImageView imageView = (ImageView) findViewById(R.id.icon);
                imageView.setImageDrawable(icon);
            }
            // Recycling hands the TypedArray back, so it must come after both reads.
            a.recycle();
        }
    }

    void setText(String text) {
        mText.setText(text);
    }

    /**
     * Plain count updates never animate.
     */
    void setCount(int count) {
        setCount(count, false);
    }

    /**
     * The count is shown through Utils.formatK. Text is only replaced (and faded in if animate) when the
     * formatted string changes, so setting the same value again does not replay the animation.
     */
    void setCount(int count, boolean animate) {
        String countText = Utils.formatK(count);
        if (!countText.equals(mCount.getText())) {
            mCount.setText(countText);
            if (animate) {
                AnimationUtils.animateFadeInOrOut(mCount, true);
            } else {
                // Without animation the count is made visible directly, whatever visibility it had
                // before.
                mCount.setVisibility(View.VISIBLE);
            }
        }
    }

}
