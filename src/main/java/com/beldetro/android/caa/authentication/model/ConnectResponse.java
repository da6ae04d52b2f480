package com.beldetro.android.caa.authentication.model;

import com.android.volley.VolleyError;

/**
 * Response type for a connect call. Only its nested Error adds behaviour.
 */
public class ConnectResponse extends BaseZGatewayResponse {

    /**
     * Maps connect failures to problem types, each equal to the HTTP status times ten.
     */
    static public class Error extends ZGatewayError {
        /**
         * Represents an HTTP 400 Bad Request. The request is malformed.
         * Occurs when: Request was rejected because it was malformed in some way.
         * Normally this is because the token is invalid.
         */
        static final public int BAD_REQUEST = 4000;

        /**
         * Represents an HTTP 401 Unauthorized. The request is missing sufficient credentials.
         * Occurs when: Request requires authorized access, but the access token is invalid or was not provided.
         */
        static final public int UNAUTHORIZED = 4010;

        /**
         * Represents an HTTP 403 Forbidden.
         * Occurs when: Conflict with current state of the resource, not currently connected.
         */
        static final public int FORBIDDEN = 4030;

        /**
         * Represents an HTTP 409 Conflict. The server reports that the request was not processed.
         * Occurs when the social account is connected already. Conflict state of the service.
         */
        static final public int CONFLICT = 4090;

        /**
         * Represents an HTTP 410 Gone.
         * Occurs when: The server reports that the user is no longer available.
         */
        static final public int GONE = 4100;

        public Error(VolleyError cause) {
            super(cause);
        }

        @Override
        protected void setErrorFromJson(final int statusCode, final ErrorResponse errorResponse) {
            // Map status code to problemType.
            switch (statusCode) {
                // For example, 409 becomes 4090 (CONFLICT), meaning the social account is already
                // connected.
                case 400: this.setProblemType(BAD_REQUEST); break;
                case 401: this.setProblemType(UNAUTHORIZED); break;
                case 403: this.setProblemType(FORBIDDEN); break;
                case 409: this.setProblemType(CONFLICT); break;
                case 410: this.setProblemType(GONE); break;

                // Any status not listed here is left to ZGatewayError.
                default:
                    super.setErrorFromJson(statusCode, errorResponse);
                    break;
            }
        }
    }
}
