package eu.inmite.android.lib.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Stand-in for the styled dialogs library (not served): a support DialogFragment whose content is
 * put together by a Builder (title, message, custom view or list, and up to two buttons) that a
 * subclass fills in {@link #build(Builder)}.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    protected abstract Builder build(Builder initialBuilder);

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(isCancelable());
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return build(new Builder(this, getActivity(), inflater, container)).create();
    }

    /**
     * Collects what the dialog shows; {@link #create()} lays it out: title, message, custom view or
     * list, then the buttons (negative, positive) in one row.
     */
    public static class Builder {
        private final DialogFragment mDialogFragment;
        private final Context mContext;
        private final LayoutInflater mInflater;
        private final ViewGroup mContainer;

        private CharSequence mTitle;
        private CharSequence mMessage;
        private View mView;
        private ListAdapter mListAdapter;
        private int mListCheckedItemIdx = -1;
        private AdapterView.OnItemClickListener mOnItemClickListener;
        private CharSequence mPositiveButtonText;
        private View.OnClickListener mPositiveButtonListener;
        private CharSequence mNegativeButtonText;
        private View.OnClickListener mNegativeButtonListener;

        public Builder(DialogFragment dialogFragment, Context context, LayoutInflater inflater, ViewGroup container) {
            mDialogFragment = dialogFragment;
            mContext = context;
            mInflater = inflater;
            mContainer = container;
        }

        public Context getContext() {
            return mContext;
        }

        public Builder setTitle(int titleId) {
            return setTitle(mContext.getText(titleId));
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(mContext.getText(messageId));
        }

        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public Builder setView(View view) {
            mView = view;
            return this;
        }

        public Builder setItems(ListAdapter listAdapter, int checkedItemIdx, AdapterView.OnItemClickListener listener) {
            mListAdapter = listAdapter;
            mListCheckedItemIdx = checkedItemIdx;
            mOnItemClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(int textId, View.OnClickListener listener) {
            return setPositiveButton(mContext.getText(textId), listener);
        }

        public Builder setPositiveButton(CharSequence text, View.OnClickListener listener) {
            mPositiveButtonText = text;
            mPositiveButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, View.OnClickListener listener) {
            return setNegativeButton(mContext.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, View.OnClickListener listener) {
            mNegativeButtonText = text;
            mNegativeButtonListener = listener;
            return this;
        }

        public View create() {
            int padding = dp(16);
            LinearLayout content = new LinearLayout(mContext);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setBackgroundColor(Color.WHITE);

            if (!TextUtils.isEmpty(mTitle)) {
                TextView title = new TextView(mContext);
                title.setId(android.R.id.title);
                title.setText(mTitle);
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                title.setTextColor(0xFFF2644F);
                title.setPadding(padding, padding, padding, padding / 2);
                content.addView(title);
            }
            if (!TextUtils.isEmpty(mMessage)) {
                TextView message = new TextView(mContext);
                message.setId(android.R.id.message);
                message.setText(mMessage);
                message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                message.setTextColor(0xFF333333);
                message.setPadding(padding, padding / 2, padding, padding);
                content.addView(message);
            }
            if (mView != null) {
                content.addView(mView);
            }
            if (mListAdapter != null) {
                ListView list = new ListView(mContext);
                list.setId(android.R.id.list);
                list.setAdapter(mListAdapter);
                list.setOnItemClickListener(mOnItemClickListener);
                if (mListCheckedItemIdx != -1) {
                    list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                    list.setItemChecked(mListCheckedItemIdx, true);
                }
                content.addView(list);
            }

            if (mPositiveButtonText != null || mNegativeButtonText != null) {
                LinearLayout buttons = new LinearLayout(mContext);
                buttons.setOrientation(LinearLayout.HORIZONTAL);
                buttons.setGravity(Gravity.END);
                addButton(buttons, android.R.id.button2, mNegativeButtonText, mNegativeButtonListener);
                addButton(buttons, android.R.id.button1, mPositiveButtonText, mPositiveButtonListener);
                content.addView(buttons);
            }
            return content;
        }

        private void addButton(ViewGroup parent, int id, CharSequence text, View.OnClickListener listener) {
            if (text != null) {
                Button button = new Button(mContext);
                button.setId(id);
                button.setText(text);
                button.setOnClickListener(listener);
                parent.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            }
        }

        private int dp(int value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, mContext.getResources().getDisplayMetrics());
        }
    }
}
