/*
 * Carries an invite-to-watch payload: recipients split into a Beldetro id list and a Facebook id
 * list, plus the message, picture, name, link, caption and description texts and a channel
 * broadcast id. Every field is final and exposed only through a getter. The constructor builds the
 * nested InviteToWatchTo from the two id lists, so callers read the recipients through getTo.
 */
package com.beldetro.android.caa.user.connector.invite;

import java.util.List;

public class InviteToWatchRequest {
    private final InviteToWatchTo to;
    private final String message;
    private final String picture;
    private final String name;
    private final String link;
    private final String caption;
    private final String description;
    private final String channelbroadcast_id;

    public InviteToWatchRequest(List<String> beldetroIds, List<String> fbIds, String message, String picture,
                                String name, String link, String caption, String description, String channelBroadcastId) {
        // Both recipient lists are stored as given and are not copied, so later changes the caller
        // makes to them show through getTo.
        this.to = new InviteToWatchTo(beldetroIds, fbIds);
        this.message = message;
        this.picture = picture;
        this.name = name;
        this.link = link;
        this.caption = caption;
        this.description = description;
        this.channelbroadcast_id = channelBroadcastId;
    }

    public InviteToWatchTo getTo() {
        return to;
    }

    public String getMessage() {
        return message;
    }

    public String getPicture() {
        return picture;
    }

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }

    public String getCaption() {
        return caption;
    }

    public String getDescription() {
        return description;
    }

    public String getChannelBroadcastId() {
        return channelbroadcast_id;
    }
}
