/*
 * Supplies the Sky logo, texts, hints and login request to the shared third-party login screen.
 * doLogin posts the username and password as a form body and queues the request, so it returns at
 * once. The JSON reply is parsed into SkyLoginResponse, whose login values are saved to app
 * preferences before callback.onSuccess runs. Failures reach callback.onError with a message
 * chosen by HTTP status.
 */
package com.beldetro.android.caa.sky;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.beldetro.android.caa.R;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.utils.comms.GsonZeeRequest;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import java.util.ArrayList;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import misc.Utils;

public class SkyLoginView extends ThirdPartyLoginView {

    private static final String TAG = SkyLoginView.class.getSimpleName();
    private static final String LOGIN_URL = "https://cs.bskyb.com/central-service/profile/ios/skyplus_ios/userdetails";
    private static final String FORGOT_PW_URL = "https://skyid.sky.com/resetpassword";

    public SkyLoginView(Context context) {
        super(context);
    }

    @Override
    public Drawable getLogoDrawable() {
        return getContext().getResources().getDrawable(R.drawable.sky_logo);
    }

    @Override
    public String getIntro() {
        return getContext().getString(R.string.sky_login_to_record);
    }

    @Override
    public String getIncorrectMessage() {
        return getContext().getString(R.string.sky_login_incorrect);

    }

    @Override
    public String getButtonText() {
        return getContext().getString(R.string.sky_login);
    }

    @Override
    public String getForgotPasswordURL() {
        return FORGOT_PW_URL;
    }

    /**
     * Filled from the login reply JSON; only the four values that getLoginData passes on are kept,
     * and the rest are parsed and then dropped.
     */
    private class SkyLoginResponse {
        String tokenid, country, email, profileid, bouquetid, subbouquetid, partyid;
        String username, displayname, displaylocation;
        String usertype;
        Boolean activeBroadband;
        ArrayList<String> tvpackages;

        /**
         * SkyLoginData takes them in the order token, profile, bouquet, subbouquet, which differs
         * from the field order here.
         */
        public SkyLoginData getLoginData() {
            return new SkyLoginData(tokenid, profileid, bouquetid, subbouquetid);
        }
    }

    @Override
    public void doLogin(String username, String password, final LoginCallback callback) {

        // The form joins the two fields with &, and each value goes through Utils.urlEncode before
        // it is placed.
        String postData = String.format("username=%s&password=%s", Utils.urlEncode(username), Utils.urlEncode(password));
        GsonZeeRequest<SkyLoginResponse> request = new GsonZeeRequest<SkyLoginResponse>(TAG, Request.Priority.HIGH, Request.Method.POST, LOGIN_URL, SkyLoginResponse.class, new Response.Listener<SkyLoginResponse>() {

            @Override
            public void onResponse(SkyLoginResponse response) {
                AppPreferences prefs = BeldetroApplication.get(AppPreferences.class);
                // Saved before onSuccess so that the code resuming after login, such as
                // SkyManager.recordProgramme, finds login data and goes on to record instead of
                // showing the login again.
                prefs.setSkyLoginData(response.getLoginData());
                callback.onSuccess();
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Both 401 and 403 count as wrong credentials; a missing network response, such as
                // no connection, or any other status gives the generic retry message.
                if (error.networkResponse != null && (error.networkResponse.statusCode == 401 || error.networkResponse.statusCode == 403)) {
                    callback.onError("Incorrect username or password");
                } else {
                    callback.onError("Unable to log you in at this time. Please try again.");
                }
            }
        }) {
            // Declares the body as form-encoded to match the text passed to setRawBody below.
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded";
            }
        };
        request.setRawBody(postData);
        BeldetroApplication.get(VolleyRequestQueue.class).add(request);
    }

    @Override
    public String getUsernameHint() {
        return getContext().getString(R.string.sky_login_username_hint);
    }

    @Override
    public String getPasswordHint() {
        return getContext().getString(R.string.sky_login_password_hint);
    }

    @Override
    public String getPageViewPath() {
        // Gives "/setup/remote/sky/login", which ThirdPartyLoginActivity tracks as a page view.
        return String.format("/setup/remote/%s/login", "sky");
    }

}
