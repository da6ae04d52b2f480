package com.beldetro.android.caa.authentication.model;

import com.android.volley.VolleyError;

/**
 * Response for disconnect. Its Error maps 400, 403, 404 and 409 to the status times ten, so 404
 * becomes 4040.
 */
public class DisconnectResponse extends BaseZGatewayResponse {

    /**
     * Static class include defines all disconnect Errors.
     */
    static public class Error extends ZGatewayError {
        /**
         * Represents an HTTP 400 Bad Request. The request is malformed.
         * Occurs when: Requested to disconnect account that isn't connected.
         */
        static final public int BAD_REQUEST = 4000;

        /**
         * Represents an HTTP 403 Forbidden. Use for both auth and scope errors.
         * Occurs when: Request to disconnect would result in user with no sign-in capability.
         */
        static final public int FORBIDDEN = 4030;

        /**
         * Represents an HTTP 404 Not Found.
         */
        static final public int NOT_FOUND = 4040;

        /**
         * Represents an HTTP 409 Conflict. The server reports that the request was not processed.
         */
        static final public int CONFLICT = 4090;

        public Error(VolleyError cause) {
            super(cause);
        }

        @Override
        protected void setErrorFromJson(final int statusCode, final ErrorResponse errorResponse) {
            // Map status code to problemType.
            switch (statusCode) {
                case 400: this.setProblemType(BAD_REQUEST); break;
                case 403: this.setProblemType(FORBIDDEN); break;
                case 404: this.setProblemType(NOT_FOUND); break;
                case 409: this.setProblemType(CONFLICT); break;

                // Statuses not listed here, including 401 and 410, fall through to ZGatewayError.
                default:
                    super.setErrorFromJson(statusCode, errorResponse);
                    break;
            }
        }
    }
}
