/*
 * Queues alerts in arrival order, hands them out one at a time through getNextAlert, and signals
 * the current screen's alerts view when one arrives. The current activity is recorded on each
 * resume, and nested pause and resume calls hold the signal back. Once start registers the manager
 * on the bus, a sign-out event removes queued alerts that need login.
 */
package com.beldetro.android.caa.notifications;

import android.app.Activity;
import android.content.Context;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.beldetro.android.caa.ui.alerts.AlertsView;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;
import com.beldetro.android.caa.user.CurrentUserManager;
import com.beldetro.android.caa.user.UserStatusChangedEvent;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AlertManager {

    private final LinkedList<Alert> pendingAlerts = new LinkedList<Alert>();
    /**
     * Held weakly so the queue does not keep a finished activity alive; a cleared reference means
     * no signal is sent.
     */
    private WeakReference<Activity> currentActivityRef;
    private final Bus mBus;
    
    // alerts are only shown while this is zero
    private int alertingPauseCount = 0;
    
    public abstract static class AlertRunnable {
        public abstract void run(Context context);
    }
    
    @Inject
    public AlertManager(Bus bus) {
        mBus = bus;
    }
    
    public void onActivityResumed(Activity currentActivity) {
        currentActivityRef = new WeakReference<Activity>(currentActivity);
    }
    
    public void start() {
        mBus.register(this);
    }

    public void stop() {
        mBus.unregister(this);
    }
    
    public void pauseAlerting() {
        alertingPauseCount++;
    }

    /**
     * The signal is retried only when the last outstanding pause is resumed; two pauses need two
     * resumes.
     */
    public void resumeAlerting() {
        alertingPauseCount--;
        if (alertingPauseCount == 0) {
            onNewAlert();
        }
    }
    
    public void queueAlert(Alert alert) {
        synchronized (pendingAlerts) {
            pendingAlerts.add(alert);
        }
        // Only the change to the list is locked; the signal to the view runs after the lock is
        // released.
        onNewAlert();
    }
    
    private void onNewAlert() {
        if (alertingPauseCount == 0 && currentActivityRef != null && currentActivityRef.get() != null) {
            // A paused screen would show it unseen and drop it after its time; it waits for onResume.
            if (currentActivityRef.get() instanceof ZeeActivityBase && !((ZeeActivityBase) currentActivityRef.get()).isPaused()){
                AlertsView alertsView = ((ZeeActivityBase)currentActivityRef.get()).getAlertsView();
                if (alertsView != null) {
                    alertsView.onNewAlert();    
                }
            }
        }
    }
    
    public Alert getNextAlert() {
        synchronized (pendingAlerts) {
            // poll removes and returns the oldest alert, or returns null when the queue is empty.
            return pendingAlerts.poll();
        }
    }

    @Subscribe
    public void onUserStatusChangedEvent(UserStatusChangedEvent userStatusChangedEvent) {
        CurrentUserManager.UserStatus newStatus = userStatusChangedEvent.getUserStatus();
        if(newStatus == CurrentUserManager.UserStatus.NOT_CONNECTED) {
            synchronized(pendingAlerts){
                // The index advances only when an alert is kept; for example, with login, plain,
                // login, index 0 is removed, plain moves to 0 and is kept, then the login alert at
                // index 1 is removed, leaving plain.
                for(int i = 0; i < pendingAlerts.size(); ){
                    if(pendingAlerts.get(i).isLoginRequired()){
                        pendingAlerts.remove(i);
                    } else {
                        i++;
                    }
                }
            }
        }
    }
}
