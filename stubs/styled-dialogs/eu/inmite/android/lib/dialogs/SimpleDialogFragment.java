package eu.inmite.android.lib.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

/**
 * Stand-in for the styled dialogs library (not served): a dialog with a title, a message and up to
 * two buttons. A button or a cancel is told to the listener given to the builder; without one, to
 * the target fragment, else to the activity, when they implement ISimpleDialogListener (buttons)
 * or ISimpleDialogCancelListener (cancel). The dialog closes after a button.
 */
public class SimpleDialogFragment extends BaseDialogFragment {

    protected static final String ARG_TITLE = "title";
    protected static final String ARG_MESSAGE = "message";
    protected static final String ARG_POSITIVE_BUTTON = "positive_button";
    protected static final String ARG_NEGATIVE_BUTTON = "negative_button";

    private IDialogListener mListener;

    public static SimpleDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
        return new SimpleDialogBuilder(context, fragmentManager, SimpleDialogFragment.class);
    }

    protected int getRequestCode() {
        Bundle args = getArguments();
        return args == null ? BaseDialogBuilder.DEFAULT_REQUEST_CODE
                : args.getInt(BaseDialogBuilder.ARG_REQUEST_CODE, BaseDialogBuilder.DEFAULT_REQUEST_CODE);
    }

    void setListener(IDialogListener listener) {
        mListener = listener;
    }

    @Override
    protected Builder build(Builder builder) {
        Bundle args = getArguments();
        builder.setTitle(args.getCharSequence(ARG_TITLE));
        builder.setMessage(args.getCharSequence(ARG_MESSAGE));

        CharSequence positive = args.getCharSequence(ARG_POSITIVE_BUTTON);
        if (positive != null) {
            builder.setPositiveButton(positive, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    notifyButton(true);
                    dismiss();
                }
            });
        }
        CharSequence negative = args.getCharSequence(ARG_NEGATIVE_BUTTON);
        if (negative != null) {
            builder.setNegativeButton(negative, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    notifyButton(false);
                    dismiss();
                }
            });
        }
        return builder;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(getArguments().getBoolean(BaseDialogBuilder.ARG_CANCELABLE_ON_TOUCH_OUTSIDE));
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        int requestCode = getRequestCode();
        if (mListener != null) {
            mListener.onCancelled(requestCode);
        } else {
            ISimpleDialogCancelListener listener = find(ISimpleDialogCancelListener.class);
            if (listener != null) {
                listener.onCancelled(requestCode);
            }
        }
    }

    private void notifyButton(boolean positive) {
        int requestCode = getRequestCode();
        if (mListener != null) {
            if (positive) {
                mListener.onPositiveButtonClicked(requestCode);
            } else {
                mListener.onNegativeButtonClicked(requestCode);
            }
        } else {
            ISimpleDialogListener listener = find(ISimpleDialogListener.class);
            if (listener != null) {
                if (positive) {
                    listener.onPositiveButtonClicked(requestCode);
                } else {
                    listener.onNegativeButtonClicked(requestCode);
                }
            }
        }
    }

    /** The target fragment if it is a T, else the activity if it is a T, else null. */
    protected <T> T find(Class<T> type) {
        Fragment target = getTargetFragment();
        if (type.isInstance(target)) {
            return type.cast(target);
        }
        if (type.isInstance(getActivity())) {
            return type.cast(getActivity());
        }
        return null;
    }

    public static class SimpleDialogBuilder extends BaseDialogBuilder<SimpleDialogBuilder> {

        private CharSequence mTitle;
        private CharSequence mMessage;
        private CharSequence mPositiveButtonText;
        private CharSequence mNegativeButtonText;
        private IDialogListener mListener;

        protected SimpleDialogBuilder(Context context, FragmentManager fragmentManager, Class<? extends SimpleDialogFragment> clazz) {
            super(context, fragmentManager, clazz);
        }

        @Override
        protected SimpleDialogBuilder self() {
            return this;
        }

        public SimpleDialogBuilder setTitle(int titleResourceId) {
            return setTitle(mContext.getText(titleResourceId));
        }

        public SimpleDialogBuilder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public SimpleDialogBuilder setMessage(int messageResourceId) {
            return setMessage(mContext.getText(messageResourceId));
        }

        public SimpleDialogBuilder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public SimpleDialogBuilder setPositiveButtonText(int textResourceId) {
            return setPositiveButtonText(mContext.getText(textResourceId));
        }

        public SimpleDialogBuilder setPositiveButtonText(CharSequence text) {
            mPositiveButtonText = text;
            return this;
        }

        public SimpleDialogBuilder setNegativeButtonText(int textResourceId) {
            return setNegativeButtonText(mContext.getText(textResourceId));
        }

        public SimpleDialogBuilder setNegativeButtonText(CharSequence text) {
            mNegativeButtonText = text;
            return this;
        }

        public SimpleDialogBuilder setListener(IDialogListener listener) {
            mListener = listener;
            return this;
        }

        @Override
        protected Bundle prepareArguments() {
            Bundle args = new Bundle();
            args.putCharSequence(ARG_TITLE, mTitle);
            args.putCharSequence(ARG_MESSAGE, mMessage);
            args.putCharSequence(ARG_POSITIVE_BUTTON, mPositiveButtonText);
            args.putCharSequence(ARG_NEGATIVE_BUTTON, mNegativeButtonText);
            return args;
        }

        @Override
        protected void configure(BaseDialogFragment fragment) {
            ((SimpleDialogFragment) fragment).setListener(mListener);
        }
    }
}
