/*
 * Builds booking service URLs from connector URL 2 and the current access token, which is added as
 * a query parameter. Every method except the two-argument upcoming variant reads both values on
 * each call, so a URL carries the token current when it was built. That variant takes both values
 * from its caller instead.
 */
package com.beldetro.android.caa.bookings;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.authentication.AuthenticationFacade;
import com.beldetro.android.caa.config.ServiceUrls;

public class BookingUrls {
	
	/**
	 * Package-private, unlike the other builders, so only this package can call it.
	 */
	static String getMeUpcomingUrl() {
		String baseUrl = BeldetroApplication.get(ServiceUrls.class).getConnectorUrl(2);
		String accessToken = AuthenticationFacade.getAccessToken();
		return String.format(baseUrl + "/me/bookings/upcoming?access_token=%s" , accessToken);
	}

	public static String getMeUpcomingUrl(String baseUrl, String accessToken) {
		return String.format(baseUrl + "/me/bookings/upcoming?access_token=%s" , accessToken);
	}

	public static String getMeUrl() {
		String baseUrl = BeldetroApplication.get(ServiceUrls.class).getConnectorUrl(2);
		String accessToken = AuthenticationFacade.getAccessToken();
		return String.format(baseUrl + "/me/bookings?access_token=%s" , accessToken);
	}

    public static String getMeSummaryUrl() {
		String baseUrl = BeldetroApplication.get(ServiceUrls.class).getConnectorUrl(2);
		String accessToken = AuthenticationFacade.getAccessToken();
        return String.format(baseUrl + "/me/bookings/summary?access_token=%s" , accessToken);
    }

	static String getCxaPostUrl() {
		String baseUrl = BeldetroApplication.get(ServiceUrls.class).getConnectorUrl(2);
		String accessToken = AuthenticationFacade.getAccessToken();
		return String.format(baseUrl + "/me/cxabooking?access_token=%s" , accessToken);
	}

	/**
	 * For example, the booking id "abc" gives base/me/booking/abc?access_token=token, with the id
	 * inserted as given.
	 */
	public static String getDeleteUrl(String bookingId) {
		String baseUrl = BeldetroApplication.get(ServiceUrls.class).getConnectorUrl(2);
		String accessToken = AuthenticationFacade.getAccessToken();
		return String.format(baseUrl + "/me/booking/%s?access_token=%s" , bookingId, accessToken);
	}

	/**
	 * Puts a user id in the path, where the other methods use /me.
	 */
	public static String getUserUrl(String userId) {
		String baseUrl = BeldetroApplication.get(ServiceUrls.class).getConnectorUrl(2);
		String accessToken = AuthenticationFacade.getAccessToken();
		return String.format(baseUrl + "/user/bookings/%s?access_token=%s" , userId, accessToken);
	}

    public static String getUserSummaryUrl(String userId) {
		String baseUrl = BeldetroApplication.get(ServiceUrls.class).getConnectorUrl(2);
		String accessToken = AuthenticationFacade.getAccessToken();
        return String.format(baseUrl + "/user/bookings/%s/summary?access_token=%s" , userId, accessToken);
    }
}
