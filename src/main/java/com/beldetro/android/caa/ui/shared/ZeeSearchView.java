/*
 * Inflates its layout into itself and keeps the text field, clear button and voice button. Nearly
 * every public method passes straight through to the auto-complete text field. A text watcher
 * keeps the clear button visible only while there is text. The clear button has no built-in
 * action: a caller supplies one through setOnClearButtonClickListener, usually calling clearQuery.
 */
package com.beldetro.android.caa.ui.shared;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.beldetro.android.caa.R;

/**
 * The search field shown in the action bar: a text field with predictions in a drop-down, a clear
 * button (shown while there is text) and a voice search button.
 */
public class ZeeSearchView extends LinearLayout {

    private final ZeeAutoCompleteTextView mQueryTextView;
    private final View mClearButton;
    private final View mVoiceButton;

    public ZeeSearchView(Context context) {
        super(context);
        // The layout is inflated with this view as root, so its views become children here and
        // must carry the three ids looked up below.
        inflate(context, R.layout.actionbar_search, this);
        mQueryTextView = (ZeeAutoCompleteTextView) findViewById(R.id.text);
        mClearButton = findViewById(R.id.clear);
        mVoiceButton = findViewById(R.id.voice);
        mQueryTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, including setQuery and clearQuery, so the button tracks
                // text however it is set.
                updateClearButton();
            }
        });
        // Sets the starting state, since the layout may start with text.
        updateClearButton();
    }

    private void updateClearButton() {
        // Empty text hides the button with GONE, so it takes no space.
        mClearButton.setVisibility(TextUtils.isEmpty(mQueryTextView.getText()) ? GONE : VISIBLE);
    }

    /** Focuses the text field and brings up the keyboard for it. */
    public void requestFocus(Activity activity) {
        mQueryTextView.requestFocus();
        // The keyboard request is skipped if the service is missing; SHOW_IMPLICIT asks for the
        // keyboard without forcing it.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(mQueryTextView, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void clearFocus() {
        // The field gives up focus before the container, since the field is what holds it.
        mQueryTextView.clearFocus();
        super.clearFocus();
    }

    public String getQuery() {
        return mQueryTextView.getText().toString();
    }

    public void setQuery(String query) {
        mQueryTextView.setText(query);
        // Moves the cursor to the end of the new text so typing continues after it.
        mQueryTextView.setSelection(mQueryTextView.getText().length());
    }

    public void clearQuery() {
        mQueryTextView.setText("");
    }

    public void setSearchHint(CharSequence hint) {
        mQueryTextView.setHint(hint);
    }

    /**
     * The bound demands both ListAdapter and Filterable, the types the auto-complete field needs
     * to filter predictions as the user types.
     */
    public <T extends ListAdapter & Filterable> void setAdapter(T adapter) {
        mQueryTextView.setAdapter(adapter);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        mQueryTextView.setOnEditorActionListener(listener);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mQueryTextView.setOnItemClickListener(listener);
    }

    public void setReplaceTextWithAutoCompletion(boolean replace) {
        mQueryTextView.setReplaceTextWithAutoCompletion(replace);
    }

    public void setOnClearButtonClickListener(View.OnClickListener listener) {
        mClearButton.setOnClickListener(listener);
    }

    public void setOnGoogleVoiceButtonClickListener(View.OnClickListener listener) {
        mVoiceButton.setOnClickListener(listener);
    }

    public void hideGoogleVoiceButton() {
        mVoiceButton.setVisibility(GONE);
    }

    public void showDropDown() {
        mQueryTextView.showDropDown();
    }

    public void dismissDropDown() {
        mQueryTextView.dismissDropDown();
    }

    public boolean isDropDownShowing() {
        return mQueryTextView.isPopupShowing();
    }
}
