package com.beldetro.android.caa.authentication.model;

import com.google.gson.annotations.SerializedName;

import com.android.volley.VolleyError;

/**
 * The ZGateway API entry point response.
 */
public class EntryResponse {
    /**
     * Version 1 response value.
     */
    @SerializedName("1")
    private Version version_1;

    /**
     * The stable version number.
     */
    @SuppressWarnings("unused")
    private int stable;

    /**
     * Holds the JSON object under the key "1". Only its links field is read.
     */
    @SuppressWarnings("unused")
    class Version {
        /**
         * This contains the links available for this version.
         */
        Links links;
    }

    /**
     * Return the links available by version 1.
     * @return a Link object contain links available, or an empty one if there is no version 1
     */
    public Links getLinksForVersion1() {
        // When version 1 is missing, this returns an empty Links, whose getters all return null. A
        // version 1 entry that has no links still returns null.
        return version_1 != null ? version_1.links : new Links();
    }

    /**
     * Set the links available by version 1.
     * @param links the links to set
     */
    @SuppressWarnings("unused")
    public void setLinksForVersion1(Links links) {
        // Replaces any existing version 1 entry instead of updating it.
        this.version_1 = new Version();
        this.version_1.links = links;
    }

    @SuppressWarnings("unused")
    public int getStable() {
        return stable;
    }

    @SuppressWarnings("unused")
    public void setStable(int stable) {
        this.stable = stable;
    }

    /**
     * Inner class handles available errors and stores it.
     * For processing error.
     */
    static public class Error extends ZGatewayError {
        public Error(VolleyError cause) {
            super(cause);
        }
    }
}
