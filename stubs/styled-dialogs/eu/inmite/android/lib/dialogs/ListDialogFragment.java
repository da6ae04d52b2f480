package eu.inmite.android.lib.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

/**
 * Stand-in for the styled dialogs library (not served): a dialog listing items (each shown with the
 * given item layout and its text view) and a cancel button. The picked item's text and position go
 * to the listener, then the dialog closes.
 */
public class ListDialogFragment extends BaseDialogFragment {

    protected static final String ARG_TITLE = "title";
    protected static final String ARG_ITEMS = "items";
    protected static final String ARG_CANCEL_BUTTON = "cancel_button";
    protected static final String ARG_ITEM_LAYOUT = "item_layout";
    protected static final String ARG_ITEM_TEXT_VIEW = "item_text_view";

    private IListDialogListener mListener;

    public static ListDialogBuilder createBuilder(Context context, FragmentManager fragmentManager, int itemLayoutResId, int itemTextViewResId) {
        return new ListDialogBuilder(context, fragmentManager, itemLayoutResId, itemTextViewResId);
    }

    void setListener(IListDialogListener listener) {
        mListener = listener;
    }

    @Override
    protected Builder build(Builder builder) {
        Bundle args = getArguments();
        final String[] items = args.getStringArray(ARG_ITEMS);
        builder.setTitle(args.getCharSequence(ARG_TITLE));
        if (items != null) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(builder.getContext(),
                    args.getInt(ARG_ITEM_LAYOUT), args.getInt(ARG_ITEM_TEXT_VIEW), items);
            builder.setItems(adapter, -1, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (mListener != null) {
                        mListener.onListItemSelected(ListDialogFragment.this, items[position], position);
                    }
                    dismiss();
                }
            });
        }
        CharSequence cancel = args.getCharSequence(ARG_CANCEL_BUTTON);
        if (cancel != null) {
            builder.setNegativeButton(cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        return builder;
    }

    public static class ListDialogBuilder extends BaseDialogBuilder<ListDialogBuilder> {

        private final int mItemLayoutResId;
        private final int mItemTextViewResId;
        private CharSequence mTitle;
        private String[] mItems;
        private CharSequence mCancelButtonText;
        private IListDialogListener mListener;

        protected ListDialogBuilder(Context context, FragmentManager fragmentManager, int itemLayoutResId, int itemTextViewResId) {
            super(context, fragmentManager, ListDialogFragment.class);
            mItemLayoutResId = itemLayoutResId;
            mItemTextViewResId = itemTextViewResId;
        }

        @Override
        protected ListDialogBuilder self() {
            return this;
        }

        public ListDialogBuilder setTitle(int titleResourceId) {
            return setTitle(mContext.getText(titleResourceId));
        }

        public ListDialogBuilder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public ListDialogBuilder setItems(int itemsArrayResId) {
            return setItems(mContext.getResources().getStringArray(itemsArrayResId));
        }

        public ListDialogBuilder setItems(String[] items) {
            mItems = items;
            return this;
        }

        public ListDialogBuilder setCancelButtonText(int textResourceId) {
            return setCancelButtonText(mContext.getText(textResourceId));
        }

        public ListDialogBuilder setCancelButtonText(CharSequence text) {
            mCancelButtonText = text;
            return this;
        }

        public ListDialogBuilder setListener(IListDialogListener listener) {
            mListener = listener;
            return this;
        }

        @Override
        protected Bundle prepareArguments() {
            Bundle args = new Bundle();
            args.putCharSequence(ARG_TITLE, mTitle);
            args.putStringArray(ARG_ITEMS, mItems);
            args.putCharSequence(ARG_CANCEL_BUTTON, mCancelButtonText);
            args.putInt(ARG_ITEM_LAYOUT, mItemLayoutResId);
            args.putInt(ARG_ITEM_TEXT_VIEW, mItemTextViewResId);
            return args;
        }

        @Override
        protected void configure(BaseDialogFragment fragment) {
            ((ListDialogFragment) fragment).setListener(mListener);
        }
    }
}
