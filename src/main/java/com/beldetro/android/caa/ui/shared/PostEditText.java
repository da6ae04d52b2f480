package com.beldetro.android.caa.ui.shared;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * The text field of a PostTextView. When Back closes the keyboard, the
 * {@link PostTextView.KeyboardHideListener} (if any) is told, so the popup around it can grow back.
 */
public class PostEditText extends EditText {

    private PostTextView.KeyboardHideListener mKeyboardHideListener;

    public PostEditText(Context context) {
        super(context);
    }

    public PostEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PostEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setKeyboardHideListener(PostTextView.KeyboardHideListener keyboardHideListener) {
        mKeyboardHideListener = keyboardHideListener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && mKeyboardHideListener != null) {
            mKeyboardHideListener.expandPopup();
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
