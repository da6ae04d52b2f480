/*
 * Backs a spinner with every LogItem.LogLevel value in declaration order, with position used as
 * both index and item id. Both the closed spinner and the drop-down rows go through one private
 * getView, which inflates or reuses a TextView and shows the level's toString().
 */
package com.beldetro.android.caa.ui.settings.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.ui.shared.TypefaceUtil;
import com.beldetro.android.caa.utils.LogItem;

public class LogLevelAdapter extends BaseAdapter {

	private final Context	context;

	public LogLevelAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		// The count is the number of enum constants, so adding a level to LogLevel adds a row
		// automatically.
		return LogItem.LogLevel.values().length;
	}

	@Override
	public Object getItem(int position) {
		return LogItem.LogLevel.values()[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only the closed spinner view is forced to black text; drop-down rows use their layout's
		// colour.
		TextView textView = getView(position, convertView, R.layout.spinner_textview);
		textView.setTextColor(context.getResources().getColor(R.color.text_black));
		return textView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getView(position, convertView, R.layout.spinner_dropdown_list_item);
	}

	private TextView getView(int position, View convertView, int resId) {
		TextView textView;

		// The Roboto Medium typeface is applied once, when the view is inflated. Reused views keep
		// it.
		if (convertView == null) {
			textView = (TextView) View.inflate(context, resId, null);
			TypefaceUtil.setRobotoMedium(textView);
		} else {
			textView = (TextView) convertView;
		}

		textView.setText(LogItem.LogLevel.values()[position].toString());

		return textView;
	}
}
