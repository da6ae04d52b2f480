package com.beldetro.android.caa.notifications.push.factories;

import com.beldetro.android.caa.R;

/**
 * Factory class that handles mentioned status notifications.
 * <p/>
 * Uses the same template as content reply notifications but with a different content title.
 */
public class UserMentionedNotificationFactory extends ContentReplyNotificationFactory {

    @Override
    int getContentTitleResId() {
        return R.string.push_notifications_action_mention;
    }

}
