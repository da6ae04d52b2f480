/*
 * Compound view pairing a PostEditText, capped at 140 characters, with a counter showing how many
 * characters remain. Every edit refreshes the counter, tells the listener whether the text is
 * empty and marks the view dirty. The programmatic setText methods clear the dirty flag after
 * their own edit event, so hasTextChanged reflects only later edits. extraChars lets a caller use
 * up part of the 140-character budget without typing.
 */
package com.beldetro.android.caa.ui.shared;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldetro.android.caa.R;

public class PostTextView extends LinearLayout {

    public interface KeyboardHideListener {
        void expandPopup();
    }

    public interface OnTextChangedListener {
        void onTextChanged(boolean empty);
    }

    private PostEditText txtPost;
    private TextView txtCount;
    private boolean dirty;
    private int extraChars = 0;
    private OnTextChangedListener onTextChangedListener;

    public PostTextView(Context context) {
        super(context);
        init();
    }

    public PostTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PostTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.HORIZONTAL);
        inflate(getContext(), R.layout.post_textview, this);

        txtPost = (PostEditText) findViewById(R.id.posttextview_text);
        // This limit and the 140 in updatePostCount must stay equal, or the counter will disagree
        // with what can be typed.
        txtPost.setFilters(new InputFilter[]{new InputFilter.LengthFilter(140)});
        txtCount = (TextView) findViewById(R.id.posttextview_count);

        txtPost.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Runs for user typing and for setText alike. This is why setText resets dirty only
            // afterwards.
            public void afterTextChanged(Editable s) {
                updatePostCount();
                dirty = true;
            }
        });

        TypefaceUtil.setRobotoRegular(txtPost);
        TypefaceUtil.setRobotoRegular((TextView) findViewById(R.id.posttextview_edit_message));
        TypefaceUtil.setRobotoItalic(txtCount);
    }

    /**
     * @param onTextChangedListener to listen for when text is changed in this view
     */
    public void setOnTextChangedListener(OnTextChangedListener onTextChangedListener) {
        this.onTextChangedListener = onTextChangedListener;
    }


    private void updatePostCount() {
        // For example, 100 typed characters plus extraChars 20 give len 120, and the counter shows
        // "20 ". The filter limits only typed text, so a large extraChars can push the counter
        // below zero. With empty text and extraChars 5, the listener receives false.
        int len = txtPost.getText().length() + extraChars;
        txtCount.setText(Integer.toString(140 - len) + " ");

        if (onTextChangedListener != null)
            onTextChangedListener.onTextChanged(len == 0);
    }

    public void setHint(int hintId) {
        txtPost.setHint(hintId);
    }

    public void setHint(String hintMsg) {
        txtPost.setHint(hintMsg);
    }

    public void setText(int textId) {
        txtPost.setText(textId);
        // Moves the cursor to the end. dirty is cleared here because the setText above has already
        // set it through afterTextChanged.
        txtPost.setSelection(txtPost.getText().length());
        dirty = false;
        updatePostCount();
    }

    public void setText(String string) {
        txtPost.setText(string);
        txtPost.setSelection(txtPost.getText().length());
        dirty = false;
        updatePostCount();
    }

    /**
     * Trimmed, so its length can be shorter than what the counter counted.
     */
    public String getText() {
        return txtPost.getText().toString().trim();
    }

    public boolean hasTextChanged() {
        return dirty;
    }

    public PostEditText getTxtPost() {
        return txtPost;
    }

    /**
     * Stores the reserved count and refreshes the counter and listener right away.
     */
    public void updatePostCount(int extraChars) {
        this.extraChars = extraChars;
        updatePostCount();
    }
}
