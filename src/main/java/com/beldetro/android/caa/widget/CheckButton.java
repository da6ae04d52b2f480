package com.beldetro.android.caa.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.beldetro.android.caa.R;

/**
 * Compound button whose label switches between the unCheckedText and checkedText attribute
 * strings.
 */
public class CheckButton extends CompoundButton {
    //region Debugging

    protected static final String TAG = CheckButton.class.getSimpleName();
    //endregion

    //region Fields

    private String mUnCheckedText;
    private String mCheckedText;

    //endregion

    //region Constructors
    public CheckButton(final Context context) {

        // Built from code, no attributes are read, so both texts stay null and a state change
        // clears the label.
        this(context, null, 0);
    }

    public CheckButton(final Context context, final AttributeSet attrs) {

        this(context, attrs, 0);
    }

    public CheckButton(final Context context, final AttributeSet attrs, final int defStyle) {

        super(context, attrs, defStyle);

        //check for the custom attributes
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CheckButton);
            mUnCheckedText = typedArray.getString(R.styleable.CheckButton_unCheckedText);
            mCheckedText = typedArray.getString(R.styleable.CheckButton_checkedText);
            typedArray.recycle();
            setText(isChecked() ? mCheckedText : mUnCheckedText);
        }

        setClickable(true);

        //we are not using the checked text and style that come from the CompoundButton
        setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                // CompoundButton fires this only on a real change, so the setChecked call inside
                // setState does not fire it again.
                setState(isChecked);

            }
        });
    }



    //endregion

    //region Public


    public void setState(final boolean isChecked) {
        //to be sure of setting the right text, only trust the isChecked value from the button and not from our direct call
        setChecked(isChecked);
        setText(isChecked() ? mCheckedText : mUnCheckedText);
    }
    //endregion
}
