/*
 * Listens on the Otto bus and refreshes every placed feed widget when followables change, the
 * current user is updated or the user logs out. Events arrive only between start, which registers
 * this object, and stop, which unregisters it. A followables change only triggers a widget update
 * broadcast. User changes and logouts also tell each widget's collection to reload its data.
 */
package com.beldetro.android.caa.appwidget;

import android.content.Context;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.beldetro.android.caa.AppModule;
import com.beldetro.android.caa.events.follow.FollowablesChangedEvent;
import com.beldetro.android.caa.events.user.CurrentUserUpdatedEvent;
import com.beldetro.android.caa.events.user.LogoutEvent;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class FeedWidgetEventListener {

    private final FeedWidgetEventHandler mEventHandler;

    private final Bus mBus;

    @Inject
    public FeedWidgetEventListener(@AppModule.ForApplication Context context, Bus bus) {
        mBus = bus;
        // The handler is built once through the factory and reused for every event.
        mEventHandler = FeedWidgetObjectFactory.getFeedWidgetEventHandler(context);
    }

    public void start() {
        mBus.register(this);
    }

    public void stop() {
        mBus.unregister(this);
    }

    @Subscribe
    public void onEvent(FollowablesChangedEvent e) {
        mEventHandler.updateAllActiveWidgets();
    }

    @Subscribe
    public void currentUserUpdated(CurrentUserUpdatedEvent event) {
        mEventHandler.updateAllActiveWidgets();
        mEventHandler.notifyAllAppWidgetViewDataChanged();
    }

    @Subscribe
    public void onLogout(LogoutEvent event) {
        mEventHandler.updateAllActiveWidgets();
        mEventHandler.notifyAllAppWidgetViewDataChanged();
    }

}
