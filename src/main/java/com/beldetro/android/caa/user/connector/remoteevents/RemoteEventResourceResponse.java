/*
 * Response of the stream-creation request; getResourceUrl returns the resource_uri field.
 */
package com.beldetro.android.caa.user.connector.remoteevents;

public class RemoteEventResourceResponse {
    private String resource;
    private String resource_uri;
    
    public String getResource() {
        return resource;
    }
    
    public String getResourceUrl() {
        return resource_uri;
    }
}
