/*
 * Lets a settings screen post fixed, prebuilt push notifications through the app's real
 * notification pipeline. Each button maps in onClick to one DummyNotification constant, which
 * holds an alert text and a Gson-readable map of push extras. onClick parses those extras, routes
 * the "action" value through BeldetroURIRouter to get the tap Intent, and tags that Intent with an
 * AppLaunchEvent. It then wraps everything in a PushNotification and hands it to a
 * PushNotificationFactory. The factory reports the built Notification through mCallback, which
 * shows it. The static mId counter gives each posted notification its own id.
 */
package com.beldetro.android.caa.ui.settings;

import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.notifications.models.PushNotification;
import com.beldetro.android.caa.notifications.push.PushNotificationBuilder;
import com.beldetro.android.caa.notifications.push.factories.PushNotificationFactory;
import com.beldetro.android.caa.ui.shared.ZeeActivityBase;
import com.beldetro.android.caa.ui.tvrooms.TvRoomsRoomActivity;
import com.beldetro.android.caa.utils.BeldetroURIRouter;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import tracking.easytracker.beldetro.event.AppLaunchEvent;

/**
 * Screen of test buttons that push notifications built from the constants below; it registers
 * itself as the single click listener for every button.
 */
public class SettingsPushNotificationsActivity extends ZeeActivityBase implements View.OnClickListener {

    /**
     * Each constant pairs the alert text with the extras string that onClick parses into a map;
     * the "action" and "type" keys in it decide routing and analytics.
     */
    private static final DummyNotification PLAIN_TEXT =
            new DummyNotification("This is a plain old text notification which is rather long so it will make use of the BigTextStyle notification on devices running >= Jelly Bean.",
                    "");
    private static final DummyNotification BOOKING =
            new DummyNotification("Minder on ITV4 starts in 4 minutes",
                    "{id='e4e01c91-76be-11e3-271f-318b1be61f0b', object_type='show', temporal_to='2014-01-06T10:45:00.000Z', collapse_key='f9+quMc3Sr+E8bf2SCTdDQ', com.urbanairship.push.ALERT='Minder on ITV4 starts in 4 minutes', sound='alarm.caf', action_verb='Reminder', object_id='3517044', action='tv/show/3517044', com.urbanairship.push.PUSH_ID='e5796990-76be-11e3-8737-90e2ba027a20', from='YOUR_GCM_SENDER_ID', type='bookings.reminder', com.urbanairship.push.CANONICAL_PUSH_ID='e56bd078-76be-11e3-bf30-90e2ba02f340'}");
    private static final DummyNotification USER_FOLLOW =
            new DummyNotification("Sampleuser is now following you",
                    "{actor_id='u523eccdb-3a6a-11e3-8df9-986523cdbcd1', com.urbanairship.push.ALERT='Sampleuser is now following you', actor_name='Sampleuser', object_id='u523eccdb-3a6a-11e3-8df9-986523cdbcd1', com.urbanairship.push.PUSH_ID='969ab800-76bf-11e3-8737-90e2ba027a20', from='YOUR_GCM_SENDER_ID', type='user.follow', id='96033308-76bf-11e3-d37d-287a1771767d', object_type='user', actor_image='http://abs.twimg.com/sticky/default_profile_images/default_profile_3_bigger.png', collapse_key='gNsvkLCqSKanpK5LiDwvWQ', sound='userOnline.caf', action_verb='view', action='user/id/u523eccdb-3a6a-11e3-8df9-986523cdbcd1', com.urbanairship.push.CANONICAL_PUSH_ID='9698b08c-76bf-11e3-87dd-d4bed9a88504'}");
    private static final DummyNotification USER_MENTIONED =
            new DummyNotification("Sampleuser mentioned you: Hi Casey Example How's it going?",
                    "{actor_id='u523eccdb-3a6a-11e3-8df9-986523cdbcd1', com.urbanairship.push.ALERT='Sampleuser mentioned you: Hi Casey Example Hows it going?', actor_name='Sampleuser', object_id='49bce260-7d09-11e3-80fe-e7d002ed18d1', com.urbanairship.push.PUSH_ID='4b2720c1-7d09-11e3-9926-90e2ba287ae8', from='YOUR_GCM_SENDER_ID', type='user.mentioned', target_id='ffc97297-cc39-11e2-9275-fd7a6c8da341', id='49cf4073-7d09-11e3-1190-db6620a46e96', object_type='reply', actor_image='http://abs.twimg.com/sticky/default_profile_images/default_profile_3_bigger.png', collapse_key='bmWUVM6LTGmmS727/kwarw', sound='userOnline.caf', action_verb='view', action='tv/rooms/ffc97297-cc39-11e2-9275-fd7a6c8da341/post/26e59b30-7209-11e2-81ce-cb87cbfc666e/reply/49bce260-7d09-11e3-80fe-e7d002ed18d1', target_type='tv-room', com.urbanairship.push.CANONICAL_PUSH_ID='4b072f54-7d09-11e3-b0aa-14feb5d317b8'}");
    private static final DummyNotification FRIEND_INVITE_TO_WATCH =
            new DummyNotification("Sampleuser invited you to watch The Wright Stuff",
                    "{actor_id='u523eccdb-3a6a-11e3-8df9-986523cdbcd1', com.urbanairship.push.ALERT='Sampleuser invited you to watch The Wright Stuff', actor_name='Sampleuser', com.urbanairship.push.PUSH_ID='7a342ae0-8284-11e3-af73-90e2ba027a20', from='YOUR_GCM_SENDER_ID', type='friend.invite_to_watch', target_id='3607830', id='7a1d0c7d-8284-11e3-0d2a-1566d4c20227', actor_image='http://images1.example/images/profile/u523eccdb-3a6a-11e3-8df9-986523cdbcd1/f7dcb2e5-55d1-4a05-b524-59c900af9afc.jpg:small', collapse_key='/7/hCWBzQfOWnEqTC18AMA', sound='userOnline.caf', action_verb='view', action='tv/show/3607830', target_type='show', com.urbanairship.push.CANONICAL_PUSH_ID='7a320468-8284-11e3-a613-14feb5d31f47'}");
    private static final DummyNotification FRIEND_INVITE_TO_WATCH_LATER =
            new DummyNotification("Sampleuser is planning to watch Law & Order: Criminal Intent. Book to watch with Sampleuser",
                    "{actor_id='u523eccdb-3a6a-11e3-8df9-986523cdbcd1', com.urbanairship.push.ALERT='Sampleuser is planning to watch Law & Order: Criminal Intent. Book to watch with Sampleuser', actor_name='Sampleuser', com.urbanairship.push.PUSH_ID='79d39910-7e0a-11e3-9608-90e2ba299b38', from='YOUR_GCM_SENDER_ID', type='friend.invite_to_watch_later', target_id='3572130', id='7958a43b-7e0a-11e3-d8e9-2565438ded8a', actor_image='http://images2.example/images/profile/u523eccdb-3a6a-11e3-8df9-986523cdbcd1/b9bb775d-613c-44b4-81bd-6a450f43a1c5.jpg:small', collapse_key='QzCmvZCIT2WD1kh7JQfGfw', sound='userOnline.caf', action_verb='view', action='tv/show/3572130', target_type='show', com.urbanairship.push.CANONICAL_PUSH_ID='79ce6436-7e0a-11e3-b56d-14feb5d317b8'}");
    private static final DummyNotification TV_ROOM_INVITE =
            new DummyNotification("Sampleuser invited you to join This Morning Room TV Room",
                    "{actor_id='u523eccdb-3a6a-11e3-8df9-986523cdbcd1', com.urbanairship.push.ALERT='Sampleuser invited you to join This Morning Room TV Room', actor_name='Sampleuser', com.urbanairship.push.PUSH_ID='fde38940-76c1-11e3-ad02-90e2ba02f388', from='YOUR_GCM_SENDER_ID', type='tv_room.invite', target_id='0de27b4a-cc3a-11e2-a556-6c4e39549d9c', id='fd63ef96-76c1-11e3-c07d-39f6defcbf5d', actor_image='http://abs.twimg.com/sticky/default_profile_images/default_profile_3_bigger.png', collapse_key='6en9VSKeQTatcudpx+IdHg', sound='userOnline.caf', action_verb='view', action='tv/rooms/0de27b4a-cc3a-11e2-a556-6c4e39549d9c', target_type='tv-room', com.urbanairship.push.CANONICAL_PUSH_ID='fde084ca-76c1-11e3-8487-001b21ce3d90'}");
    private static final DummyNotification CONTENT_REPLY =
            new DummyNotification("Sampleuser replied to your post in My Big Brother Room TV Room",
                    "{actor_id='u523eccdb-3a6a-11e3-8df9-986523cdbcd1', com.urbanairship.push.ALERT='Sampleuser replied to your post in My Big Brother Room TV Room', actor_name='Sampleuser', object_id='69cfe760-76c3-11e3-9119-69ee13d8306e', com.urbanairship.push.PUSH_ID='6a60b5b0-76c3-11e3-8a8d-001b21bc8be8', from='YOUR_GCM_SENDER_ID', type='content.reply', target_id='d3f68984-76c2-11e3-6816-0633a39cac2a', id='69db6c06-76c3-11e3-c136-b60e8d4d5573', object_type='reply', actor_image='http://abs.twimg.com/sticky/default_profile_images/default_profile_3_bigger.png', collapse_key='C8bueII6TZykWttliwSANA', sound='userOnline.caf', action_verb='view', action='tv/rooms/d3f68984-76c2-11e3-6816-0633a39cac2a/post/5b6d0ae0-76c3-11e3-80fe-e7d002ed18d1/reply/69cfe760-76c3-11e3-9119-69ee13d8306e', target_type='tv-room', com.urbanairship.push.CANONICAL_PUSH_ID='6a55ca10-76c3-11e3-ba1b-d4bed9a887d4'}");
    private static final DummyNotification CONTENT_LIKE =
            new DummyNotification("Sampleuser liked your post in My Big Brother Room TV Room",
                    "{actor_id='u523eccdb-3a6a-11e3-8df9-986523cdbcd1', com.urbanairship.push.ALERT='Sampleuser liked your post in My Big Brother Room TV Room', actor_name='Sampleuser', object_id='5b6d0ae0-76c3-11e3-80fe-e7d002ed18d1', com.urbanairship.push.PUSH_ID='bb6510f0-76c3-11e3-ad02-90e2ba02f388', from='YOUR_GCM_SENDER_ID', type='content.like', target_id='d3f68984-76c2-11e3-6816-0633a39cac2a', id='bae7b8ed-76c3-11e3-7a37-65f27a0e384e', object_type='post', actor_image='http://abs.twimg.com/sticky/default_profile_images/default_profile_3_bigger.png', collapse_key='Ur7ZfOa6RvCxwdOwWC11rw', sound='userOnline.caf', action_verb='view', action='tv/rooms/d3f68984-76c2-11e3-6816-0633a39cac2a/post/5b6d0ae0-76c3-11e3-80fe-e7d002ed18d1', target_type='tv-room', com.urbanairship.push.CANONICAL_PUSH_ID='bb625ab8-76c3-11e3-af41-14feb5d317b8'}");
    private static final DummyNotification TV_ROOM_PING =
            new DummyNotification("Ping from My Big Brother Room: Ping Pong Pingelling Pong, this is a Pinging Ping-a-long ping! Check out the room...",
                    "{actor_id='uu5ced255c-9662-457a-a43a-601b15ea3d09', com.urbanairship.push.ALERT='Ping from My Big Brother Room: Ping Pong Pingelling Pong, this is a Pinging Ping-a-long ping! Check out the room...', actor_name='Casey Example', com.urbanairship.push.PUSH_ID='dec9a390-7d02-11e3-9926-90e2ba287ae8', from='YOUR_GCM_SENDER_ID', type='tv_room.ping', target_id='d3f68984-76c2-11e3-6816-0633a39cac2a', id='de473d4c-7d02-11e3-7370-37d849106373', actor_image='http://images1.example/images/profile/uu5ced255c-9662-457a-a43a-601b15ea3d09/544c4c29-752f-4a3e-90a1-c7f3b1b7119a.jpg:small', collapse_key='mj3pBHCkRjK1+96NE5OpOg', sound='userOnline.caf', action_verb='view', action='tv/rooms/d3f68984-76c2-11e3-6816-0633a39cac2a', target_type='tv-room', com.urbanairship.push.CANONICAL_PUSH_ID='deb6f5ec-7d02-11e3-8f89-d4bed9a887d4'}");
    /**
     * Entries with empty text fail isValid, so their buttons only show the "invalid" toast.
     */
    private static final DummyNotification FRIEND_JOINED =
            new DummyNotification("",
                    "");
    private static final DummyNotification TV_ROOM_USER_JOINED =
            new DummyNotification("",
                    "");
    /**
     * Static, so numbering continues across activity instances for the life of the process;
     * post-increment in onClick gives the first notification id 0, the next 1, and so on.
     */
    private static int mId = 0;
    /**
     * Looked up in onCreate and used by onClick, so it must be set before any click arrives.
     */
    private BeldetroURIRouter mBeldetroURIRouter;

    /**
     * Inflates the layout, wires every button id that onClick's switch handles to this activity,
     * and fetches the URI router from the application.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_push_notifications);
        findViewById(R.id.plain_text).setOnClickListener(this);
        findViewById(R.id.booking).setOnClickListener(this);
        findViewById(R.id.user_follow).setOnClickListener(this);
        findViewById(R.id.user_mentioned).setOnClickListener(this);
        findViewById(R.id.friend_joined).setOnClickListener(this);
        findViewById(R.id.friend_invite_to_watch).setOnClickListener(this);
        findViewById(R.id.friend_invite_to_watch_later).setOnClickListener(this);
        findViewById(R.id.tv_room_invite).setOnClickListener(this);
        findViewById(R.id.tv_room_comment).setOnClickListener(this);
        findViewById(R.id.tv_room_comment_like).setOnClickListener(this);
        findViewById(R.id.tv_room_ping).setOnClickListener(this);
        findViewById(R.id.tv_room_user_joined).setOnClickListener(this);
        // Resolved after the listeners are attached; this is still safe because clicks cannot be
        // delivered until onCreate has returned.
        mBeldetroURIRouter = BeldetroApplication.get(BeldetroURIRouter.class);
    }

    /**
     * Picks the constant for the tapped button, and when its text is non-empty turns it into a
     * posted notification. Otherwise it shows a toast.
     */
    @Override
    public void onClick(View v) {
        DummyNotification dummyNotification = null;
        switch (v.getId()) {
            case R.id.plain_text:
                dummyNotification = PLAIN_TEXT;
                break;
            case R.id.booking:
                dummyNotification = BOOKING;
                break;
            case R.id.user_follow:
                dummyNotification = USER_FOLLOW;
                break;
            case R.id.user_mentioned:
                dummyNotification = USER_MENTIONED;
                break;
            case R.id.friend_joined:
                dummyNotification = FRIEND_JOINED;
                break;
            case R.id.friend_invite_to_watch:
                dummyNotification = FRIEND_INVITE_TO_WATCH;
                break;
            case R.id.friend_invite_to_watch_later:
                dummyNotification = FRIEND_INVITE_TO_WATCH_LATER;
                break;
            case R.id.tv_room_invite:
                dummyNotification = TV_ROOM_INVITE;
                break;
            case R.id.tv_room_comment:
                dummyNotification = CONTENT_REPLY;
                break;
            case R.id.tv_room_comment_like:
                dummyNotification = CONTENT_LIKE;
                break;
            case R.id.tv_room_ping:
                dummyNotification = TV_ROOM_PING;
                break;
            case R.id.tv_room_user_joined:
                dummyNotification = TV_ROOM_USER_JOINED;
                break;
        }
        // Only text is checked; extras may be empty, as for PLAIN_TEXT, because parseJson then
        // yields an empty map.
        if (dummyNotification.isValid()) {
            // Lookups below read this map; a missing key returns null rather than failing.
            Map<String, String> extras = parseJson(dummyNotification.getExtras());
            String beldetroUrlValue = extras.get("action");
            String beldetroUrl = String.format("beamly://%s", beldetroUrlValue);
            // The "type" extra selects the notification type, which drives both the room reference
            // and the analytics source below.
            PushNotification.Type type = PushNotification.Type.parse(extras.get("type"));
            TvRoomsRoomActivity.IRef ref;
            // A recognised type is wrapped in a NotifRef so the opened room knows it came from
            // this notification type; anything else falls back to Ref.UNKNOWN.
            if (type != null) {
                ref = new TvRoomsRoomActivity.NotifRef(type);
            } else {
                ref = TvRoomsRoomActivity.Ref.UNKNOWN;
            }
            // Resolves the deep link to the Intent that fires when the notification is tapped,
            // passing HOME as the default intent type and the reference chosen above.
            Intent intent = mBeldetroURIRouter.getIntentForAction(this, beldetroUrl, true, BeldetroURIRouter.DefaultIntentType.HOME, ref);
            // The analytics source is the type's key, or null when the type was not recognised.
            String eventSource = type != null ? type.getKey() : null;
            // Attaches a launch-analytics event to the tap Intent, recording a notification
            // source, the type key and the raw action path.
            intent.putExtra("appLaunchEvent", new AppLaunchEvent(AppLaunchEvent.Source.NOTIFICATION, eventSource, beldetroUrlValue, null));
            String message = dummyNotification.getText();
            // Post-increments the shared counter so this notification gets a fresh id. The same
            // extras map is passed on so the factory can read fields such as the actor image or
            // target.
            PushNotification notification = new PushNotification(mId++, intent, message, extras);
            // The factory is chosen from the notification itself, so each notification type can be
            // built differently.
            PushNotificationFactory factory = PushNotificationFactory.newInstance(notification);
            // Building can finish later; the result arrives in mCallback rather than as a return
            // value.
            factory.build(notification, mCallback, true);
        } else {
            Toast.makeText(this, "Oops, notification is invalid", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Decodes the extras string into a String-to-String map using a TypeToken, because a plain
     * Map.class would lose the generic types. Gson's fromJson(String) reads leniently, so the
     * single-quoted values and unquoted dotted keys in the constants parse.
     */
    private Map<String, String> parseJson(String extrasJson) {
        Gson gson = new Gson();
        Type typeOfMap = new TypeToken<Map<String, String>>() {
        }.getType();
        Map<String, String> parsed = gson.fromJson(extrasJson, typeOfMap);
        // Gson returns null when the input holds no JSON value; an empty map keeps onClick's
        // lookups free of null checks.
        if (parsed == null) {
            parsed = new HashMap<String, String>();
        }
        return parsed;
    }

    /**
     * Field initialisers run at construction, so this callback exists before any click even though
     * it is declared after onClick. It forwards each built Notification, with its id, to be
     * displayed.
     */
    private final PushNotificationFactory.NotificationCallback mCallback = new PushNotificationFactory.NotificationCallback() {
        @Override
        public void onNotificationCreated(int id, Notification notification) {
            PushNotificationBuilder.showNotification(id, notification);
        }
    };

    /**
     * Immutable pair of alert text and raw extras string. isValid is the only gate onClick applies
     * before building.
     */
    private static final class DummyNotification {
        private final String mText;
        private final String mExtras;

        private DummyNotification(String text, String extras) {
            mText = text;
            mExtras = extras;
        }

        private String getText() {
            return mText;
        }

        private String getExtras() {
            return mExtras;
        }

        /**
         * Uses TextUtils.isEmpty, so both null and zero-length text count as invalid.
         */
        private boolean isValid() {
            return !TextUtils.isEmpty(mText);
        }
    }
}
