/*
 * Holds one notification and turns its raw fields into what a notification list shows: a coloured
 * message, a click intent, an image URL and a read flag. getDisplayableMessage fills the message
 * template from getActors, getTarget and getObject. getOnClickIntent routes through
 * BeldetroURIRouter and tries the object's URL before the target's. The state string is shared by
 * getState, isRead and setRead: setRead writes the lowercase enum name, and
 * NotificationState.parse reads it back without regard to case. Equality and hashing use only the
 * id, while ordering uses the parsed creation time, newest first.
 */
package com.beldetro.android.caa.notifications.models;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.utils.BeldetroURIRouter;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import misc.DateUtilsISO8601;

import tracking.easytracker.beldetro.GaLocation;

public class Notification implements Comparable<Notification> {

    /**
     * The id is the only field that equals and hashCode look at.
     */
    private String id;
    private String notification_type;
    private String action_verb;

    /**
     * A template that may hold {actor}, {target} and {object} placeholders; getDisplayableMessage
     * fills them in.
     */
    private String message;
    private NotificationObject object;
    private List<NotificationActor> actors;

    /**
     * Kept as text; setRead writes "read" or "unread", and getState parses it back.
     */
    private String state;

    /**
     * Both timestamps stay as ISO 8601 strings and are parsed again on every getter call.
     */
    private String created;
    private String temporal_to;

    private NotificationObject target;

    public String getId() {
        return id;
    }

    public String getType() {
        return notification_type;
    }

    /**
     * Replaces every {actor}, {target} and {object} placeholder with the matching name. Actor,
     * target and object names are coloured bmy_coral. A placeholder whose source is missing is left in the
     * text unchanged.
     */
    public SpannableString getDisplayableMessage() {
        String ACTOR_PLACEHOLDER = "{actor}";
        String TARGET_PLACEHOLDER = "{target}";
        String OBJECT_PLACEHOLDER = "{object}";

        // Every replace shifts the text after it, so each loop searches the updated text again
        // instead of reusing earlier positions.
        SpannableStringBuilder display_message = new SpannableStringBuilder(message);

        // The colour is looked up once per call and shared by all three loops.
        int beldetroRed = BeldetroApplication.getInstance().getResources().getColor(R.color.bmy_coral);

        int actor_index = display_message.toString().indexOf(ACTOR_PLACEHOLDER);
        // Example: in "{actor} liked {object}" with actor "Ann", the text becomes "Ann liked
        // {object}", span 0..3 is coloured, and the next search returns -1.
        while (actor_index > -1) {
            List<NotificationActor> actors = getActors();
            if (!actors.isEmpty()) {
                // Only the first actor is named, even when the list holds several.
                String actor_message = actors.get(0).getName();

                display_message.replace(actor_index, actor_index + ACTOR_PLACEHOLDER.length(), actor_message);
                // The span covers the inserted name rather than the old placeholder, so its end
                // uses the name's length.
                display_message.setSpan(new ForegroundColorSpan(beldetroRed), actor_index, actor_index + actor_message.length(), 0);
            } else {
                // nothing to substitute, the placeholder would never go away
                break;
            }

            actor_index = display_message.toString().indexOf(ACTOR_PLACEHOLDER);
        }

        int target_index = display_message.toString().indexOf(TARGET_PLACEHOLDER);
        while (target_index > -1) {
            NotificationObject target = getTarget();
            if (target != null) {
                String target_message = target.getName();
                display_message.replace(target_index, target_index + TARGET_PLACEHOLDER.length(), target_message);
                display_message.setSpan(new ForegroundColorSpan(beldetroRed), target_index, target_index + target_message.length(), 0);
            } else {
                // With no target the placeholder can't be removed, so the loop stops here to avoid
                // running forever.
                break;
            }

            target_index = display_message.toString().indexOf(TARGET_PLACEHOLDER);
        }

        int object_index = display_message.toString().indexOf(OBJECT_PLACEHOLDER);
        while (object_index > -1) {
            NotificationObject object = getObject();
            if (object != null) {
                String object_message = object.getName();

                display_message.replace(object_index, object_index + OBJECT_PLACEHOLDER.length(), object_message);
                display_message.setSpan(new ForegroundColorSpan(beldetroRed), object_index, object_index + object_message.length(), 0);
            } else {
                break;
            }

            object_index = display_message.toString().indexOf(OBJECT_PLACEHOLDER);
        }

        // The result copies the builder's text and its colour spans.
        return new SpannableString(display_message);
    }

    public String getActionVerb() {
        return action_verb;
    }

    /**
     * On a malformed string the stack trace is printed and null is returned, so callers such as
     * compareTo must handle null.
     */
    public Date getCreatedTime() {
        Date date = null;
        try {
            date = DateUtilsISO8601.deserializeDate(created);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    /**
     * Same parsing as getCreatedTime, but a parse failure is ignored silently.
     */
    public Date getTemporalTo() {
        Date date = null;
        try {
            date = DateUtilsISO8601.deserializeDate(temporal_to);
        } catch (ParseException ignored) {

        }

        return date;
    }

    public NotificationObject getObject() {
        return object;
    }

    public NotificationObject getTarget() {
        return target;
    }

    public NotificationState getState() {
        // An empty state gives null, and unrecognised text also gives null through parse, so
        // isRead is false in both cases.
        return TextUtils.isEmpty(state) ? null : NotificationState.parse(state);
    }

    public boolean isRead() {
        return (getState() == NotificationState.READ);
    }

    /**
     * Creates an empty list on first use so callers can test isEmpty without a null check; the
     * list returned is the stored one.
     */
    public List<NotificationActor> getActors() {
        if (actors == null) {
            actors = new ArrayList<NotificationActor>();
        }

        return actors;
    }


    /**
     * Returns null when neither the object nor the target has a URL, or when the router gives no
     * intent for either.
     */
    public Intent getOnClickIntent(Context context) {
        Intent intent = null;
        BeldetroURIRouter router = BeldetroApplication.get(BeldetroURIRouter.class);

        if (object != null && !TextUtils.isEmpty(object.getUrl())) {
            intent = router.getIntentForAction(context, getObject().getUrl(), true, BeldetroURIRouter.DefaultIntentType.HOME, GaLocation.NOTIFICATIONS);
        }
        // The target is the fallback, used only when the object gave no intent.
        if (intent == null) {
            if (getTarget() != null && !TextUtils.isEmpty(getTarget().getUrl())) {
                intent = router.getIntentForAction(context, getTarget().getUrl(), true, BeldetroURIRouter.DefaultIntentType.HOME, GaLocation.NOTIFICATIONS);
            }
        }

        return intent;
    }

    /**
     * Null when there are no actors; otherwise the first actor's image, the same actor that fills
     * {actor}.
     */
    public String getImageUrl() {
        String image = null;

        if (!getActors().isEmpty()) {
            image = getActors().get(0).getImage();
        }

        return image;
    }

    /**
     * Stores the lowercase form from toString, e.g. "read", which parse accepts.
     */
    public void setRead(boolean read) {
        if (read) {
            state = NotificationState.READ.toString();
        } else {
            state = NotificationState.UNREAD.toString();
        }
    }

    public static enum NotificationState {
        READ, UNREAD;

        /**
         * The match ignores case, so "READ", "Read" and "read" all give READ; any other text gives
         * null.
         */
        public static NotificationState parse(String value) {
            for (NotificationState state : values()) {
                if (state.name().compareToIgnoreCase(value) == 0) {
                    return state;
                }
            }
            return null;
        }

        @Override
        public String toString() {
            // Lowercases the constant name, e.g. UNREAD becomes "unread"; setRead and
            // NotificationMarkState store this form.
            return super.toString().toLowerCase(Locale.getDefault());
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // helper classes
    ///////////////////////////////////////////////////////////////////////////

    public static class NotificationMarkState {
        /**
         * Pairs a notification id with the lowercase state text, e.g. "unread"; it has no getters.
         */
        private String id;
        private String state;

        public NotificationMarkState(String id, NotificationState state) {
            this.id = id;
            this.state = state.toString();
        }
    }

    /**
     * Used for both object and target: getName supplies placeholder text and getUrl the click
     * destination.
     */
    public static class NotificationObject {
        private String type;
        private String id;
        private String name;
        private String url;
        private Map<String, String> details;

        public String getType() {
            return type;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        public Map<String, String> getDetails() {
            return details;
        }
    }

    /**
     * getName fills {actor}, and getImage supplies getImageUrl.
     */
    public static class NotificationActor {
        private String zuid;
        private String name;
        private String image;

        public String getName() {
            return name;
        }

        public String getZuid() {
            return zuid;
        }

        public String getImage() {
            return image;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Object Overrides
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public boolean equals(Object o) {
        // True for the same instance or for the same id; state, message and times are ignored, so
        // a read and an unread copy are equal.
        return this == o || o instanceof Notification && getId().equals(((Notification) o).getId());
    }

    @Override
    public int hashCode() {
        // Hashes only the id to stay consistent with equals.
        return getId().hashCode();
    }

    //newest to oldest
    @Override
    public int compareTo(Notification another) {
        // The operands are reversed so that sorting puts the newest notification first.
        // A notification without a creation time sorts after those that have one.
        Date mine = this.getCreatedTime();
        Date theirs = another.getCreatedTime();
        // Example: if this one has no time and the other does, the result is 1, so this one sorts
        // later.
        if (mine == null || theirs == null) {
            return mine == theirs ? 0 : (mine == null ? 1 : -1);
        }
        // If this notification is newer, theirs is earlier, the result is negative, and this one
        // comes first.
        return theirs.compareTo(mine);
    }
}
