/*
 * Models the token refresh reply. Its nested Error maps HTTP 400, 401, 403 and 409 to this class's
 * codes from the status alone and hands any other status to ZGatewayError, which gives UNAVAILABLE
 * for 503 and UNKNOWN otherwise.
 */
package com.beldetro.android.caa.authentication.model;

import com.android.volley.VolleyError;

public class RefreshResponse extends BaseZGatewayResponse {
    public static class Error extends ZGatewayError {
        public static final int BAD_REQUEST = 4000;
        public static final int UNAUTHORIZED = 4010;
        public static final int FORBIDDEN = 4030;
        public static final int CONFLICT_ALREADY_CONNECTED = 4090;
        public static final int CONFLICT_NOT_CONNECTED = 4090;

        public Error(VolleyError volleyError) {
            super(volleyError);
        }

        @Override
        protected void setErrorFromJson(int statusCode, ErrorResponse error) {
            switch (statusCode) {
                case 400: {
                    setProblemType(BAD_REQUEST);
                    break;
                }

                case 401: {
                    setProblemType(UNAUTHORIZED);
                    break;
                }

                case 403: {
                    setProblemType(FORBIDDEN);
                    break;
                }

                case 409: {
                    setProblemType(CONFLICT_NOT_CONNECTED);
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
