/*
 * Shows the week as a sectioned list, with one header and one adapter per day, inside a
 * pull-to-refresh layout. The Contract from getContract receives pull-to-refresh requests and the
 * index of the section that scrolls to the top. smoothScrollToDay sets a flag that mutes those
 * section reports during a programmatic scroll, and the next touch on the list clears it, so the
 * host is not told about days passed during its own scroll. While resumed, the fragment listens on
 * the bus for booking changes and refreshes the list.
 */
package com.beldetro.android.caa.home.mytv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.events.bookings.BookingsChangeEvent;
import com.beldetro.android.caa.home.mytv.adapter.MyTvWeekDetailAdapter;
import com.beldetro.android.caa.home.mytv.json.MyTvNowData;
import com.beldetro.android.caa.home.mytv.json.MyTvWeekData;
import com.beldetro.android.caa.ui.shared.ZeeContractFragment;

import java.util.List;
import java.util.Locale;

import search.SectionedListView;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class MyTvWeekDetailFragment extends ZeeContractFragment<MyTvWeekDetailFragment.Contract> implements MyTvWeekSectionHost {

	private PullToRefreshLayout mPullToRefreshLayout;
	private SectionedListView mListView;
	/**
	 * True from smoothScrollToDay until the next touch on the list.
	 */
	private boolean mIsScrolledBySectionSelection;

	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View result = inflater.inflate(R.layout.my_tv_week_detail_fragment,
				container, false);
		mListView = (SectionedListView) result.findViewById(R.id.list);
		mListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// if the touch event is received, then resume normal
				// behaviour
				mIsScrolledBySectionSelection = false;
				// Returning false lets the list handle the touch as normal.
				return false;
			}
		});
		mListView.setSectionListener(new SectionedListView.SectionPositionListener() {
			@Override
			public void onSectionAtTop(int sectionIndex) {
				if (!mIsScrolledBySectionSelection) {
					getContract().onSectionAtTop(sectionIndex);
				}
			}
		});
		mPullToRefreshLayout = (PullToRefreshLayout) result
				.findViewById(R.id.ptr_layout);
		ActionBarPullToRefresh
				.from(mActivity)
				.allChildrenArePullable()
				.listener(this.mOnPullToRefreshListener)
				.options(
						Options.create()
								.headerLayout(
										R.layout.actionbar_pull_to_refresh_header)
								.build()).setup(mPullToRefreshLayout);

		return result;
	}

	/**
	 * Initialised with the instance, so it exists before onCreateView passes it to the
	 * pull-to-refresh builder.
	 */
	private final OnRefreshListener mOnPullToRefreshListener = new OnRefreshListener() {

		@Override
		public void onRefreshStarted(View view) {
			getContract().onPullToRefresh();
		}

	};

	@Override
	protected Class<MyTvWeekDetailFragment.Contract> getContractClass() {
		return MyTvWeekDetailFragment.Contract.class;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered only while resumed, so booking events do not reach the list while the
		// fragment is paused.
		mBus.register(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		mBus.unregister(this);
	}

	@Override
	public void setSections(List<MyTvWeekData.MyTvWeekSection> sections) {
		// Each call rebuilds every section from scratch, so old data never mixes with new.
		mListView.clear();
		for (int sectionIndex = 0, len = sections.size(); sectionIndex < len; sectionIndex++) {
			MyTvWeekData.MyTvWeekSection section = sections.get(sectionIndex);
			List<MyTvNowData.MyTvItem> items = section.getItems();
			for (MyTvNowData.MyTvItem item : items) {
				// Stamps each item with its section id; this changes the item objects that were
				// passed in.
				item.setSectionId(section.getId());
			}
			MyTvWeekDetailAdapter adapter = new MyTvWeekDetailAdapter(mActivity);
			adapter.setData(items);
			View header = LayoutInflater.from(mActivity).inflate(R.layout.my_tv_week_detail_list_section, null);
			TextView tv = (TextView) header.findViewById(R.id.section);
			// The first section is labelled with the "today" string and the others with
			// getName(true); both are upper-cased in the default locale.
			String title = ((sectionIndex == 0) ? getString(R.string.today) : section.getName(true)).toUpperCase(Locale.getDefault());
			tv.setText(title);
			mListView.addSection(header, adapter);
		}
		// Stops the refresh indicator once data arrives after a pull; data arriving without a pull
		// leaves the layout alone.
		if (mPullToRefreshLayout != null && mPullToRefreshLayout.isRefreshing()) {
			mPullToRefreshLayout.setRefreshComplete();
		}
	}

	@Override
	public void selectSection(int section) {
	}

	public void smoothScrollToDay(int dayPosition) {
		mIsScrolledBySectionSelection = true;
		mListView.smoothScrollToSection(dayPosition);
	}

	@Subscribe
	public void onEvent(BookingsChangeEvent e) {
		mListView.refresh();
	}

	public interface Contract {

		void onPullToRefresh();

		void onSectionAtTop(int section);
	}

	/**
	 * Package-private, so other classes in this package can reach the list.
	 */
	SectionedListView getListView() {
		return mListView;
	}
}
