/*
 * Lets an object report whether it carries a UserLabel, and return that label.
 */
package com.beldetro.android.caa.user.connector.user;

public interface UserLabelHost {

    public boolean hasUserLabel();

    public UserLabel getUserLabel();

}
