/*
 * Models the profile update reply, which has no fields of its own. The nested Error turns an HTTP
 * error body into a numeric code using the status and, for 400 and 410, the suffix of the problem
 * type. It falls back to ZGatewayError for any other status.
 */
package com.beldetro.android.caa.authentication.model;

import com.android.volley.VolleyError;

public class UpdateResponse extends BaseZGatewayResponse {
    public static class Error extends ZGatewayError {
        public static final int BAD_REQUEST = 4000;
        public static final int UNACCEPTABLE_DISPLAYNAME = 4001;
        public static final int UNACCEPTABLE_USERNAME = 4002;
        public static final int UNAUTHORIZED = 4010;
        public static final int CONFLICT = 4090;
        public static final int GONE_USERNAME = 4101;
        public static final int EMAIL_UNAVAILABLE_ORIGINAL_EMAIL = 4102;
        public static final int EMAIL_UNAVAILABLE_ORIGINAL_FACEBOOK = 4103;
        public static final int EMAIL_UNAVAILABLE_ORIGINAL_GOOGLE = 4104;

        public Error(VolleyError volleyError) {
            super(volleyError);
        }

        @Override
        protected void setErrorFromJson(int statusCode, ErrorResponse error) {
            String problemType = error.getProblemType();

            switch (statusCode) {
                case 400: {
                    // With no problem type a 400 yields UNKNOWN. Otherwise username/unacceptable
                    // gives 4002, display_name/unacceptable gives 4001, and any other type gives
                    // BAD_REQUEST.
                    if(problemType == null) {
                        setProblemType(UNKNOWN);
                    } else if(problemType.endsWith("username/unacceptable")) {
                        setProblemType(UNACCEPTABLE_USERNAME);
                    } else if(problemType.endsWith("display_name/unacceptable")) {
                        setProblemType(UNACCEPTABLE_DISPLAYNAME);
                    } else {
                        setProblemType(BAD_REQUEST);
                    }

                    break;
                }

                case 401: {
                    setProblemType(UNAUTHORIZED);
                    break;
                }

                case 409: {
                    setProblemType(CONFLICT);
                    break;
                }

                case 410: {
                    // No suffix tested here ends another, so at most one matches. For example, a
                    // type ending in email_address/hint fails the unavailable and email_address
                    // tests and then yields 4103. A null or unmatched type yields UNKNOWN.
                    if(problemType == null) {
                        setProblemType(UNKNOWN);
                    } else if(problemType.endsWith("unavailable")) {
                        setProblemType(GONE_USERNAME);
                    } else if(problemType.endsWith("email_address")) {
                        setProblemType(EMAIL_UNAVAILABLE_ORIGINAL_EMAIL);
                    } else if(problemType.endsWith("email_address/hint")) {
                        setProblemType(EMAIL_UNAVAILABLE_ORIGINAL_FACEBOOK);
                    } else if(problemType.endsWith("email_address/hint/google")) {
                        setProblemType(EMAIL_UNAVAILABLE_ORIGINAL_GOOGLE);
                    } else {
                        setProblemType(UNKNOWN);
                    }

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
