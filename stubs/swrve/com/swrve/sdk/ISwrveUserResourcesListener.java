// Stand-in for the Swrve SDK (not served): only the members the app calls.
package com.swrve.sdk;

import java.util.Map;

public interface ISwrveUserResourcesListener {

    void onUserResourcesSuccess(Map<String, Map<String, String>> resources, String resourcesAsJSON);

    void onUserResourcesError(Exception exception);
}
