/*
 * Schedule screen for one show. loadSchedule stores the brand IDs under "brand_ids", and
 * getSearchTask reads them back to build an unfiltered ScheduleSearchTask. Results show episode
 * titles without images.
 */
package epg;

import android.os.Bundle;

import java.util.ArrayList;

public class ShowScheduleFragment extends ScheduleFragment {
	@Override
	public SearchTask getSearchTask(SearchTask.Callback callback, Bundle args) {
		return new ScheduleSearchTask(callback, args.getStringArrayList("brand_ids"));
	}

	@Override
	public boolean shouldShowImages() {
		return false;
	}

	@Override
	public ScheduleAdapter.TitlePreference getTitlePreference() {
		return ScheduleAdapter.TitlePreference.EPISODE;
	}

	public void loadSchedule(ArrayList<String> brandIds) {
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("brand_ids", brandIds);
		performSearch(bundle);
	}
}
