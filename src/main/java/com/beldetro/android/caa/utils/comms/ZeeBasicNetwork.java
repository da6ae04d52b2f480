package com.beldetro.android.caa.utils.comms;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpStack;

/**
 * Volley's BasicNetwork, with one more case retried: a 503 (service unavailable) goes to the
 * request's retry policy, as timeouts do, so ZeeRetryPolicy can wait out the server's
 * Retry-After; once the policy gives up its error is thrown. Other server errors are not retried.
 */
public class ZeeBasicNetwork extends BasicNetwork {

    private static final int SERVICE_UNAVAILABLE = 503;

    public ZeeBasicNetwork(HttpStack httpStack) {
        super(httpStack);
    }

    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError {
        while (true) {
            try {
                return super.performRequest(request);
            } catch (ServerError error) {
                if (error.networkResponse == null || error.networkResponse.statusCode != SERVICE_UNAVAILABLE) {
                    throw error;
                }
                // throws when no attempts are left
                request.getRetryPolicy().retry(error);
                request.addMarker("service-unavailable-retry");
            }
        }
    }
}
