/*
 * Read-only holder of a type, HTTP status, success flag and message, all kept as raw strings; no
 * number or boolean parsing happens here, and the shape is identical to
 * EventInfoSocialNetworkReSyncCompleted.
 */
package com.beldetro.android.caa.user.connector.remoteevents.infos;

public class EventInfoSocialNetworkSyncCompleted {

    private String type;
    private String http_status;
    private String success;
    private String msg;

    public String getSuccess() {
        return success;
    }

    public String getHttpStatus() {
        return http_status;
    }

    public String getType() {
        return type;
    }

    public String getMsg() {
        return msg;
    }

}
