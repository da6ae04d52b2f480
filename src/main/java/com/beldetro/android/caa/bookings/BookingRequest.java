/*
 * A Volley request for booking endpoints that parses Gson responses through GsonZeeRequest. It
 * adds the DateUtilsISO8601 deserializer so that Date fields, such as booking start and end times,
 * are parsed by it.
 */
package com.beldetro.android.caa.bookings;

import com.beldetro.android.caa.utils.comms.GsonZeeRequest;

import java.lang.reflect.Type;
import java.util.Date;

import com.android.volley.Request;
import com.android.volley.Response;

import misc.DateUtilsISO8601;

public class BookingRequest<T> extends GsonZeeRequest<T> {

	public BookingRequest(Object tag, Request.Priority priority, int method, String url, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(tag, priority, method, url, clazz, listener, errorListener);
		// Both constructors register the adapter after super. Class-based and Type-based
		// responses, such as generic lists, therefore get the same date handling.
		registerGsonTypeAdapters();
	}
	
	public BookingRequest(Object tag, Request.Priority priority, int method, String url, Type typeOfT, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(tag, priority, method, url, typeOfT, listener, errorListener);
		registerGsonTypeAdapters();
	}
	
	private void registerGsonTypeAdapters() {
		registerGsonTypeAdapter(Date.class, new DateUtilsISO8601.Deserializer());
	}
}
