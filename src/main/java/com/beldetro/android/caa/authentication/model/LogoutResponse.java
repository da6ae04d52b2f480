/*
 * Models the logout reply, which has no fields of its own. The nested Error adds only FORBIDDEN
 * for an HTTP 403 and leaves every other status to ZGatewayError, where 503 becomes UNAVAILABLE
 * and the rest become UNKNOWN.
 */
package com.beldetro.android.caa.authentication.model;

import com.android.volley.VolleyError;

public class LogoutResponse extends BaseZGatewayResponse {
    public static class Error extends ZGatewayError {
        public static final int FORBIDDEN = 4030;

        public Error(VolleyError volleyError) {
            super(volleyError);
        }

        @Override
        protected void setErrorFromJson(int statusCode, ErrorResponse error) {
            switch (statusCode) {
                case 403: {
                    setProblemType(FORBIDDEN);
                    break;
                }

                default: {
                    super.setErrorFromJson(statusCode, error);
                    break;
                }
            }
        }
    }
}
