/*
 * Turns each gateway operation into one asynchronous Volley request and hands it to the shared
 * request queue. Every method follows the same steps: resolve the URL from ServiceUrls, build a
 * GsonZeeRequest typed to the expected response class at IMMEDIATE priority, attach a body where
 * the operation has one, then enqueue. Results arrive later through the two listeners, which
 * funnel both outcomes into a single ZGatewayCallback. A null parsed response is reported as an
 * empty-response error, and a Volley failure is wrapped in the operation's own nested Error type.
 */
package com.beldetro.android.caa.authentication;

import com.beldetro.android.caa.authentication.callbacks.ZGatewayCallback;
import com.beldetro.android.caa.authentication.model.AvailableRequest;
import com.beldetro.android.caa.authentication.model.AvailableResponse;
import com.beldetro.android.caa.authentication.model.ConnectRequest;
import com.beldetro.android.caa.authentication.model.ConnectResponse;
import com.beldetro.android.caa.authentication.model.DeleteRequest;
import com.beldetro.android.caa.authentication.model.DeleteResponse;
import com.beldetro.android.caa.authentication.model.DisconnectRequest;
import com.beldetro.android.caa.authentication.model.DisconnectResponse;
import com.beldetro.android.caa.authentication.model.EntryResponse;
import com.beldetro.android.caa.authentication.model.LoginRequest;
import com.beldetro.android.caa.authentication.model.LoginResponse;
import com.beldetro.android.caa.authentication.model.LogoutResponse;
import com.beldetro.android.caa.authentication.model.RefreshRequest;
import com.beldetro.android.caa.authentication.model.RefreshResponse;
import com.beldetro.android.caa.authentication.model.ResetRequest;
import com.beldetro.android.caa.authentication.model.ResetResponse;
import com.beldetro.android.caa.authentication.model.SignupRequest;
import com.beldetro.android.caa.authentication.model.SignupResponse;
import com.beldetro.android.caa.authentication.model.UpdateRequest;
import com.beldetro.android.caa.authentication.model.UpdateResponse;
import com.beldetro.android.caa.authentication.model.ZGatewayError;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.externalnetworks.ExternalNetwork;
import com.beldetro.android.caa.utils.comms.GsonZeeRequest;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

class ZGatewayApi {

    /**
     * Passed as the first constructor argument of every request built here, so all of this class's
     * requests carry the same tag.
     */
    private static final String TAG = ZGatewayApi.class.getSimpleName();
    /**
     * Source of every endpoint URL; some getters also take tokens to build the URL.
     */
    private final ServiceUrls mServiceUrls;
    /**
     * Shared queue that actually executes the requests; nothing is sent until add() is called on
     * it.
     */
    private final VolleyRequestQueue mVolleyRequestQueue;

    ZGatewayApi(ServiceUrls serviceUrls, VolleyRequestQueue volleyRequestQueue) {
        mServiceUrls = serviceUrls;
        mVolleyRequestQueue = volleyRequestQueue;
    }

    /**
     * The only GET here, and one of two operations (with logout) that send no body; it needs no
     * input beyond the callback.
     */
    void entry(final ZGatewayCallback<EntryResponse> callback) {
        String url = mServiceUrls.getZGatewayEntryUrl();
        GsonZeeRequest<EntryResponse> request = new GsonZeeRequest<EntryResponse>(TAG, Request.Priority.IMMEDIATE,
                Request.Method.GET, url, EntryResponse.class, new Response.Listener<EntryResponse>() {
            @Override
            public void onResponse(EntryResponse response) {
                // With a null callback the request is still sent and its outcome is simply
                // dropped; every method in this class behaves the same way.
                if (callback != null) {
                    // A listener call carrying a null response is converted into an error, so
                    // callback.onResponse is never handed null by any method here.
                    if (response == null) {
                        callback.onError(ZGatewayError.createEmptyResponseError());
                    } else {
                        callback.onResponse(response);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    // The Volley failure is wrapped in the response class's nested Error and
                    // passed where a ZGatewayError is expected, so callers handle one error type
                    // across all operations.
                    callback.onError(new EntryResponse.Error(error));
                }
            }
        });
        // Enqueueing is the final step; the request must be fully configured before this call, and
        // the callback fires later from the queue's delivery rather than from inside this method.
        mVolleyRequestQueue.add(request);
    }

    /**
     * POSTs the caller's availability payload to a fixed URL; the payload goes in the body rather
     * than the URL.
     */
    void available(AvailableRequest requestData, final ZGatewayCallback<AvailableResponse> callback) {
        String url = mServiceUrls.getZGatewayAvailableUrl();
        GsonZeeRequest<AvailableResponse> request = new GsonZeeRequest<AvailableResponse>(TAG, Request.Priority.IMMEDIATE,
                Request.Method.POST, url, AvailableResponse.class, new Response.Listener<AvailableResponse>() {
            @Override
            public void onResponse(AvailableResponse response) {
                if (callback != null) {
                    if (response == null) {
                        callback.onError(ZGatewayError.createEmptyResponseError());
                    } else {
                        callback.onResponse(response);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onError(new AvailableResponse.Error(error));
                }
            }
        });
        // The body is attached after construction but before add(), so the queued request already
        // carries the payload; reordering these two lines could send the request without it.
        request.setBody(requestData);
        mVolleyRequestQueue.add(request);
    }

    /**
     * POSTs the update payload; a caller such as UpdateHelper receives the UpdateResponse or an
     * UpdateResponse.Error through the callback.
     */
    void update(UpdateRequest requestData, final ZGatewayCallback<UpdateResponse> callback) {
        String url = mServiceUrls.getZGatewayUpdateUrl();
        GsonZeeRequest<UpdateResponse> request = new GsonZeeRequest<UpdateResponse>(TAG, Request.Priority.IMMEDIATE,
                Request.Method.POST, url, UpdateResponse.class, new Response.Listener<UpdateResponse>() {
            @Override
            public void onResponse(UpdateResponse response) {
                if (callback != null) {
                    if (response == null) {
                        callback.onError(ZGatewayError.createEmptyResponseError());
                    } else {
                        callback.onResponse(response);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onError(new UpdateResponse.Error(error));
                }
            }
        });
        // Same body-then-enqueue order as the other POST operations.
        request.setBody(requestData);
        mVolleyRequestQueue.add(request);
    }

    /**
     * The URL comes from a getter with no arguments, so only the ConnectRequest body carries
     * connection details to the server.
     */
    void connect(ExternalNetwork externalNetwork, ConnectRequest requestData, final ZGatewayCallback<ConnectResponse> callback) {
        String url = mServiceUrls.getZGatewayConnectUrl();
        GsonZeeRequest<ConnectResponse> request = new GsonZeeRequest<ConnectResponse>(TAG, Request.Priority.IMMEDIATE,
                Request.Method.POST, url, ConnectResponse.class, new Response.Listener<ConnectResponse>() {
            @Override
            public void onResponse(ConnectResponse response) {
                if (callback != null) {
                    if (response == null) {
                        callback.onError(ZGatewayError.createEmptyResponseError());
                    } else {
                        callback.onResponse(response);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onError(new ConnectResponse.Error(error));
                }
            }
        });
        // The connect payload becomes the request body before the request is queued.
        request.setBody(requestData);
        mVolleyRequestQueue.add(request);
    }

    /**
     * Requests a password reset; the ResetRequest body carries the account details, and a null
     * parsed reply is still reported as an error.
     */
    void resetPassword(ResetRequest requestData, final ZGatewayCallback<ResetResponse> callback) {
        String url = mServiceUrls.getZGatewayResetRequestUrl();
        GsonZeeRequest<ResetResponse> request = new GsonZeeRequest<ResetResponse>(TAG, Request.Priority.IMMEDIATE,
                Request.Method.POST, url, ResetResponse.class, new Response.Listener<ResetResponse>() {
            @Override
            public void onResponse(ResetResponse response) {
                if (callback != null) {
                    if (response == null) {
                        callback.onError(ZGatewayError.createEmptyResponseError());
                    } else {
                        callback.onResponse(response);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onError(new ResetResponse.Error(error));
                }
            }
        });
        request.setBody(requestData);
        mVolleyRequestQueue.add(request);
    }

    /**
     * The access token travels in the URL built by getZGatewayDeleteUrl, while the POST body is a
     * freshly created DeleteRequest, so the caller supplies no payload of its own.
     */
    void delete(String accessToken, final ZGatewayCallback<DeleteResponse> callback) {
        // Created before the request and attached as its body just before enqueueing.
        DeleteRequest data = new DeleteRequest();
        String url = mServiceUrls.getZGatewayDeleteUrl(accessToken);
        GsonZeeRequest<DeleteResponse> request = new GsonZeeRequest<DeleteResponse>(TAG, Request.Priority.IMMEDIATE,
                Request.Method.POST, url, DeleteResponse.class, new Response.Listener<DeleteResponse>() {
            @Override
            public void onResponse(DeleteResponse response) {
                if (callback != null) {
                    if (response == null) {
                        callback.onError(ZGatewayError.createEmptyResponseError());
                    } else {
                        callback.onResponse(response);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onError(new DeleteResponse.Error(error));
                }
            }
        });
        request.setBody(data);
        mVolleyRequestQueue.add(request);
    }

    /**
     * Both the access token and the notification token are placed into the URL by the ServiceUrls
     * getter; unlike the other POSTs, no body is set before enqueueing.
     */
    void logout(String accessToken, String notificationToken, final ZGatewayCallback<LogoutResponse> callback) {
        String url = mServiceUrls.getZGatewayLogoutUrl(accessToken, notificationToken);
        GsonZeeRequest<LogoutResponse> request = new GsonZeeRequest<LogoutResponse>(TAG, Request.Priority.IMMEDIATE,
                Request.Method.POST, url, LogoutResponse.class, new Response.Listener<LogoutResponse>() {
            @Override
            public void onResponse(LogoutResponse response) {
                if (callback != null) {
                    if (response == null) {
                        callback.onError(ZGatewayError.createEmptyResponseError());
                    } else {
                        callback.onResponse(response);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onError(new LogoutResponse.Error(error));
                }
            }
        });
        // Queued directly after construction because there is no body to attach.
        mVolleyRequestQueue.add(request);
    }

    /**
     * POSTs a DisconnectRequest body to a fixed URL, mirroring connect but with its own response
     * and Error types.
     */
    void disconnect(DisconnectRequest requestData, final ZGatewayCallback<DisconnectResponse> callback) {
        String url = mServiceUrls.getZGatewayDisconnectUrl();
        GsonZeeRequest<DisconnectResponse> request = new GsonZeeRequest<DisconnectResponse>(TAG, Request.Priority.IMMEDIATE,
                Request.Method.POST, url, DisconnectResponse.class, new Response.Listener<DisconnectResponse>() {
            @Override
            public void onResponse(DisconnectResponse response) {
                if (callback != null) {
                    if (response == null) {
                        callback.onError(ZGatewayError.createEmptyResponseError());
                    } else {
                        callback.onResponse(response);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onError(new DisconnectResponse.Error(error));
                }
            }
        });
        // Body attached before the request reaches the queue.
        request.setBody(requestData);
        mVolleyRequestQueue.add(request);
    }

    /**
     * Creates an account from the SignupRequest body; success yields a non-null SignupResponse,
     * anything else a SignupResponse.Error or the empty-response error.
     */
    void signup(SignupRequest requestData, final ZGatewayCallback<SignupResponse> callback) {
        String url = mServiceUrls.getZGatewaySignupUrl();
        GsonZeeRequest<SignupResponse> request = new GsonZeeRequest<SignupResponse>(TAG, Request.Priority.IMMEDIATE,
                Request.Method.POST, url, SignupResponse.class, new Response.Listener<SignupResponse>() {
            @Override
            public void onResponse(SignupResponse response) {
                if (callback != null) {
                    if (response == null) {
                        callback.onError(ZGatewayError.createEmptyResponseError());
                    } else {
                        callback.onResponse(response);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onError(new SignupResponse.Error(error));
                }
            }
        });
        // Payload set before enqueueing, as for every other operation that sends one.
        request.setBody(requestData);
        mVolleyRequestQueue.add(request);
    }

    /**
     * Sends credentials in the LoginRequest body; like every method here it returns at once, and
     * the LoginResponse arrives later through the callback.
     */
    void login(LoginRequest requestData, final ZGatewayCallback<LoginResponse> callback) {
        String url = mServiceUrls.getZGatewayLoginUrl();
        GsonZeeRequest<LoginResponse> request = new GsonZeeRequest<LoginResponse>(TAG, Request.Priority.IMMEDIATE,
                Request.Method.POST, url, LoginResponse.class, new Response.Listener<LoginResponse>() {
            @Override
            public void onResponse(LoginResponse response) {
                if (callback != null) {
                    if (response == null) {
                        callback.onError(ZGatewayError.createEmptyResponseError());
                    } else {
                        callback.onResponse(response);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onError(new LoginResponse.Error(error));
                }
            }
        });
        // Login payload attached before the request reaches the queue.
        request.setBody(requestData);
        mVolleyRequestQueue.add(request);
    }

    /**
     * POSTs a RefreshRequest body to the refresh URL; failures come back as RefreshResponse.Error
     * built from the Volley error.
     */
    void refresh(RefreshRequest requestData, final ZGatewayCallback<RefreshResponse> callback) {
        String url = mServiceUrls.getZGatewayRefreshUrl();
        GsonZeeRequest<RefreshResponse> request = new GsonZeeRequest<RefreshResponse>(TAG, Request.Priority.IMMEDIATE,
                Request.Method.POST, url, RefreshResponse.class, new Response.Listener<RefreshResponse>() {
            @Override
            public void onResponse(RefreshResponse response) {
                if (callback != null) {
                    if (response == null) {
                        callback.onError(ZGatewayError.createEmptyResponseError());
                    } else {
                        callback.onResponse(response);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onError(new RefreshResponse.Error(error));
                }
            }
        });
        // Final body-then-enqueue step; once added, the request runs at IMMEDIATE priority like
        // all others in this class.
        request.setBody(requestData);
        mVolleyRequestQueue.add(request);
    }

}
