package com.beldetro.android.caa.authentication.model;

import com.android.volley.VolleyError;

/**
 * Response type for the availability check. Only its nested Error adds behaviour, by mapping HTTP
 * statuses to problem types.
 */
public class AvailableResponse extends BaseZGatewayResponse {

    /**
     * A class that handler error.
     */
    static public class Error extends ZGatewayError {
        /**
         * Represents an HTTP 400 Bad Request. The request is malformed.
         * Occurs when: Request is missing required property values.
         * Request is invalid, or perhaps malformed.
         */
        static final public int BAD_REQUEST = 4000;

        /**
         * Represents an invalid HTTP 400 Bad Request. It can also be seen as a READY (success) response too.
         * The request is malformed.
         * Occurs when: Request includes property value that is unacceptable.
         */
        static final public int BAD_REQUEST_UNACCEPTABLE = 4001;

        /**
         * Represents an invalid HTTP 400 Bad Request. It can also be seen as a READY (success) response too.
         * The request is malformed.
         * Occurs when: Request includes property value that isn't valid.
         */
        static final public int BAD_REQUEST_INVALID = 4002;

        /**
         * Represents an HTTP 409 Conflict. The server reports that the request was not processed.
         * Occurs when: Request includes property value that is conflicting.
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
                // Problem types are the HTTP status times ten plus a variant: a 400 becomes 4000,
                // 4001 or 4002, and a 409 becomes 4090. The suffix checks run in order and the
                // first match wins.
                case 400:
                {
                    // A 400 with no problemType gets UNKNOWN, which matches none of the constants
                    // above, so it cannot be mistaken for BAD_REQUEST.
                    if (errorResponse.getProblemType() == null) {
                        // Unrecognized error
                        this.setProblemType(UNKNOWN);
                    } else if (errorResponse.getProblemType().endsWith("unacceptable")) {
                        this.setProblemType(BAD_REQUEST_UNACCEPTABLE);
                    } else if (errorResponse.getProblemType().endsWith("invalid")) {
                        this.setProblemType(BAD_REQUEST_INVALID);
                    } else {
                        // Any other problemType suffix on a 400 falls back to the generic
                        // BAD_REQUEST.
                        this.setProblemType(BAD_REQUEST);
                    }
                } break;

                case 409: this.setProblemType(CONFLICT); break;
                case 410: this.setProblemType(GONE); break;

                // Statuses not listed here, such as 401 or 403, are mapped by ZGatewayError.
                default:
                    super.setErrorFromJson(statusCode, errorResponse);
                    break;
            }

        }
    }
}
