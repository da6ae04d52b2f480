/*
 * Shows the logger's items in a list that can be narrowed by log level and by a text filter. The
 * chosen level and text are kept in static fields, so they survive from one instance to the next
 * in the same process and are put back in onStart. While started, the activity is registered with
 * Logger and refreshes the list whenever a new item arrives.
 */
package com.beldetro.android.caa.ui.settings;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.ui.settings.adapters.LogLevelAdapter;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;
import com.beldetro.android.caa.utils.LogItem;
import com.beldetro.android.caa.utils.Logger;

public class SettingsViewLogActivity extends ZeeActivityBase implements Logger.LogItemListener {
	private ListView listView;
	private LogItemAdapter adapter;
	private Spinner level;

	/**
	 * Static, so these values outlive each activity instance; the defaults show every level with
	 * no text filter.
	 */
	private static LogItem.LogLevel lastLevel = LogItem.LogLevel.ALL;
	private static String lastFilter = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		actionBar.setTitle(R.string.settings_viewlog);
		setContentView(R.layout.settings_viewlog);

		adapter = new LogItemAdapter(this);
		listView = (ListView) findViewById(R.id.settings_viewlog_list);
		listView.setAdapter(adapter);

		level = (Spinner) findViewById(R.id.settings_viewlog_level);
		level.setAdapter(new LogLevelAdapter(this));
		level.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				filter();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				filter();
			}

		});

		EditText filter = (EditText) findViewById(R.id.settings_viewlog_filter);
		filter.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				filter();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});
	}
	
	private void filter() {
		// Both controls are read on every change, whichever one fired, so the adapter always gets
		// the full pair.
		lastLevel = (LogItem.LogLevel) level.getSelectedItem();
		lastFilter = ((EditText) findViewById(R.id.settings_viewlog_filter)).getEditableText().toString();

		adapter.setFilter(lastLevel, lastFilter);
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		if (lastLevel != null) {
			// The spinner position is taken to equal the level's ordinal, so LogLevelAdapter must
			// list the levels in enum order.
			level.setSelection(lastLevel.ordinal());
		}

		if (lastFilter != null) {
			EditText filter = (EditText) findViewById(R.id.settings_viewlog_filter);
			// setText fires the TextWatcher, which calls filter() again with the same values.
			filter.setText(lastFilter);
		}

		// Set directly as well, so the list is filtered even if neither control fires a callback.
		adapter.setFilter(lastLevel, lastFilter);
		
		// Registered in onStart and removed in onStop, so the activity receives items only while
		// it is visible.
		Logger.addListener(this);
	}
	
	@Override
	protected void onStop() {
		Logger.removeListener(this);
		
		super.onStop();
	}

	@Override
	public void onLogItem(LogItem item) {
		// View.post runs the refresh on the UI thread, whichever thread delivered the item.
		listView.post(new Runnable() {
			@Override
			public void run() {
				adapter.refresh();
			}
		});
	}
}
