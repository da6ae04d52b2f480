/*
 * Lists the supported external networks, each with a lowercase ID that toString returns instead of
 * the constant name.
 */
package com.beldetro.android.caa.externalnetworks;

public enum ExternalNetwork {

    FACEBOOK("facebook"),
    TWITTER("twitter"),
    GOOGLE("google"),

    ;

    public final String id;

    ExternalNetwork(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
