/*
 * Shows the shared NetworkLogAdapter in a list. The activity gives the adapter a fresh Handler
 * each time it resumes, so new log entries are posted and the list refreshes live. It clears that
 * Handler when it pauses.
 */
package com.beldetro.android.caa.ui.settings.networklog;

import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;

public class SettingsViewNetworkLogActivity extends ZeeActivityBase {
	
	private NetworkLogAdapter adapter;
	private ListView listView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		actionBar.setTitle(R.string.settings_networklog);
		
		setContentView(R.layout.settings_networklog);
		
		adapter = NetworkLogAdapter.getInstance();
		listView = (ListView) findViewById(R.id.settings_networklog_list);
		listView.setAdapter(adapter);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The Handler is created here on the main thread, so posted updates run on the thread that
		// owns the list.
		adapter.onResume(new Handler());
		
		// Jumps to the newest entry; with an empty log this passes -1.
		listView.setSelection(adapter.getCount() - 1);
	}
	
	@Override
	protected void onPause() {
		adapter.onPause();
		
		super.onPause();
	}

	
	
}
