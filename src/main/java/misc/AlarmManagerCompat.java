package misc;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

public class AlarmManagerCompat
{
	private AlarmManager mAlarmManager;
	

	public AlarmManagerCompat(Context context)
	{
		mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}
	
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void setExact(int type, long triggerAtTime, PendingIntent operation)
	{
		// Use the setExact method where available (API 19) but fall back to set on older versions.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			// From API 19 set() may be batched and delayed by the system; setExact() keeps the
			// requested trigger time.
			mAlarmManager.setExact(type, triggerAtTime, operation);
		}
		else
		{
			mAlarmManager.set(type, triggerAtTime, operation);
		}
	}
	
}
