/*
 * Defers work until the device reports an active connected network. If connected, runWhenConnected
 * calls run at once; otherwise it adds the instance to a static queue shared by all instances. A
 * single static receiver is registered when the queue goes from empty to non-empty. On a connected
 * broadcast it runs every queued item in order, clears the queue and unregisters itself. retry
 * calls runWhenConnected again after a delay.
 */
package com.beldetro.android.caa.utils.comms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.beldetro.android.caa.BeldetroApplication;

import java.util.ArrayList;
import java.util.List;

public abstract class NetworkRunnable {

    /**
     * Empty exactly when s_receiver is not registered; runWhenConnected and onReceive keep this in
     * step.
     */
    private static List<NetworkRunnable> s_queue = new ArrayList<NetworkRunnable>();
    private static BroadcastReceiver s_receiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            
            NetworkInfo networkInfo = mgr.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                for (NetworkRunnable runnable : s_queue) {
                    // Each item receives the param last stored on it. An instance queued twice
                    // runs twice, both times with the latest param.
                    runnable.run(runnable.param);
                }
                s_queue.clear();
                context.unregisterReceiver(this);
            }
        }
    };
    
    private Object param;
    private Handler handler;
    
    public void runWhenConnected(Object param) {
        this.param = param;
        // The application context registers the receiver, so it does not depend on any activity's
        // lifetime.
        Context context = BeldetroApplication.getInstance();
        ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        
        NetworkInfo networkInfo = mgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            run(param);
        } else {
            if (s_queue.size() == 0) {
                IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                context.registerReceiver(s_receiver, filter);
            }
            s_queue.add(this);
        }
    }
    
    /**
     * runs again after the given delay, once the network is connected.
     * @param delay the delay in milliseconds
     */
    protected void retry(int delay) {
        if (handler == null) {
            // Created lazily on the thread that first calls retry, so that thread needs a Looper.
            handler = new Handler();
        }
        handler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                runWhenConnected(param);
            }
        }, delay);
    }

    protected abstract void run(Object param);

}
