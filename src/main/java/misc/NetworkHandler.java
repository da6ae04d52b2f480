/*
 * Defers Runnables until the device has a connected network and tells registered listeners when
 * connectivity is lost or comes back. The static initializer reads the current state and builds a
 * broadcast receiver. The receiver is registered only by the first runOnMainThreadWhenConnected
 * call, which also creates the queue. When a broadcast reports a connected network, queued
 * Runnables run first and then the application and listeners hear that the connection is back.
 * stop unregisters the receiver, drops waiting Runnables and clears listeners, so a later
 * runOnMainThreadWhenConnected starts over and registers the receiver again.
 */
package misc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * A class for running "network jobs", which for now are simply Runnables, in a queued manner,
 * until internet connectivity is available.
 */
public class NetworkHandler {

    /**
     * Null until the first runOnMainThreadWhenConnected call; a null queue also means the receiver
     * is not registered.
     */
    private static List<Runnable> s_queue;
    private static List<InternetConnectivityListener> connectivityListeners;
    private static boolean s_isConnected = false;
    /**
     * Built in the static initializer, but registered and unregistered together with the creation
     * and nulling of s_queue.
     */
    private static BroadcastReceiver s_receiver;

    static {
        ConnectivityManager mgr;
        NetworkInfo info;

        mgr = (ConnectivityManager)
                BeldetroApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);

        //take the initial connectivity state from the currently active network
        info = mgr.getActiveNetworkInfo();
        // With no active network, info is null and s_isConnected stays false.
        if (info != null) {
            s_isConnected = info.isConnected();
        }

        s_receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.d("znet", "onReceive()");

                // Cleared first so that any broadcast without a connected active network leaves
                // the flag false.
                s_isConnected = false;
                ConnectivityManager mgr = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = mgr.getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    s_isConnected = true;
                    // Deferred Runnables run before the application and listeners are told the
                    // connection is back.
                    NetworkHandler.drain();
                    notifyForValidDataConnectivity();
                } else {
                    notifyForLostConnectivity();
                }
            }

            private void notifyForLostConnectivity() {
                BeldetroApplication.getInstance().onConnectionLost();
                if (isConnectivityListenerNotEmpty()) {
                    for (InternetConnectivityListener connectivityListener : connectivityListeners) {
                        connectivityListener.onConnectionLost();
                    }
                }
            }

            private void notifyForValidDataConnectivity() {
                BeldetroApplication.getInstance().onConnectionIsBack();
                if (isConnectivityListenerNotEmpty()) {
                    for (InternetConnectivityListener connectivityListener : connectivityListeners) {
                        connectivityListener.onConnectionIsBack();
                    }
                }
            }
        };
    }

    public static void addConnectivityListener(InternetConnectivityListener connectivityListener) {
        if (connectivityListeners == null) connectivityListeners = new ArrayList<InternetConnectivityListener>();
        // Duplicates are allowed, so a listener added twice is notified twice per event.
        connectivityListeners.add(connectivityListener);
        Logger.d("znet", "New network listener registered " + connectivityListener.getClass());
    }

    public static void removeConnectivityListener(InternetConnectivityListener connectivityListener) {
        if (isConnectivityListenerNotEmpty()) {
            // List.remove drops only the first matching entry.
            connectivityListeners.remove(connectivityListener);
        }
        Logger.d("znet", "Network listener removed " + connectivityListener.getClass());
    }

    /**
     * Run a Runnable as soon as we have connectivity. Should always be called from UI thread,
     * but won't complain about it if called from other threads: make sure the runnable does the
     * right thing.
     */
    public static boolean runOnMainThreadWhenConnected(Runnable r) {

        if (s_queue == null) {
            Logger.d("znet", "Starting NetworkHandler");
            s_queue = new ArrayList<Runnable>();

            IntentFilter f;
            f = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            BeldetroApplication.getInstance().registerReceiver(s_receiver, f);
        }

        boolean rv;

        //check our connectivity flag
        if (s_isConnected) {
            rv = true;
            // Runs synchronously on the caller's thread; true means it already ran, false means it
            // was queued.
            r.run();
        } else {
            Logger.d("znet", "Deferring runnable until network present: " + r);
            // Removing before adding moves an already waiting Runnable (matched by equals) to the
            // end, so it runs once per drain rather than twice.
            s_queue.remove(r); // ensure that there's only ever one
            s_queue.add(r);
            rv = false;
        }

        return rv;
    }

    /**
     * Remove a Runnable
     */
    public static void removeCallbacks(Runnable r) {

        if (s_queue != null) {
            s_queue.remove(r);
        }
    }

    private static void drain() {

        if (s_isConnected && s_queue != null) {

            // Iterating a copy lets a Runnable add to or remove from s_queue during the loop
            // without disturbing the iteration.
            List<Runnable> l = new ArrayList<Runnable>();
            l.addAll(s_queue);
            s_queue.clear();
            for (Runnable r : l) {
                Logger.d("znet", "Running deferred runnable: " + r);
                r.run();
            }
        }
    }

    public static void stop() {

        // The receiver is unregistered only here, matching its registration when the queue was
        // created.
        if (s_queue != null) {

            if (s_queue.size() > 0) {
                Logger.w("znet", "Cancelling " + s_queue.size()
                        + " runnable(s) that were waiting for the network");
                s_queue.clear();
            }
            // Nulling the queue makes the next runOnMainThreadWhenConnected create it and register
            // the receiver again.
            s_queue = null;

            Context context = BeldetroApplication.getInstance();
            context.unregisterReceiver(s_receiver);
        }
        if (connectivityListeners != null) {
            connectivityListeners.clear();
            connectivityListeners = null;
        }
    }

    private static boolean isConnectivityListenerNotEmpty() {
        return connectivityListeners != null && connectivityListeners.size() != 0;
    }

    public static boolean isConnected() {
        // Until the receiver is registered this is only the state read in the static initializer.
        return s_isConnected;
    }

    public interface InternetConnectivityListener {
        void onConnectionLost();

        void onConnectionIsBack();
    }
}
