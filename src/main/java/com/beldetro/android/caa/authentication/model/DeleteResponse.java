/*
 * Maps a failed delete call's HTTP status to a problem type: a 403 becomes FORBIDDEN (4030), and
 * any other status is left to the ZGatewayError default mapping.
 */
package com.beldetro.android.caa.authentication.model;

import com.android.volley.VolleyError;

public class DeleteResponse extends BaseZGatewayResponse {

    /**
     * Static class include defines all delete Errors.
     */
    static public class Error extends ZGatewayError {
        /**
         * Represents an HTTP 403 Forbidden.
         */
        static final public int FORBIDDEN = 4030;

        public Error(VolleyError cause) {
            super(cause);
        }

        @Override
        protected void setErrorFromJson(final int statusCode, final ErrorResponse errorResponse) {
            // Map status code to problemType.
            switch (statusCode) {
                case 403: this.setProblemType(FORBIDDEN); break;

                // Any status other than 403, such as 401 or 500, is passed to the base class.
                default:
                    super.setErrorFromJson(statusCode, errorResponse);
                    break;
            }
        }
    }
}
