package com.beldetro.android.caa.ui.shared;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldetro.android.caa.R;

/**
 * A settings row: a title, an optional description under it, and a check box that follows the
 * row's checked state. Title and description may come from the layout (android:text,
 * description).
 */
public class CheckedTitleAndDescView extends LinearLayout implements Checkable {

    private final TextView mTitle;
    private final TextView mDescription;
    private final CheckBox mCheckBox;

    public CheckedTitleAndDescView(Context context) {
        this(context, null);
    }

    public CheckedTitleAndDescView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        inflate(context, R.layout.checked_text_and_desc, this);
        mTitle = (TextView) findViewById(R.id.checked_title);
        mDescription = (TextView) findViewById(R.id.checked_description);
        mCheckBox = (CheckBox) findViewById(R.id.checked_checkbox);
        // The row takes the taps, not the box.
        mCheckBox.setClickable(false);
        mCheckBox.setFocusable(false);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CheckedTitleAndDescView);
            setTitle(a.getString(R.styleable.CheckedTitleAndDescView_android_text));
            setDescription(a.getString(R.styleable.CheckedTitleAndDescView_description));
            a.recycle();
        } else {
            setDescription(null);
        }
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    /** An empty description hides its line. */
    public void setDescription(String description) {
        mDescription.setText(description);
        mDescription.setVisibility(TextUtils.isEmpty(description) ? GONE : VISIBLE);
    }

    @Override
    public void setChecked(boolean checked) {
        mCheckBox.setChecked(checked);
    }

    @Override
    public boolean isChecked() {
        return mCheckBox.isChecked();
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }
}
