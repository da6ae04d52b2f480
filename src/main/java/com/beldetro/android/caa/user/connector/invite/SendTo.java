/*
 * Holds final references to two recipient id lists, Beldetro ids and Facebook ids, exactly as
 * passed in. The getters return those same list objects.
 */
package com.beldetro.android.caa.user.connector.invite;

import java.util.List;

public class SendTo {
    private final List<String> beldetro_ids;
    private final List<String> facebook_ids;

    public SendTo(List<String> beldetroIds, List<String> fbIds) {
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
