package misc;

import com.beldetro.android.caa.BeldetroApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *	Lazy scheduler. Allows you to queue tasks (Runnables) that will be executed some
 *	time in the near future. At this time they execute serially in the order added.
 */
public class LazyScheduler
{
	private static LazyTask currentTask;
	private static Map<Runnable, Runnable> mapPending = new HashMap<Runnable, Runnable>();
	private static List<Runnable> jobQueue = new ArrayList<Runnable>();


	public static void exec(Runnable r)
	{
		exec(5000, r);
	}

	/**
	 * A positive delay debounces: passing an equal Runnable again before it fires cancels the
	 * earlier post and restarts the wait, e.g. exec(r) at 0 ms and again at 3000 ms runs r once,
	 * near 8000 ms. Delay 0 or less queues at once with no duplicate check.
	 */
	public static void exec(int delay_ms, final Runnable r)
	{
		if(delay_ms <= 0)
		{
			jobQueue.add(r);
			execNext();
		}
		else
		{
			Runnable duplicatedRunnable = mapPending.get(r);
			if(duplicatedRunnable != null)
			{
				 // cancel the previous one, as we just passed in a duplicate
				BeldetroApplication.handler.removeCallbacks(duplicatedRunnable);
			}
			else
			{
				// create a new copy of the runnable (so it can be found in the map)
				duplicatedRunnable = new Runnable() {
					@Override
					public void run() {
						mapPending.remove(r);
						exec(0, r);
					}
				};
			}
			mapPending.put(r, duplicatedRunnable);
			BeldetroApplication.handler.postDelayed(duplicatedRunnable, delay_ms);
		}
	}
	
	private static void execNext()
	{
		if(jobQueue.size() == 0)
			return;
		// A non-null currentTask means a job is running; the next starts only from onPostExecute,
		// so jobs run one at a time in queue order.
		if(currentTask == null)
		{
			Runnable r = jobQueue.remove(0);
			currentTask = new LazyTask(r);
		}
	}
	
	private static class LazyTask extends AsyncTask<Void, Void, Integer>
	{
		private Runnable r;

		/**
		 * Creating the task also starts it.
		 */
		public LazyTask(Runnable r)
		{
			super(AsyncTask.LAZY_EXECUTOR);
			this.r = r;
			execute();
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			r.run();
			return null;
		}
		
		@Override
		public void onPostExecute(Integer result) 
		{
			currentTask = null;
			execNext();
		}
		
	}
	
	
	
}
