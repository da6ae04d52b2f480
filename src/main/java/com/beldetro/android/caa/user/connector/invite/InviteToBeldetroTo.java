/*
 * Holds the Facebook ids for an invitation, keeping the list that was passed in rather than a
 * copy.
 */
package com.beldetro.android.caa.user.connector.invite;

import java.util.List;

public class InviteToBeldetroTo {
    private final  List<String> facebook_ids;

    public InviteToBeldetroTo(List<String> facebookIds) {
        this.facebook_ids = facebookIds;
    }

    public List<String> getFacebookIds() {
        return facebook_ids;
    }
}
