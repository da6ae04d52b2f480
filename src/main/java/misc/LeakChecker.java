/*
 * Forces garbage collection at intervals and logs, for each class-name key in instances, how many
 * weakly referenced objects are still reachable. It then reposts itself on handler every TICK
 * milliseconds.
 */
package misc;

import android.os.Handler;

import com.beldetro.android.caa.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeakChecker
{
	private static final String TAG = LeakChecker.class.getSimpleName();
	public static final boolean WANT_LEAK_DETECTION = false;
	private static final int TICK = 5000;

	public static void add(Object object)
	{
	}

	public static void remove(Object object)
	{
	}

	static Handler handler;
	static Map<String, List<WeakReference<Object>>> instances = new HashMap<>();

	static Runnable debugRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			System.gc();

			Logger.i(TAG, ">>> BEGIN");

			// Locks instances so the map cannot change while it is walked.
			synchronized (instances)
			{
				for (Map.Entry<String, List<WeakReference<Object>>> entry : instances.entrySet())
				{
					String className = entry.getKey();
					List<WeakReference<Object>> list = entry.getValue();

					int c = 0;

					for (WeakReference<Object> ref : list)
					{
						if (ref.get() != null)
						{
							c++;
						}
					}

					// Classes with a count of zero are not logged, so the lines between BEGIN and
					// END list only the survivors.
					if (c > 0)
					{
						Logger.i(TAG, className + ": " + c + " instance(s)");
					}
				}
			}

			Logger.i(TAG, "<<< END");

			handler.postDelayed(this, TICK);
		}
	};

}
