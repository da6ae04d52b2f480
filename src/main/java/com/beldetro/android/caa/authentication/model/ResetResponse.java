/*
 * Models the reset reply, which has no fields of its own. The nested Error maps HTTP 400 to
 * BAD_REQUEST and 404 to NOT_FOUND from the status alone. Any other status falls back to
 * ZGatewayError, giving UNAVAILABLE for 503 and UNKNOWN otherwise.
 */
package com.beldetro.android.caa.authentication.model;

import com.android.volley.VolleyError;

public class ResetResponse extends BaseZGatewayResponse {
    public static class Error extends ZGatewayError {
        public static final int BAD_REQUEST = 4000;
        public static final int NOT_FOUND = 4040;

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

                case 404: {
                    setProblemType(NOT_FOUND);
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
