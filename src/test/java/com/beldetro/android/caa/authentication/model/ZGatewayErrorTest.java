/*
 * Builds Volley errors whose response carries a JSON body in the gateway's style, and checks the
 * problem code that each response type's Error derives from it. A code depends on both the HTTP
 * status and the problem type at the end of the problemType value. A response with no type, or an
 * error with no response at all, falls back to the shared ZGatewayError codes. The tests run as
 * plain JUnit, with no Android runner and no back end.
 */
package com.beldetro.android.caa.authentication.model;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.Test;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;

/**
 * The gateway's error answers as the sign-in screens see them: each endpoint's Error turns an HTTP status and
 * problem type into the code the screens switch on.
 */
public class ZGatewayErrorTest {

    private static VolleyError answer(int status, String problemType) {
        // With a null type the body is just "{}". Otherwise problemType is a fixed prefix followed
        // by the type, so answer(401, "credentials/invalid") yields a 401 whose type ends in
        // credentials/invalid.
        String body = problemType == null ? "{}" : "{\"problemType\":\"https://zgateway/problems/" + problemType + "\"}";
        // The response has no headers and its notModified flag is false.
        return new VolleyError(new NetworkResponse(status, body.getBytes(StandardCharsets.UTF_8),
                Collections.<String, String>emptyMap(), false));
    }

    @Test
    public void loginErrorsTellAWrongPasswordFromAnAccountMadeThroughFacebookOrGoogle() {
        // One 401 status maps to three codes by type suffix: plain invalid credentials, the hint
        // variant (Facebook), and the hint/google variant.
        assertEquals(LoginResponse.Error.UNAUTHORIZED, new LoginResponse.Error(answer(401, "credentials/invalid")).getProblemType());
        assertEquals(LoginResponse.Error.EMAIL_UNAVAILABLE_FACEBOOK_HINT,
                new LoginResponse.Error(answer(401, "credentials/invalid/hint")).getProblemType());
        assertEquals(LoginResponse.Error.EMAIL_UNAVAILABLE_GOOGLE_HINT,
                new LoginResponse.Error(answer(401, "credentials/invalid/hint/google")).getProblemType());
        // A 401 without a type is UNKNOWN, not UNAUTHORIZED, so the status alone does not pick the
        // code.
        assertEquals(ZGatewayError.UNKNOWN, new LoginResponse.Error(answer(401, null)).getProblemType());
        assertEquals(LoginResponse.Error.NOT_FOUND, new LoginResponse.Error(answer(404, "account/not_found")).getProblemType());
        // A 503 needs no problem type to map to UNAVAILABLE.
        assertEquals(ZGatewayError.UNAVAILABLE, new LoginResponse.Error(answer(503, null)).getProblemType());
    }

    @Test
    public void signupErrorsNameTheFieldAndWhereAClashingAccountCameFrom() {
        // Two 400s are told apart only by their type: an unacceptable display name and an invalid
        // address, which maps to BAD_REQUEST.
        assertEquals(SignupResponse.Error.UNACCEPTABLE_DISPLAYNAME,
                new SignupResponse.Error(answer(400, "display_name/unacceptable")).getProblemType());
        assertEquals(SignupResponse.Error.BAD_REQUEST, new SignupResponse.Error(answer(400, "email_address/invalid")).getProblemType());
        // The 410 variants name where the clashing account was made: by e-mail, with the hint
        // suffix for Facebook, or hint/google.
        assertEquals(SignupResponse.Error.EMAIL_UNAVAILABLE_ORIGINAL_EMAIL,
                new SignupResponse.Error(answer(410, "email_address")).getProblemType());
        assertEquals(SignupResponse.Error.EMAIL_UNAVAILABLE_ORIGINAL_FACEBOOK,
                new SignupResponse.Error(answer(410, "email_address/hint")).getProblemType());
        assertEquals(SignupResponse.Error.EMAIL_UNAVAILABLE_ORIGINAL_GOOGLE,
                new SignupResponse.Error(answer(410, "email_address/hint/google")).getProblemType());
        assertEquals(SignupResponse.Error.CONFLICT, new SignupResponse.Error(answer(409, "facebook/conflict")).getProblemType());
    }

    @Test
    public void availabilityResetAndTransportFailures() {
        // a taken name is a conflict, which sends the e-mail screen on to log in
        assertEquals(AvailableResponse.Error.CONFLICT, new AvailableResponse.Error(answer(409, "email_address/conflict")).getProblemType());
        // A 400 without a type yields 99999, which is asserted as a literal rather than through a
        // named constant.
        assertEquals(99999, new AvailableResponse.Error(answer(400, null)).getProblemType());
        assertEquals(ResetResponse.Error.NOT_FOUND, new ResetResponse.Error(answer(404, "account/not_found")).getProblemType());
        // A NoConnectionError carries no response and maps to NO_INTERNET_CONNECTION. A
        // VolleyError with only a message maps to UNKNOWN.
        assertEquals(ZGatewayError.NO_INTERNET_CONNECTION, new ResetResponse.Error(new NoConnectionError()).getProblemType());
        assertEquals(ZGatewayError.UNKNOWN, new LoginResponse.Error(new VolleyError("timeout")).getProblemType());
    }
}
