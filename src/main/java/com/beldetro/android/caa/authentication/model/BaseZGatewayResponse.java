package com.beldetro.android.caa.authentication.model;

/**
 * Common part of the gateway's replies: the links the gateway gives with every answer (the
 * "social" link is the connector base of the signed-in user).
 */
public class BaseZGatewayResponse {

    private Links links;

    public Links getLinks() {
        return links;
    }

    public void setLinks(Links links) {
        this.links = links;
    }
}
