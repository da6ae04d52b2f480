/*
 * Wraps any ListAdapter so that one row at a time can show an extra area. The position of the open
 * row is kept in a single field that toggle, collapse and the wrapping adapter's getView all
 * share. Visible rows are changed directly when a row is opened or closed. Rows bound later get
 * the right visibility in getView. The inner adapter passes every data question straight to the
 * wrapped adapter and only adds click wiring and visibility to each row.
 */
package com.beldetro.android.caa.ui.shared.expandablelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.beldetro.android.caa.R;

/**
 * A ListView whose rows can open an extra area: a row's toggle button (R.id.expandable_toggle_button)
 * shows or hides the row's area (R.id.expandable); one row is open at a time. Taps on the action
 * buttons given to setItemActionListener are told to its listener with the row's position.
 */
public class ActionSlideExpandableListView extends ListView {

    public interface OnActionClickListener {
        void onClick(View itemView, View clickedView, int position);
    }

    /**
     * Adapter position of the open row, or INVALID_POSITION when no row is open.
     */
    private int mExpandedPosition = INVALID_POSITION;
    private OnActionClickListener mActionListener;
    /**
     * Starts empty, so the button loop in getView does nothing until action ids are given.
     */
    private int[] mActionButtonIds = new int[0];

    public ActionSlideExpandableListView(Context context) {
        super(context);
    }

    public ActionSlideExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionSlideExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setItemActionListener(OnActionClickListener listener, int... buttonIds) {
        mActionListener = listener;
        // The varargs array is kept as passed. With no ids, no action buttons are wired.
        mActionButtonIds = buttonIds;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old open position points into the old data, so it is dropped before the new adapter
        // takes effect.
        mExpandedPosition = INVALID_POSITION;
        super.setAdapter(adapter == null ? null : new ExpandableAdapter(adapter));
    }

    public boolean isExpanded(int position) {
        return position == mExpandedPosition;
    }

    /** Closes the open row, if any. Returns whether one was open. */
    public boolean collapse(boolean animate) {
        if (mExpandedPosition == INVALID_POSITION) {
            return false;
        }
        mExpandedPosition = INVALID_POSITION;
        // Only rows that are on screen are hidden here. Rows bound later are hidden by getView,
        // because the field is now INVALID_POSITION.
        for (int i = 0; i < getChildCount(); i++) {
            View expandable = getChildAt(i).findViewById(R.id.expandable);
            if (expandable != null) {
                expandable.setVisibility(GONE);
            }
        }
        return true;
    }

    private void toggle(int position) {
        // This must be read before collapse clears the field. For example, if row 3 is open and
        // row 3 is tapped, open is false and the row just closes. If row 5 is tapped, row 3 closes
        // and row 5 opens.
        boolean open = mExpandedPosition != position;
        collapse(false);
        if (open) {
            mExpandedPosition = position;
            // The child index is the adapter position minus the first visible position. For
            // example, position 6 with first visible 4 gives child 2. The result is null when the
            // row is off screen.
            View row = getChildAt(position - getFirstVisiblePosition());
            if (row != null) {
                View expandable = row.findViewById(R.id.expandable);
                if (expandable != null) {
                    expandable.setVisibility(VISIBLE);
                }
            }
        }
    }

    /** Wires each row's toggle and action buttons, and shows its area only when it is the open row. */
    private class ExpandableAdapter extends BaseAdapter {
        private final ListAdapter mWrapped;
        /**
         * Counts the list's observers, so the wrapped adapter is observed only while at least one
         * observer is registered.
         */
        private int mObserverCount;
        private final DataSetObserver mWrappedObserver = new DataSetObserver() {
                @Override
                public void onChanged() {
                    // Passes changes in the wrapped data on to whatever is observing this adapter.
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            };

        ExpandableAdapter(ListAdapter wrapped) {
            mWrapped = wrapped;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            super.registerDataSetObserver(observer);
            // The first registration starts listening to the wrapped adapter.
            if (mObserverCount++ == 0) {
                mWrapped.registerDataSetObserver(mWrappedObserver);
            }
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            super.unregisterDataSetObserver(observer);
            // The last unregistration stops it, so the wrapped adapter does not keep a reference
            // to this one.
            if (--mObserverCount == 0) {
                mWrapped.unregisterDataSetObserver(mWrappedObserver);
            }
        }

        @Override
        public int getCount() {
            return mWrapped.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mWrapped.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mWrapped.getItemId(position);
        }

        @Override
        public int getItemViewType(int position) {
            return mWrapped.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mWrapped.getViewTypeCount();
        }

        @Override
        public boolean isEnabled(int position) {
            return mWrapped.isEnabled(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mWrapped.areAllItemsEnabled();
        }

        @Override
        public boolean hasStableIds() {
            return mWrapped.hasStableIds();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final View row = mWrapped.getView(position, convertView, parent);
            View toggle = row.findViewById(R.id.expandable_toggle_button);
            if (toggle != null) {
                // Recycled rows carry listeners from the position they were bound to before, so
                // the listener is replaced on every bind.
                toggle.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggle(position);
                    }
                });
            }
            View expandable = row.findViewById(R.id.expandable);
            if (expandable != null) {
                // Visibility is set in both directions, because a recycled row may still show its
                // area from its old position.
                expandable.setVisibility(position == mExpandedPosition ? VISIBLE : GONE);
            }
            for (int id : mActionButtonIds) {
                View button = row.findViewById(id);
                if (button != null) {
                    button.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View clicked) {
                            if (mActionListener != null) {
                                // The row and position captured at this bind are what the listener
                                // receives.
                                mActionListener.onClick(row, clicked, position);
                            }
                        }
                    });
                }
            }
            return row;
        }
    }
}
