/*
 * Backs a spinner with the environment tiers that Environment offers for the current preferences.
 * Each call to count, item or view asks Environment.getAvailableTiers again rather than keeping a
 * copy. A shared private getView inflates or reuses a TextView for both the closed spinner and its
 * drop-down rows.
 */
package com.beldetro.android.caa.ui.settings.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.config.Environment;
import com.beldetro.android.caa.ui.shared.TypefaceUtil;

public class EnvironmentAdapter extends BaseAdapter {

	private final Context				context;
	private final AppPreferences		mAppPreferences;

	public EnvironmentAdapter(Context context, AppPreferences appPreferences) {
		this.context = context;
		mAppPreferences = appPreferences;
	}

	@Override
	public int getCount() {
		// getCount and getItem each fetch the tier array anew. If the available tiers change
		// between calls, a position taken from an older count can fall outside the array.
		return Environment.getAvailableTiers(mAppPreferences).length;
	}

	@Override
	public Environment.Tier getItem(int position) {
		return Environment.getAvailableTiers(mAppPreferences)[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The closed spinner uses black text on top of the shared row setup. Drop-down rows keep
		// their layout's own colour.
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

		if (convertView == null) {
			// The typeface is set only on a freshly inflated view. A recycled view already had it
			// applied when it was first created.
			textView = (TextView) View.inflate(context, resId, null);
			TypefaceUtil.setRobotoMedium(textView);
		} else {
			textView = (TextView) convertView;
		}

		textView.setText(Environment.getAvailableTiers(mAppPreferences)[position].toString());

		return textView;
	}
}
