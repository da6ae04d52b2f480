/*
 * When a session-timeout broadcast arrives, stores a fresh session id in AppPreferences and then
 * ends the EasyTracker session; both objects are obtained from BeldetroApplication.
 */
package tracking.easytracker.beldetro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppPreferences;

public class SessionTimeoutReceiver extends BroadcastReceiver {
    /**
     * Uses EasyTracker's simple name, so this receiver's log lines appear under the tracker's tag.
     */
    private final static String TAG = EasyTracker.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v(TAG, "SessionTimeoutReceiver onReceive()");
        BeldetroApplication.get(AppPreferences.class).createNewSessionId();
        BeldetroApplication.get(EasyTracker.class).endSession();
    }
}
