/*
 * Sends JSON-oriented HTTP requests through Apache HttpClient and turns each reply into a
 * ResponseData holding a status code, an optional Gson-parsed object of type T, an optional raw
 * string and optional headers. Synchronous callers use get, post or delete, which go straight to
 * fetch; the async methods wrap the same fetch in a RequestTask and report through
 * RequestPostFetchCallback and RequestCompleteCallback. fetch builds the request with
 * createRequest, adds headers, then calls performRequest, repeating it after 5xx replies. The
 * instance keeps the latest request and task in currentRequest and currentTask so cancel can abort
 * them, and each getAsync, postAsync, putAsync, patchAsync and deleteAsync call cancels the
 * previous one before starting.
 */
package com.beldetro.android.caa.utils.comms;

import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.utils.Logger;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.UnsupportedCharsetException;
import java.lang.reflect.Type;
import java.net.URI;
import java.util.List;

import misc.AsyncTask;
import misc.Utils;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;

/**
 * Handles fetching data from an URI using standard HTTP methods like GET, POST and returning the result as a parsed object defined using a type.
 * <p>
 * This should preferably used in an asynchronous manner as this could block for some time.
 * <p>
 * Note: The object can be extended and additional GsonAdapters added if need be.
 */
@Deprecated
public class JsonRequest<T> {

    /**
     * Negative sentinels share the int slot of HTTP status codes so they cannot collide with a
     * real reply; performRequest separately uses -1 for aborted, failed or unparseable requests.
     */
    public static final int NO_INTERNET_CONNECTION = -22;
    /**
     * Returned by fetch when createRequest yields null, which the switch here never does but an
     * override may; being not above zero, onPostExecute routes it to onError.
     */
    public static final int INVALID_REQUEST_CONTENT = -2;

    private static final String TAG = JsonRequest.class.getSimpleName();

    /**
     * Configured once in the constructor; disableHtmlEscaping makes Gson write characters such as
     * < > & = and ' literally instead of as unicode escapes in the JSON it produces.
     */
    protected final GsonBuilder gsonb;
    /**
     * Set by performRequest right before execution and cleared by cancel, which aborts it from a
     * separate thread; each retry in fetch stores the same request object again.
     */
    protected HttpUriRequest currentRequest;
    /**
     * The latest RequestTask started by an async method; cleared in onPostExecute and in cancel.
     */
    protected RequestTask currentTask;
    /**
     * Zero in both, the default from the no-arg constructor, leaves the client's timeouts
     * untouched; a non-zero value in either makes performRequest pass both to
     * RequestUtils.setRequestCustomTimeouts.
     */
    protected int connectionTimeout, socketTimeout;
    /**
     * Counts retries, not attempts: with 2, fetch tries once, retries after the first and second
     * 5xx, and returns the third 5xx response, so at most three requests are sent.
     */
    private int maximumRetries = 2; // Default number of retries after a server error

    /**
     * addBuilderAdapters runs inside this constructor, before any subclass constructor body or
     * field initializer, so an override must not rely on subclass fields.
     */
    public JsonRequest() {
        gsonb = new GsonBuilder().disableHtmlEscaping();
        addBuilderAdapters(gsonb);
    }

    /**
     * Timeouts are assigned after this() so builder setup stays identical; either value being
     * non-zero switches performRequest to custom timeouts for every request of this instance.
     */
    public JsonRequest(int _connectionTimeout, int _socketTimeout) {
        this();
        connectionTimeout = _connectionTimeout;
        socketTimeout = _socketTimeout;
    }

    /**
     * PATCH has no HttpClient class here and is built as an anonymous request in createRequest;
     * only POST, PATCH and PUT ever carry a body.
     */
    public enum HttpMethod {
        GET, POST, PATCH, PUT, DELETE
    }

    /**
     * PARSED streams the body into Gson without keeping text, RAW keeps only the text,
     * RAW_AND_PARSED reads the text once and parses that string, so only the RAW modes fill
     * rawResult on success.
     */
    protected enum ResponseParseMode {
        PARSED, RAW, RAW_AND_PARSED
    }

    /**
     * onPostExecute picks exactly one method: onSuccess for a status from 1 to 299,
     * onNoInternetConnectionError for NO_INTERNET_CONNECTION, and onError with the raw text for
     * everything else, including -1 and INVALID_REQUEST_CONTENT.
     */
    public interface RequestCompleteCallback<T> {
        void onSuccess(int statusCode, T result);

        void onError(int statusCode, String error);

        /**
         * Called when no internet connection is available.
         */
        void onNoInternetConnectionError();
    }

    /**
     * Invoked from RequestTask.doInBackground right after fetch, so it sees the full ResponseData,
     * headers included, before the completion callback; exceptions it throws are logged and
     * swallowed.
     */
    public interface RequestPostFetchCallback<T> {
        void onPostFetch(ResponseData<T> response);
    }

    public enum ErrorType {
        HTTP_404,
        /**
         * The request failed due to the network
         */
        NO_INTERNET,
        /**
         * Generic unknown error
         */
        UNKNOWN;

        /**
         * Enum constants are single shared instances, so a cause set through setThrowableCause is
         * visible to every user of that constant until it is overwritten.
         */
        private Throwable throwableCause;

        public Throwable getThrowableCause() {
            return throwableCause;
        }

        public void setThrowableCause(Throwable throwableCause) {
            this.throwableCause = throwableCause;
        }
    }

    /**
     * A result including a generic type with its result if successful and a string error message if not successful
     */
    public static class ResponseData<T> {

        /**
         * Besides the two named constants, -1 marks aborts, exceptions and parse failures from
         * performRequest.
         */
        private final int statusCode; // Uses the HTTP status codes, plus the constants above for errors
        private final T result; // The result, will equal null if the it could not be parsed and or there was an error
        /**
         * Also holds the reply body on a successful RAW or RAW_AND_PARSED read, since
         * performRequest passes that text in the _error slot.
         */
        private final String rawResult; // The raw string in case of errors
        private final Header[] requestHeaders;
        private final Header[] responseHeaders;

        public ResponseData(int _statusCode) {
            this(_statusCode, null, null);
        }

        public ResponseData(int _statusCode, T _result) {
            this(_statusCode, _result, null);
        }

        public ResponseData(int _statusCode, String _error) {
            this(_statusCode, null, _error);
        }

        protected ResponseData(int _statusCode, T _result, String _error) {
            this(_statusCode, _result, _error, null, null);
        }

        /**
         * Headers stay null unless grabHeaders returns true in performRequest, so the header
         * getters return null by default.
         */
        protected ResponseData(int _statusCode, T _result, String _error, Header[] _requestHeaders, Header[] _responseHeaders) {
            statusCode = _statusCode;
            rawResult = _error;
            result = _result;
            requestHeaders = _requestHeaders;
            responseHeaders = _responseHeaders;
        }

        /**
         * Covers the whole 2xx range, so a 204 with no result counts; the negative sentinels never
         * do.
         */
        public boolean success() {
            return statusCode >= 200 && statusCode < 300;
        }

        /**
         * Returns true if the server responded with a 5xx error
         */
        public boolean serverError() {
            // fetch retries while this holds; every negative sentinel is below 500, so connection
            // failures and parse errors are never retried.
            return statusCode >= 500;
        }

        public boolean noInternetError() {
            return statusCode == NO_INTERNET_CONNECTION;
        }

        /**
         * Treats the non-standard 420 the same as 429 Too Many Requests.
         */
        public boolean rateLimited() {
            return statusCode == 420 || statusCode == 429;
        }

        public boolean badRequest() {
            return statusCode == 400;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public T getResult() {
            return result;
        }

        public String getRawResult() {
            return rawResult;
        }

        /**
         * Linear scan with case-sensitive equals, so "content-type" does not match "Content-Type";
         * returns null when no headers were captured.
         */
        public String getFirstResponseHeader(String headerName) {
            if (responseHeaders != null) {
                for (int i = 0; i < responseHeaders.length; i++) {
                    if (responseHeaders[i].getName().equals(headerName)) {
                        return responseHeaders[i].getValue();
                    }
                }
            }

            return null;
        }

        public Header[] getAllRequestHeaders() {
            return requestHeaders;
        }

        public Header[] getAllResponseHeaders() {
            return responseHeaders;
        }

    }

    /**
     * The main fetch method that calls the server and returns the result wrapped into a object
     */
    protected <R> ResponseData<T> fetch(HttpMethod method, String url, List<Header> additionalRequestHeaders, String requestData, Object requestObject, Type type) {

        // The connectivity check runs before any Gson or request is built, so an offline call does
        // no network work and returns NO_INTERNET_CONNECTION with a message in rawResult.
        if (!Utils.isInternetConnectionAvailable()) {
            return new ResponseData<T>(NO_INTERNET_CONNECTION, "No internet connection available");
        }

        // One Gson instance serves both serializing the body in createRequest and parsing every
        // attempt's reply.
        Gson gson = createGson();
        HttpUriRequest request = createRequest(method, url, additionalRequestHeaders, requestData, requestObject, gson);
        if (request == null) {
            return new ResponseData<T>(INVALID_REQUEST_CONTENT, "Request could not be made");
        }
        // Default headers go on first; the additional headers are appended with addHeader, which
        // adds rather than replaces, so a caller header with the same name is sent alongside the
        // default.
        RequestUtils.addHeaders(request, getContentType());

        // Add any additional request headers
        if (additionalRequestHeaders != null) {
            for (Header header : additionalRequestHeaders) {
                request.addHeader(header);
            }
        }

        // The parse mode is read from the overridable getter again on each attempt.
        ResponseData<T> response = performRequest(request, type, getResponseParseMode(), gson);

        if (response != null) {
            int retryCount = 0;
            // Trace with maximumRetries 0: the first 5xx raises retryCount to 1, which exceeds 0,
            // so that response returns without a retry; a negative limit behaves the same.
            while (response.serverError()) {
                retryCount++;
                if (retryCount > maximumRetries) {
                    return response; // if we retried too many times
                }

                try {
                    // The same request object is executed again after a fixed 500 ms pause; an
                    // interrupt during the sleep stops retrying and returns the last 5xx response.
                    Thread.sleep(500); // Introduce a delay after a server error to avoid flooding
                    response = performRequest(request, type, getResponseParseMode(), gson);
                } catch (InterruptedException e) {
                    return response; // If the thread was interrupted just return what we have
                }
            }
        }

        return response;
    }

    /**
     * Builds the method-specific request; a body is attached only for POST, PATCH and PUT and is
     * encoded as UTF-8, while headers are added afterwards by fetch.
     */
    @SuppressWarnings("deprecation")
    protected HttpUriRequest createRequest(HttpMethod method, String url, List<Header> additionalRequestHeaders, String requestData, Object requestObject, Gson gson) {

        HttpUriRequest request = null;
        switch (method) {
            case POST:
                request = new HttpPost(url);
                try {
                    // requestData wins when both are given; requestObject is serialized with the
                    // shared Gson only when the string is null, and with both null the request
                    // goes out with no entity. In debug mode the object is serialized twice, once
                    // for the log and once for the body.
                    if (requestData != null) {
                        if (BeldetroApplication.get(AppPreferences.class).isDebugMode()) {
                            Logger.v(TAG + getObjectIdentifier(request), "SENDING: " + new StringEntity(requestData, "UTF-8"));
                        }
                        ((HttpPost) request).setEntity(new StringEntity(requestData, "UTF-8"));
                    } else if (requestObject != null) {
                        if (BeldetroApplication.get(AppPreferences.class).isDebugMode()) {
                            Logger.v(TAG + getObjectIdentifier(request), "SENDING: " + gson.toJson(requestObject));
                        }
                        ((HttpPost) request).setEntity(new StringEntity(gson.toJson(requestObject), "UTF-8"));
                    }
                } catch (UnsupportedCharsetException e) {
                    // This shouldn't happen hopefully
                }
                break;
            case PATCH:
                // HttpClient offers no PATCH class here, so an anonymous
                // HttpEntityEnclosingRequestBase reports PATCH as its method; URI.create below
                // throws IllegalArgumentException for a malformed URL before any body is set.
                request = new HttpEntityEnclosingRequestBase() {
                    @Override
                    public String getMethod() {
                        return "PATCH";
                    }
                };
                ((HttpEntityEnclosingRequestBase) request).setURI(URI.create(url));
                try {
                    if (requestData != null) {
                        if (BeldetroApplication.get(AppPreferences.class).isDebugMode()) {
                            Logger.v(TAG + getObjectIdentifier(request), "SENDING: " + new StringEntity(requestData, "UTF-8"));
                        }
                        ((HttpEntityEnclosingRequestBase) request).setEntity(new StringEntity(requestData, "UTF-8"));
                    } else if (requestObject != null) {
                        if (BeldetroApplication.get(AppPreferences.class).isDebugMode()) {
                            Logger.v(TAG + getObjectIdentifier(request), "SENDING: " + gson.toJson(requestObject));
                        }
                        ((HttpEntityEnclosingRequestBase) request).setEntity(new StringEntity(gson.toJson(requestObject), "UTF-8"));
                    }
                } catch (UnsupportedCharsetException e) {
                    // This shouldn't happen hopefully
                }
                break;
            case PUT:
                request = new HttpPut(url);
                try {
                    if (requestData != null) {
                        if (BeldetroApplication.get(AppPreferences.class).isDebugMode()) {
                            Logger.v(TAG + getObjectIdentifier(request), "SENDING: " + new StringEntity(requestData, "UTF-8"));
                        }
                        ((HttpPut) request).setEntity(new StringEntity(requestData, "UTF-8"));
                    } else if (requestObject != null) {
                        if (BeldetroApplication.get(AppPreferences.class).isDebugMode()) {
                            Logger.v(TAG + getObjectIdentifier(request), "SENDING: " + gson.toJson(requestObject));
                        }
                        ((HttpPut) request).setEntity(new StringEntity(gson.toJson(requestObject), "UTF-8"));
                    }
                } catch (UnsupportedCharsetException e) {
                    // This shouldn't happen hopefully
                }
                break;
            // DELETE never carries a body, even when requestData or requestObject is passed.
            case DELETE:
                request = new HttpDelete(url);
                break;
            // GET is handled by default, so it too ignores both body arguments.
            default:
                request = new HttpGet(url);
                break;
        }

        return request;
    }

    /**
     * Do not overwrite without caution
     */
    protected ResponseParseMode getResponseParseMode() {
        // fetch passes this to performRequest on each attempt; RAW or RAW_AND_PARSED buffer the
        // whole body as a String, which is what enables the CONTENT debug log.
        return ResponseParseMode.PARSED;
    }

    /**
     * Sites can override this to set the correct header or not if they already do in the <code>createRequest</code> method
     * to avoid adding a duplicated header
     */
    protected String getContentType() {
        // fetch passes this to RequestUtils.addHeaders for every request, including GET and DELETE
        // without a body.
        return "application/json";
    }

    /**
     * Runs a single attempt: any Throwable from executing, reading or parsing becomes a
     * ResponseData with status -1, and the finally block drains the entity on every return path.
     */
    private <R> ResponseData<T> performRequest(final HttpUriRequest request, Type type, ResponseParseMode parseMode, Gson gson) {
        Logger.v(TAG + getObjectIdentifier(request), "START: " + request.getURI().toString() + " Headers:" + RequestUtils.readHeaders(request.getAllHeaders()));
        HttpClient httpClient = RequestUtils.getHttpClient();
        if (connectionTimeout != 0 || socketTimeout != 0) {
            RequestUtils.setRequestCustomTimeouts(request, connectionTimeout, socketTimeout);
        }

        HttpResponse response = null;
        // Published before execute so cancel on another thread can abort this exact request while
        // it blocks.
        currentRequest = request;

        try {
            long timeBeforeRequest = SystemClock.uptimeMillis();
            // uptimeMillis is monotonic, so the logged durations are unaffected by wall-clock
            // changes.
            response = httpClient.execute(request);
            long timeAfterRequest = SystemClock.uptimeMillis();

            if (BeldetroApplication.get(AppPreferences.class).isFullLoggingEnabled()) {
                Logger.v(TAG + getObjectIdentifier(request), "RESPONSE: " + (timeAfterRequest - timeBeforeRequest) + "ms for: " + request.getURI().toString() + " Headers:" + RequestUtils.readHeaders(response.getAllHeaders()));
            }

            // A cancel that lands after execute returns still wins: the reply is discarded as -1
            // "Request stopped" without reading the body.
            if (request.isAborted()) {
                return new ResponseData<T>(-1, "Request stopped");
            }

            // Switch on the status code
            int statusCode = response.getStatusLine().getStatusCode();
            // Only 200, 201 and 202 are parsed and 204 returns an empty result; every other
            // status, including other 2xx codes such as 206, takes the default branch, whose
            // ResponseData still counts as success() and reaches onSuccess with a null result.
            switch (statusCode) {
                // Responses that should be considered successful
                case HttpStatus.SC_OK:
                case HttpStatus.SC_ACCEPTED:
                case HttpStatus.SC_CREATED:
                    try {
                        T result = null;
                        String stringResult = null;

                        // With type null no parsing happens in any mode, leaving result null; RAW
                        // ignores type entirely.
                        switch (parseMode) {
                            case RAW:
                                stringResult = RequestUtils.readStream(response);
                                break;
                            case RAW_AND_PARSED:
                                stringResult = RequestUtils.readStream(response);
                                if (type != null) {
                                    result = gson.fromJson(stringResult, type);
                                }
                                break;
                            case PARSED:
                            default:
                                // Streaming straight into the JsonReader avoids buffering the
                                // body, which is why stringResult stays null and the CONTENT log
                                // below is skipped in this mode.
                                Reader contentReader = RequestUtils.getContentStreamReader(response);
                                JsonReader jsonReader = new JsonReader(contentReader);
                                if (type != null) {
                                    result = gson.fromJson(jsonReader, type);
                                }
                                break;
                        }

                        if (BeldetroApplication.get(AppPreferences.class).isDebugMode()) {
                            if (stringResult != null) {
                                Logger.v(TAG + getObjectIdentifier(request), "CONTENT: " + stringResult);
                            }
                        }

                        if (BeldetroApplication.get(AppPreferences.class).isDebugMode()) {
                            long timeAfterParse = SystemClock.uptimeMillis();
                            Logger.v(TAG + getObjectIdentifier(request), "PARSED: " + (timeAfterParse - timeAfterRequest) + " taken to parse response - total: " + (timeAfterParse - timeBeforeRequest) + " for: " + request.getURI().toString());
                        }

                        // grabHeaders is checked separately for each array; with the default false
                        // both are null.
                        return new ResponseData<T>(statusCode, result, stringResult, grabHeaders() ? request.getAllHeaders() : null, grabHeaders() ? response.getAllHeaders() : null);
                    } catch (Exception e) {
                        if (!request.isAborted()) {
                            // Only show the error if not aborted, if aborted we just return either way and everything is fine
                            Logger.e(TAG + getObjectIdentifier(request), "Error parsing result from: " + request.getURI().toString(), e);
                        }
                        // Any exception while reading or parsing, such as a Gson syntax error,
                        // collapses to -1 and onError; the log is skipped when the failure came
                        // from an abort.
                        return new ResponseData<T>(-1, "Error parsing result");
                    }
                // 204 has no body to parse, so only the status is kept and the async path still
                // calls onSuccess with a null result.
                case HttpStatus.SC_NO_CONTENT:
                    return new ResponseData<T>(statusCode);
                // The error body is kept as raw text for onError; the X-Request-Id and
                // X-Diagnostics headers are logged to help trace the failure on the server.
                default:
                    String errorString = RequestUtils.readStream(response);

                    Logger.w(TAG + getObjectIdentifier(request), "Request Error.  StatusCode:" + statusCode + ", X-Request-Id:" + response.getFirstHeader("X-Request-Id") + ", Url:" + request.getURI().toString() + ", Diagnostics:" + response.getFirstHeader("X-Diagnostics"));
                    Logger.w(TAG, errorString);
                    return new ResponseData<T>(statusCode, errorString);
            }

        } catch (Throwable t) {
            // Both branches return -1 with the throwable text and differ only in the log message,
            // so callers cannot tell an abort from a network error by status alone.
            if (request.isAborted()) {
                Logger.e(TAG + getObjectIdentifier(request), "Request was aborted: " + request.getURI().toString(), t);
                return new ResponseData<T>(-1, (t != null) ? t.toString() : "");
            }

            Logger.e(TAG + getObjectIdentifier(request), "Error while making request: " + request.getURI().toString(), t);
            return new ResponseData<T>(-1, (t != null) ? t.toString() : "");
        } finally {
            try {
                // consumeContent reads any unread body so HttpClient can release the connection;
                // an IOException here is ignored because the result has already been decided.
                if (response != null && response.getEntity() != null) {
                    response.getEntity().consumeContent();
                }
            } catch (IOException e) {

            }
        }
    }

    /**
     * Cancels the current requests in nice ways that won't cause errors or problems
     */
    public void cancel() {

        // HttpUriRequest.abort() can be called from a different thread, so it is run on a new Thread
        if (currentRequest != null) {
            // Copying into a final local lets the abort thread work on this request even though
            // the field is cleared right after the thread starts.
            final HttpUriRequest request = currentRequest;
            Thread abortThread = new Thread() {
                @Override
                public void run() {
                    Thread.currentThread().setName(Utils.generateThreadName(null, JsonRequest.this, this));
                    try {
                        request.abort();
                    } catch (Exception e) {
                        Logger.w(TAG + getObjectIdentifier(currentRequest), "Error aborting request", e);
                    }
                }
            };

            // The field is cleared without waiting for the abort to finish, so a new request can
            // start immediately.
            abortThread.start();
            currentRequest = null;
        }

        // RequestTask.cancel sets its cancelled flag, which makes onPostExecute skip all callbacks
        // even if the fetch has already completed.
        if (currentTask != null) {
            currentTask.cancel();
            currentTask = null;
        }
    }

    // ====================================================================
    // This is where you could add additional GsonAdapters in extending classes

    protected void addBuilderAdapters(GsonBuilder builder) {
        // Extending classes can add additional Gson adapters
    }

    /**
     * Builds a fresh Gson from the shared builder on each call, so adapters added in
     * addBuilderAdapters apply to every instance returned.
     */
    public Gson createGson() {
        return gsonb.create();
    }

    /**
     * Subclasses return true to have performRequest copy request and response headers into the
     * ResponseData of parsed 200, 201 and 202 replies; other statuses never carry headers.
     */
    protected boolean grabHeaders() {
        return false;
    }

    // ====================================================================
    // Asynchronous AsyncTask
    public class RequestTask extends AsyncTask<Void, Integer, ResponseData<T>> {

        /**
         * Captured at construction; at most one of requestData and requestDataObj is non-null,
         * depending on which constructor was chosen.
         */
        protected final String url;
        protected final RequestPostFetchCallback<T> postFetchCallback;
        protected final RequestCompleteCallback<T> completeCallback;
        protected final List<Header> additionalRequestHeaders;
        protected final HttpMethod method;
        protected final String requestData;
        protected final Object requestDataObj;
        protected final Type type;
        /**
         * Set only by cancel(); makes onPostExecute skip the callbacks and stops repeated cancel
         * calls from invoking the inherited cancel(true) again.
         */
        protected boolean cancelled;

        /**
         * Used for bodiless requests; all three constructors run on NETWORK_EXECUTOR_LO.
         */
        public RequestTask(HttpMethod _method, String _url, List<Header> _additionalRequestHeaders, Type _type, RequestPostFetchCallback<T> _postFetchCallback, RequestCompleteCallback<T> _completeCallback) {
            super(NETWORK_EXECUTOR_LO);
            method = _method;
            url = _url;
            additionalRequestHeaders = _additionalRequestHeaders;
            requestData = null;
            requestDataObj = null;
            type = _type;
            postFetchCallback = _postFetchCallback;
            completeCallback = _completeCallback;
        }


        /**
         * Raw string body. A literal null in this slot, as in putAsync(String, callback), resolves
         * here rather than to the Object constructor because String is the more specific type, so
         * no body is sent.
         */
        public RequestTask(HttpMethod _method, String _url, List<Header> _additionalRequestHeaders, String _requestData, Type _type, RequestPostFetchCallback<T> _postFetchCallback, RequestCompleteCallback<T> _completeCallback) {
            super(NETWORK_EXECUTOR_LO);
            method = _method;
            url = _url;
            additionalRequestHeaders = _additionalRequestHeaders;
            requestData = _requestData;
            requestDataObj = null;
            type = _type;
            postFetchCallback = _postFetchCallback;
            completeCallback = _completeCallback;
        }

        /**
         * Object body, serialized with Gson by createRequest when fetch builds the request.
         */
        public RequestTask(HttpMethod _method, String _url, List<Header> _additionalRequestHeaders, Object _requestDataObj, Type _type, RequestPostFetchCallback<T> _postFetchCallback, RequestCompleteCallback<T> _completeCallback) {
            super(NETWORK_EXECUTOR_LO);
            method = _method;
            url = _url;
            additionalRequestHeaders = _additionalRequestHeaders;
            requestData = null;
            requestDataObj = _requestDataObj;
            type = _type;
            postFetchCallback = _postFetchCallback;
            completeCallback = _completeCallback;
        }

        @Override
        protected ResponseData<T> doInBackground(Void... params) {
            // fetch includes the 5xx retries with their 500 ms pauses, so this call can block for
            // several request durations.
            ResponseData<T> response = fetch(method, url, additionalRequestHeaders, requestData, requestDataObj, type);
            onPostFetch(response);
            return response;
        }

        /**
         * Protected so subclasses can act on the response before onPostExecute; the default only
         * forwards to postFetchCallback.
         */
        protected void onPostFetch(ResponseData<T> response) {
            // If an additional callback return a result to grab data before callbacks
            if (postFetchCallback != null) {
                try {
                    postFetchCallback.onPostFetch(response);
                } catch (Exception e) {
                    Logger.e(TAG, "Error in post fetch callback", e);
                }
            }
        }

        @Override
        protected void onPostExecute(ResponseData<T> response) {
            if (completeCallback != null && !cancelled) {
                // Uses > 0 rather than success(), so any status from 1 to 299 counts as success
                // and every negative sentinel except NO_INTERNET_CONNECTION goes to onError.
                if (response.statusCode > 0 && response.statusCode < 300) {
                    completeCallback.onSuccess(response.statusCode, response.result);
                } else if (response.statusCode == NO_INTERNET_CONNECTION) {
                    completeCallback.onNoInternetConnectionError();
                } else {
                    completeCallback.onError(response.statusCode, response.rawResult);
                }
            }
            // Cleared even when there is no callback, so a later cancel finds no finished task to
            // cancel.
            currentTask = null;
        }

        /**
         * The inherited cancel(true) runs only on the first call; later calls do nothing.
         */
        public void cancel() {
            if (!cancelled) {
                cancel(true);
                cancelled = true;
            }
        }

    }

    /**
     * Make a async GET request that returns the result in the <code>RequestCompleteCallback</code>
     *
     * @param uri
     * @param type
     * @param completeCallback
     */
    public void getAsync(String uri, Type type, RequestCompleteCallback<T> completeCallback) {
        // Unlike the other overloads, an empty or null uri cancels the previous request but starts
        // nothing, so the callback is never called.
        cancel();

        if (!TextUtils.isEmpty(uri)) {
            currentTask = new RequestTask(HttpMethod.GET, uri, null, type, null, completeCallback);
            currentTask.execute();
        }
    }

    /**
     * No empty-uri check here; the uri goes straight to the task and on to createRequest.
     */
    public void getAsync(String uri, Type type, RequestPostFetchCallback<T> postFetchCallback, RequestCompleteCallback<T> completeCallback) {
        cancel();
        currentTask = new RequestTask(HttpMethod.GET, uri, null, type, postFetchCallback, completeCallback);
        currentTask.execute();
    }

    public void getAsync(String uri, List<Header> additionalHeaders, Type type, RequestPostFetchCallback<T> postFetchCallback, RequestCompleteCallback<T> completeCallback) {
        cancel();
        currentTask = new RequestTask(HttpMethod.GET, uri, additionalHeaders, type, postFetchCallback, completeCallback);
        currentTask.execute();
    }

    /**
     * Asynchronous delete request with callback.
     *
     * @param requestUrl       url to delete.
     * @param completeCallback Callback
     */
    public void deleteAsync(String requestUrl, RequestCompleteCallback<T> completeCallback) {
        cancel();
        // type null means a successful body is not parsed and onSuccess receives null.
        currentTask = new RequestTask(HttpMethod.DELETE, requestUrl, null, null, null, completeCallback);
        currentTask.execute();
    }

    /**
     * Asyncronous delete request with a callback and data class
     *
     * @param requestUrl
     * @param type
     * @param completeCallback
     */
    public void deleteAsync(String requestUrl, Type type, RequestCompleteCallback<T> completeCallback) {
        cancel();
        currentTask = new RequestTask(HttpMethod.DELETE, requestUrl, null, type, null, completeCallback);
        currentTask.execute();
    }

    /**
     * Make a synchronous DELETE request with no callbacks and return a result (Note: this has to be called on a background thread).
     *
     * @param uri
     */
    public ResponseData<T> delete(String uri) {
        // Blocking; with a null type nothing is parsed, so a success carries only the status.
        return fetch(HttpMethod.DELETE, uri, null, null, null, null);
    }

    /**
     * Make a synchronous GET request with no callbacks and return a result
     *
     * @param uri
     */
    public ResponseData<T> get(String uri, Type type) {
        // Same blocking path as the async variants, including up to maximumRetries retries on 5xx
        // replies.
        return fetch(HttpMethod.GET, uri, null, null, null, type);
    }

    /**
     * Useful for testing.
     *
     * @param json
     * @param type
     * @return
     */
    public ResponseData<T> testGet(String json, Type type) {
        // Parses the given JSON locally with the same Gson configuration and wraps it as status
        // 200; a JSON syntax error propagates from Gson instead of becoming a ResponseData.
        Gson gson = createGson();
        T result = gson.fromJson(json, type);
        return new ResponseData<T>(200, result, null, null, null);
    }

    /**
     * Synchronously makes a post request and return a <code>ResponseData</code> object with the object of the specified generic type
     * if successful.
     * (Note: this has to be called on a background thread).
     *
     * @param uri
     * @param type
     * @return the <code>ResponseData</code>
     */
    public ResponseData<T> post(String uri, Type type) {
        // Sends a POST with no entity, since both body arguments are null.
        return fetch(HttpMethod.POST, uri, null, null, null, type);
    }

    /**
     * requestHeaders are the additional headers that fetch appends after the defaults.
     */
    public ResponseData<T> post(String uri, List<Header> requestHeaders, String requestData, Type type) {
        return fetch(HttpMethod.POST, uri, requestHeaders, requestData, null, type);
    }

    /**
     * Make an async POST request with a callback that returns the result in the <code>RequestCompleteCallback</code>
     *
     * @param url
     * @param type
     * @param completeCallback
     */
    public void postAsync(String url, Type type, RequestCompleteCallback<T> completeCallback) {
        cancel();
        currentTask = new RequestTask(HttpMethod.POST, url, null, type, null, completeCallback);
        currentTask.execute();
    }

    public void postAsync(String url, Type type, RequestPostFetchCallback<T> postFetchCallback, RequestCompleteCallback<T> completeCallback) {
        cancel();
        currentTask = new RequestTask(HttpMethod.POST, url, null, type, postFetchCallback, completeCallback);
        currentTask.execute();
    }

    /**
     * A String argument selects the raw-body constructor, so the text is sent as is, not passed
     * through Gson.
     */
    public void postAsync(String url, String requestData, Type type, RequestCompleteCallback<T> completeCallback) {
        cancel();
        currentTask = new RequestTask(HttpMethod.POST, url, null, requestData, type, null, completeCallback);
        currentTask.execute();
    }

    public void postAsync(String url, String requestData, Type type, RequestPostFetchCallback<T> postFetchCallback, RequestCompleteCallback<T> completeCallback) {
        cancel();
        currentTask = new RequestTask(HttpMethod.POST, url, null, requestData, type, postFetchCallback, completeCallback);
        currentTask.execute();
    }

    /**
     * Make a POST request with a Object as data
     *
     * @param url
     * @param requestData
     * @param type
     * @param completeCallback
     */
    public void postAsync(String url, Object requestData, Type type, RequestCompleteCallback<T> completeCallback) {
        // A caller argument statically typed as Object reaches the Object constructor and is
        // serialized by Gson; one typed as String picks the String overload above instead.
        cancel();
        currentTask = new RequestTask(HttpMethod.POST, url, null, requestData, type, null, completeCallback);
        currentTask.execute();
    }

    public void postAsync(String url, Object requestData, Type type, RequestPostFetchCallback<T> postFetchCallback, RequestCompleteCallback<T> completeCallback) {
        cancel();
        currentTask = new RequestTask(HttpMethod.POST, url, null, requestData, type, postFetchCallback, completeCallback);
        currentTask.execute();
    }

    /**
     * The PATCH body is the Gson-serialized object, or nothing when requestData is null.
     */
    public void patchAsync(String requestUrl, Object requestData, Type type, RequestCompleteCallback<T> completeCallback) {
        cancel();
        currentTask = new RequestTask(HttpMethod.PATCH, requestUrl, null, requestData, type, null, completeCallback);
        currentTask.execute();
    }

    public void putAsync(String requestUrl, RequestCompleteCallback<T> completeCallback) {
        cancel();
        // Both data and type are null, so the PUT has no body and the reply is not parsed.
        currentTask = new RequestTask(HttpMethod.PUT, requestUrl, null, null, null, null, completeCallback);
        currentTask.execute();
    }

    public void putAsync(String requestUrl, Type type, RequestCompleteCallback<T> completeCallback) {
        cancel();
        currentTask = new RequestTask(HttpMethod.PUT, requestUrl, null, null, type, null, completeCallback);
        currentTask.execute();
    }

    /**
     * Test AsyncTask.
     *
     * @param json
     * @param type
     * @param completeCallback
     */
    public void testGetAsync(final String json, final Type type, final RequestCompleteCallback<T> completeCallback) {
        if (completeCallback != null) {
            // new Handler() binds to the calling thread's Looper, so this must run on a thread
            // that has one; the callback then runs there after 500 ms, with no network call, no
            // cancel support and the builder used directly, bypassing any createGson override.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    T result = gsonb.create().fromJson(json, type);
                    completeCallback.onSuccess(200, result);
                }
            }, 500);
        }
    }

    /**
     * Sets the maximum number of retries after a server error.
     *
     * @param maximum (min 0, no retries (for example 2 means 2 retries, so 3 tries)
     */
    public void setMaximumRetries(int maximum) {
        // No lower bound is enforced; as traced in fetch, any value of 0 or below means a single
        // attempt.
        this.maximumRetries = maximum;
    }

    /**
     * Identifier appended to log tags, currently always empty
     */
    private String getObjectIdentifier(Object object) {
        // The argument is ignored, so every log tag in this class equals TAG.
        return "";
    }
}
