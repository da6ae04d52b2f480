/*
 * Builds the notification for a comment or reply on the user's content. After the actor lookup,
 * whether or not the user is found, it fetches the commented content from the feed endpoint and
 * uses the first item's text as the expanded body. When the response is null or empty, or the
 * request fails, it falls back to a title-only notification. Every path ends in exactly one
 * notifyCallback call. A reply action is always added, and a like action only when the push's
 * object type is a post. getContentTitleResId is not private, so a subclass in this package could
 * supply a different string for both the title and the ticker.
 */
package com.beldetro.android.caa.notifications.push.factories;

import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.home.feed.FeedUrls;
import com.beldetro.android.caa.home.feed.json.FeedContent;
import com.beldetro.android.caa.home.feed.json.FeedContentChronologicalResponse;
import com.beldetro.android.caa.notifications.models.PushNotification;
import com.beldetro.android.caa.user.connector.user.User;
import com.beldetro.android.caa.utils.comms.GsonZeeRequest;

import java.util.List;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import tracking.easytracker.beldetro.GaAction;

public class ContentReplyNotificationFactory extends UserPushNotificationFactory {
    private static final String TAG = ContentReplyNotificationFactory.class.getSimpleName();
    /**
     * Compared with the push's object type to decide whether a like action is offered; the match
     * is case-sensitive, and a null object type never matches.
     */
    private static final String OBJECT_TYPE_POST = "post";

    /**
     * The loaded user is ignored; both lookup outcomes lead to the same content fetch.
     */
    @Override
    void onUserLoaded(User user, NotificationCompat.Builder builder, PushNotification pushNotification, final NotificationCallback callback) {
        loadComment(builder, pushNotification, callback);
    }

    @Override
    void onUserNotFound(NotificationCompat.Builder builder, PushNotification pushNotification, final NotificationCallback callback) {
        loadComment(builder, pushNotification, callback);
    }

    /**
     * Requests the content for the push's object id at immediate priority. The callback is reached
     * only from the Volley listeners, so the caller gets its notification asynchronously, after
     * the network response or error.
     */
    private void loadComment(final NotificationCompat.Builder builder, final PushNotification pushNotification, final NotificationCallback callback) {
        final String postId = pushNotification.getObjectId();
        final String actorName = pushNotification.getActorName();
        final String url = BeldetroApplication.get(FeedUrls.class).getIndividualContentUrl(postId, true);
        mVolleyRequestQueue.add(
                new GsonZeeRequest<FeedContentChronologicalResponse>(
                        TAG, Request.Priority.IMMEDIATE, Request.Method.GET, url, FeedContentChronologicalResponse.class,
                        new Response.Listener<FeedContentChronologicalResponse>() {
                            @Override
                            public void onResponse(FeedContentChronologicalResponse response) {
                                // A null body is handled like a failed request: title only, with
                                // no expanded text.
                                if (response == null) {
                                    setStyle(builder, actorName);
                                    notifyCallback(builder, pushNotification, callback);
                                } else {
                                    final List<FeedContent> comments = response.getContent();
                                    if (comments == null || comments.isEmpty()) {
                                        setStyle(builder, actorName);
                                        notifyCallback(builder, pushNotification, callback);
                                    } else {
                                        // Only the first content item is shown; for example, a
                                        // response with three items uses item 0's text as the
                                        // body.
                                        FeedContent feedContent = comments.get(0);
                                        final String bigText = feedContent.getContent();
                                        setStyle(builder, actorName, bigText);
                                        notifyCallback(builder, pushNotification, callback);
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        setStyle(builder, actorName);
                        notifyCallback(builder, pushNotification, callback);
                    }
                }
                )
        );
    }

    /**
     * Title-only variant. Passing null leaves the content text null and skips the big-text style.
     */
    private void setStyle(NotificationCompat.Builder builder, String actorName) {
        setStyle(builder, actorName, null);
    }

    /**
     * The title is getContentTitleResId formatted with the actor name. The big-text style is
     * applied only for non-empty text, so an empty string still sets empty content text but keeps
     * the default style.
     */
    private void setStyle(NotificationCompat.Builder builder, String actorName, String bigText) {
        final String contentTitle = mApplication.getString(getContentTitleResId(), actorName);
        builder.setContentTitle(contentTitle);
        builder.setContentText(bigText);
        if (!TextUtils.isEmpty(bigText)) {
            final NotificationCompat.Style style = new NotificationCompat.BigTextStyle().bigText(bigText);
            builder.setStyle(style);
        }
    }

    int getContentTitleResId() {
        return R.string.push_notifications_action_comment;
    }

    /**
     * Reuses the title string as the ticker, so the ticker and the title stay in step if
     * getContentTitleResId changes.
     */
    @Override
    void setTicker(NotificationCompat.Builder builder, PushNotification pushNotification) {
        super.setTicker(builder, pushNotification);
        final String ticker = mApplication.getString(getContentTitleResId(), pushNotification.getActorName());
        builder.setTicker(ticker);
    }

    @Override
    void addActions(NotificationCompat.Builder builder, PushNotification pushNotification) {
        super.addActions(builder, pushNotification);
        /**
         * Add Like action only if this is a reply to post.
         * If object type is not provided with push it will not be handled.
         */
        if (OBJECT_TYPE_POST.equals(pushNotification.getObjectType())) {
            addLikeAction(builder, pushNotification);
        }
        addReplyAction(builder, pushNotification);
    }

    /**
     * Adds the like_after_launch flag to the push's intent and wraps it with GaAction.LIKE.
     */
    private void addLikeAction(NotificationCompat.Builder builder, PushNotification pushNotification) {
        final Intent likeIntent = pushNotification.getIntent();
        likeIntent.putExtra("like_after_launch", true);
        final PendingIntent pendingLikeIntent = getPendingIntent(likeIntent, pushNotification, GaAction.LIKE);
        final String actionTitle = mApplication.getString(R.string.push_notifications_action_like);
        builder.addAction(R.drawable.ic_stat_like, actionTitle, pendingLikeIntent);
    }

    /**
     * Same pattern as the like action, but with want_to_reply set instead. It is added last, so it
     * follows any like button in the action order.
     */
    private void addReplyAction(NotificationCompat.Builder builder, PushNotification pushNotification) {
        final Intent replyIntent = pushNotification.getIntent();
        replyIntent.putExtra("want_to_reply", true);
        final PendingIntent pendingReplyIntent = getPendingIntent(replyIntent, pushNotification, GaAction.REPLY);
        final String actionTitle = mApplication.getString(R.string.push_notifications_action_reply);
        builder.addAction(R.drawable.ic_stat_reply, actionTitle, pendingReplyIntent);
    }
}
