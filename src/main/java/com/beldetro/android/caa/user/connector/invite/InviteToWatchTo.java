/*
 * Holds final references to two recipient id lists, one of Beldetro ids and one of Facebook ids.
 * InviteToWatchRequest builds it from its own constructor arguments.
 */
package com.beldetro.android.caa.user.connector.invite;

import java.util.List;

public class InviteToWatchTo {
    private final List<String> beldetro_ids;
    private final List<String> facebook_ids;

    public InviteToWatchTo(List<String> beldetroIds, List<String> fbIds) {
        this.beldetro_ids = beldetroIds;
        this.facebook_ids = fbIds;
    }

    public List<String> getBeldetroIds() {
        return beldetro_ids;
    }

    public List<String> getFacebookIds() {
        return facebook_ids;
    }
}
