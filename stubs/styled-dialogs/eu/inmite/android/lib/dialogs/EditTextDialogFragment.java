package eu.inmite.android.lib.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;

/**
 * Stand-in for the styled dialogs library (not served): a dialog asking for a line of text. The
 * buttons and a cancel hand the typed text to the listener; the dialog closes after a button.
 */
public class EditTextDialogFragment extends BaseDialogFragment {

    protected static final String ARG_TITLE = "title";
    protected static final String ARG_HINT = "hint";
    protected static final String ARG_POSITIVE_BUTTON = "positive_button";
    protected static final String ARG_NEGATIVE_BUTTON = "negative_button";

    private IEditTextDialogListener mListener;
    private EditText mEditText;

    public static EditTextDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
        return new EditTextDialogBuilder(context, fragmentManager);
    }

    void setListener(IEditTextDialogListener listener) {
        mListener = listener;
    }

    private int getRequestCode() {
        return getArguments().getInt(BaseDialogBuilder.ARG_REQUEST_CODE, BaseDialogBuilder.DEFAULT_REQUEST_CODE);
    }

    private String getText() {
        return mEditText == null ? "" : mEditText.getText().toString();
    }

    @Override
    protected Builder build(Builder builder) {
        Bundle args = getArguments();
        builder.setTitle(args.getCharSequence(ARG_TITLE));
        mEditText = new EditText(builder.getContext());
        mEditText.setId(android.R.id.edit);
        mEditText.setHint(args.getCharSequence(ARG_HINT));
        builder.setView(mEditText);

        CharSequence positive = args.getCharSequence(ARG_POSITIVE_BUTTON);
        if (positive != null) {
            builder.setPositiveButton(positive, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onPositiveButtonClicked(getText(), getRequestCode());
                    }
                    dismiss();
                }
            });
        }
        CharSequence negative = args.getCharSequence(ARG_NEGATIVE_BUTTON);
        if (negative != null) {
            builder.setNegativeButton(negative, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onNegativeButtonClicked(getText(), getRequestCode());
                    }
                    dismiss();
                }
            });
        }
        return builder;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mListener != null) {
            mListener.onCancelled(getText(), getRequestCode());
        }
    }

    public static class EditTextDialogBuilder extends BaseDialogBuilder<EditTextDialogBuilder> {

        private CharSequence mTitle;
        private CharSequence mHint;
        private CharSequence mPositiveButtonText;
        private CharSequence mNegativeButtonText;
        private IEditTextDialogListener mListener;

        protected EditTextDialogBuilder(Context context, FragmentManager fragmentManager) {
            super(context, fragmentManager, EditTextDialogFragment.class);
        }

        @Override
        protected EditTextDialogBuilder self() {
            return this;
        }

        public EditTextDialogBuilder setTitle(int titleResourceId) {
            return setTitle(mContext.getText(titleResourceId));
        }

        public EditTextDialogBuilder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public EditTextDialogBuilder setHint(int hintResourceId) {
            return setHint(mContext.getText(hintResourceId));
        }

        public EditTextDialogBuilder setHint(CharSequence hint) {
            mHint = hint;
            return this;
        }

        public EditTextDialogBuilder setPositiveButtonText(int textResourceId) {
            return setPositiveButtonText(mContext.getText(textResourceId));
        }

        public EditTextDialogBuilder setPositiveButtonText(CharSequence text) {
            mPositiveButtonText = text;
            return this;
        }

        public EditTextDialogBuilder setNegativeButtonText(int textResourceId) {
            return setNegativeButtonText(mContext.getText(textResourceId));
        }

        public EditTextDialogBuilder setNegativeButtonText(CharSequence text) {
            mNegativeButtonText = text;
            return this;
        }

        public EditTextDialogBuilder setListener(IEditTextDialogListener listener) {
            mListener = listener;
            return this;
        }

        @Override
        protected Bundle prepareArguments() {
            Bundle args = new Bundle();
            args.putCharSequence(ARG_TITLE, mTitle);
            args.putCharSequence(ARG_HINT, mHint);
            args.putCharSequence(ARG_POSITIVE_BUTTON, mPositiveButtonText);
            args.putCharSequence(ARG_NEGATIVE_BUTTON, mNegativeButtonText);
            return args;
        }

        @Override
        protected void configure(BaseDialogFragment fragment) {
            ((EditTextDialogFragment) fragment).setListener(mListener);
        }
    }
}
