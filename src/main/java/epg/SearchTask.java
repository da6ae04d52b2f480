/*
 * Base for background schedule searches. Subclasses build the result list in doInBackground, and
 * onPostExecute passes it to a callback. The callback is held only through a weak reference, so
 * once it has been collected it is skipped. The shared Epg is fetched from the application when
 * the task is built.
 */
package epg;

import android.os.AsyncTask;

import com.beldetro.android.caa.BeldetroApplication;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public abstract class SearchTask extends AsyncTask<Void, Void, ArrayList<ScheduleSearchResult> > {
	public interface Callback {
		void onScheduleSearchTaskComplete(ArrayList<ScheduleSearchResult> results);
	}

	final Epg mEpg;
	final WeakReference<Callback>	mCallback;

	public SearchTask(Callback callback) {
		mEpg = BeldetroApplication.get(Epg.class);
		mCallback = new WeakReference<Callback>(callback);
	}

	@Override
	protected void onPostExecute(ArrayList<ScheduleSearchResult> result) {
		super.onPostExecute(result);

		Callback callback = mCallback.get();
		if (callback != null) {
			callback.onScheduleSearchTaskComplete(result);
		}
	}

	/**
	 * Sorts the list in place by ascending start time and returns the same list.
	 */
	ArrayList<ScheduleSearchResult> sort(ArrayList<ScheduleSearchResult> results) {
		Collections.sort(results, new Comparator<ScheduleSearchResult>() {
			@Override
			public int compare(ScheduleSearchResult lhs, ScheduleSearchResult rhs) {
				return (int)(lhs.getStartTime() - rhs.getStartTime());
			}
		});

		return results;
	}
}
