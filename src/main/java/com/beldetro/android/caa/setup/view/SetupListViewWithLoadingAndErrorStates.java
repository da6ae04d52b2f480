/*
 * Base layout for setup lists that switch between three states: loading, with the spinner shown
 * and the list invisible; loaded, with the list shown; and error, with a message and an optional
 * retry button. Subclasses reach the list through getListView and report results through onLoaded
 * or showError. Tapping the error area or the retry button calls loadContent again. The child
 * views are looked up in onFinishInflate, so the inflated layout must contain all five ids.
 */
package com.beldetro.android.caa.setup.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldetro.android.caa.R;

public abstract class SetupListViewWithLoadingAndErrorStates extends RelativeLayout {

	private ListView mList;
	private View mLoadingView;
	private TextView mErrorText;
	private ViewGroup mErrorView;
	private Button mBtnRetry;
	private final Handler mHandler = new Handler();

	public SetupListViewWithLoadingAndErrorStates(Context context) {
		super(context);
	}

	public SetupListViewWithLoadingAndErrorStates(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SetupListViewWithLoadingAndErrorStates(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();

		mList = (ListView) findViewById(R.id.setup_list);
		mLoadingView = findViewById(R.id.loading_spinner);
		mErrorText = (TextView) findViewById(R.id.setup_error_text);
		mErrorView = (ViewGroup) findViewById(R.id.setup_error);
		mErrorView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadContent();
			}
		});

		mBtnRetry = (Button) findViewById(R.id.setup_error_retry);
		mBtnRetry.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadContent();
			}
		});
	}

	protected ListView getListView() {
		return mList;
	}

	public void loadContent() {
		// INVISIBLE rather than GONE keeps the list's space in the layout while loading.
		mList.setVisibility(View.INVISIBLE);
		mLoadingView.setVisibility(View.VISIBLE);
		mErrorView.setVisibility(View.GONE);
	}

	protected void onLoaded() {
		mList.setVisibility(View.VISIBLE);
		mLoadingView.setVisibility(View.GONE);
		mErrorView.setVisibility(View.GONE);
	}

	protected void showError(final int textResId, final boolean showRetry) {
		// Posted through mHandler, so the error state is applied on the thread that created this
		// view even when showError is called from another thread. The list's visibility is left as
		// it was.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				mErrorText.setText(getResources().getText(textResId));
				mLoadingView.setVisibility(View.GONE);
				mErrorView.setVisibility(View.VISIBLE);
				mBtnRetry.setVisibility(showRetry ? View.VISIBLE : View.GONE);
			}
		});
	}
}
