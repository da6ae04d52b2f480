/*
 * Supplies the spinner rows for choosing a start page, with labels taken from the
 * MenuDrawerFragment.MenuDrawerItem constants. The row count comes from getStartPages().length,
 * while getItem and the row labels index MenuDrawerItem.values() by the same position. Both the
 * closed spinner view and the dropdown rows are built by one private helper that inflates a
 * TextView or reuses a recycled one.
 */
package com.beldetro.android.caa.ui.settings.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.ui.shared.MenuDrawerFragment;
import com.beldetro.android.caa.ui.shared.TypefaceUtil;

public class StartPageAdapter extends BaseAdapter {
    private final Context context;

    public StartPageAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return MenuDrawerFragment.MenuDrawerItem.getStartPages().length;
    }

    @Override
    public Object getItem(int position) {
        return MenuDrawerFragment.MenuDrawerItem.values()[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The closed spinner view is forced to the text_black colour after the shared helper runs.
        // Dropdown rows keep whatever colour their own layout gives them.
        TextView view = getView(position, convertView, R.layout.spinner_textview);
        view.setTextColor(context.getResources().getColor(R.color.text_black));
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, R.layout.spinner_dropdown_list_item);
    }

    /**
     * A view is inflated, and given the Roboto Medium typeface, only when there is no recycled
     * view. A recycled convertView is assumed to be a TextView from the same layout, so it already
     * carries the typeface.
     */
    private TextView getView(int position, View convertView, int layoutResId) {
        TextView view;

        if (convertView == null) {
            view = (TextView) View.inflate(context, layoutResId, null);
            TypefaceUtil.setRobotoMedium(view);
        } else {
            view = (TextView) convertView;
        }

        int resId = MenuDrawerFragment.MenuDrawerItem.values()[position].getLabelResId();
        // A label id of 0 means the item has no label. In that case the text is left untouched, so
        // a recycled view keeps the previous row's label.
        if (resId != 0) {
            view.setText(resId);
        }

        return view;
    }
}
