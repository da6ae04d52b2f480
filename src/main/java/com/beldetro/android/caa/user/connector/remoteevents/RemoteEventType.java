/*
 * Lists the remote event kinds the client understands. Each constant ties the string found in a
 * JSON event_type field to the class its event_specific_info is decoded into.
 * RemoteEventDeserializer calls parse to pick the constant and reads infoType to choose the Gson
 * target type. RemoteEventsManager keys its listener map by these constants and switches on them
 * for its own reactions.
 */
package com.beldetro.android.caa.user.connector.remoteevents;

import com.beldetro.android.caa.user.connector.remoteevents.infos.EventInfoDevicePairingComplete;
import com.beldetro.android.caa.user.connector.remoteevents.infos.EventInfoFriendAdded;
import com.beldetro.android.caa.user.connector.remoteevents.infos.EventInfoNotificationAlert;
import com.beldetro.android.caa.user.connector.remoteevents.infos.EventInfoNotificationRefresh;
import com.beldetro.android.caa.user.connector.remoteevents.infos.EventInfoPairingChannelChanged;
import com.beldetro.android.caa.user.connector.remoteevents.infos.EventInfoPairingConfirmChannelChanged;
import com.beldetro.android.caa.user.connector.remoteevents.infos.EventInfoPairingDeleted;
import com.beldetro.android.caa.user.connector.remoteevents.infos.EventInfoPairingUpdated;
import com.beldetro.android.caa.user.connector.remoteevents.infos.EventInfoSocialNetworkFriendImported;
import com.beldetro.android.caa.user.connector.remoteevents.infos.EventInfoSocialNetworkFriendRemoved;
import com.beldetro.android.caa.user.connector.remoteevents.infos.EventInfoSocialNetworkReSyncCompleted;
import com.beldetro.android.caa.user.connector.remoteevents.infos.EventInfoSocialNetworkSyncCompleted;
import com.beldetro.android.caa.user.connector.remoteevents.infos.EventInfoSocialNetworkTokenExpired;
import com.beldetro.android.caa.user.connector.remoteevents.infos.EventInfoTvRoomsRoomUpdated;

import java.lang.reflect.Type;
import java.util.Locale;

public enum RemoteEventType {

    PAIRING_CHANNEL_CHANGED     ("pairing.channel_changed", EventInfoPairingChannelChanged.class),
    PAIRING_CONFIRM_CHANNEL_CHANGED    ("pairing.confirm_channel_changed", EventInfoPairingConfirmChannelChanged.class),
    PAIRING_UPDATED             ("pairing.updated", EventInfoPairingUpdated.class),
    PAIRING_DELETED             ("pairing.deleted", EventInfoPairingDeleted.class),
    DEVICE_PARING_COMPLETE      ("device.pairing_complete", EventInfoDevicePairingComplete.class),

    FRIEND_ADDED                ("friend.added", EventInfoFriendAdded.class),
    
    /**
     * A null info type means no payload is decoded, so getInfo returns null for this event.
     */
    SOCIALNETWORK_SYNC_STARTED  ("socialnetwork.sync.started", null),
    SOCIALNETWORK_FRIEND_IMPORTED  ("socialnetwork.friend.imported", EventInfoSocialNetworkFriendImported.class),
    SOCIALNETWORK_FRIEND_REMOVED  ("socialnetwork.friend.removed", EventInfoSocialNetworkFriendRemoved.class),
    SOCIALNETWORK_SYNC_COMPLETED  ("socialnetwork.sync.completed", EventInfoSocialNetworkSyncCompleted.class),
    SOCIALNETWORK_RESYNC_COMPLETED  ("socialnetwork.resync.completed", EventInfoSocialNetworkReSyncCompleted.class),
    SOCIALNETWORK_TOKEN_EXPIRED  ("socialnetwork.token.expired", EventInfoSocialNetworkTokenExpired.class),
    /**
     * Wire strings do not have to follow the constant names: this one is tv_room.update, and
     * NOTIFICATION_ALERT below uses notification.growl.
     */
    TVROOMS_ROOM_UPDATED             ("tv_room.update", EventInfoTvRoomsRoomUpdated.class),

    NOTIFICATION_REFRESH("notification.refresh", EventInfoNotificationRefresh.class),
    NOTIFICATION_ALERT("notification.growl", EventInfoNotificationAlert.class),
    ;

    /**
     * The exact lowercase string that parse compares against.
     */
    private final String value;
    /**
     * Public so the deserializer can read it directly; it is handed to Gson as the type to decode
     * the payload into.
     */
    public final Type infoType;

    private RemoteEventType(String value, Type infoType) {
        this.value = value;
        this.infoType = infoType;
    }
    
    /**
     * Lowercases the input with the default locale, then scans every constant for an exact match
     * on value. For example, "Pairing.Updated" becomes "pairing.updated" and returns
     * PAIRING_UPDATED. Null input, or a string that matches no constant, returns null, which the
     * deserializer logs as an unrecognised type.
     */
    public static RemoteEventType parse(String v) {
        if (v != null) {
            String s = v.toLowerCase(Locale.getDefault());
            for (RemoteEventType t:RemoteEventType.values()) {
                if (t.value.equals(s)) {
                    return t;
                }
            }
        }
        return null;
    }    
}
