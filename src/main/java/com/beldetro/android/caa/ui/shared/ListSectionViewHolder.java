package com.beldetro.android.caa.ui.shared;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldetro.android.caa.R;

// Used a ViewHolder in order to be able to use it in ListView with different types of items
// requires inflating the view, while building a viewholder.  Best simple way I could find
// was to use the viewholder as a dummy viewholder that will actually configure the right view
// in order to re-use it
public class ListSectionViewHolder {

    private TextView mView;

    /**
     * The view must be a TextView, because the constructor casts it.
     */
    public static ListSectionViewHolder get(final Context context, final View convertView, final ViewGroup parent) {
        View viewToUse = convertView;
        // This class will pick which view to use between the given view and a new one
        if (viewToUse == null) {
            viewToUse = LayoutInflater.from(context).inflate(R.layout.list_section, parent, false);
        }

        // A recycled view tagged with some other type throws ClassCastException here.
        ListSectionViewHolder viewHolder = (ListSectionViewHolder) viewToUse.getTag();
        // regardless of which view we got, create a viewHolder if it doesn't have one yet.

        if (viewHolder == null) {
            viewHolder = new ListSectionViewHolder(viewToUse);
            viewToUse.setTag(viewHolder);
        }

        return viewHolder;
    }

    public ListSectionViewHolder(View view) {
        mView = (TextView) view;
        // The typeface is applied once per view, when its holder is created.
        TypefaceUtil.setRobotoMedium(mView);
    }

    public void setSectionName(String name) {
        mView.setText(name);
    }

    public View getView() {
        return mView;
    }
}
