/*
 * Turns a finished network log entry into pretty-printed JSON with Gson and writes it to the
 * Android verbose log under a fixed tag. logEntry fills small nested holder objects whose field
 * names become the JSON keys. It wraps the text in start and end markers followed by a comma. It
 * then passes the result to splitAndLog, which cuts it into 2000-character slices and logs each
 * slice in order.
 */
package com.beldetro.android.caa.ui.settings.networklog;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.beldetro.android.caa.utils.Logger;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestResponseJsonLogger {

	private static final String TAG = RequestResponseJsonLogger.class.getSimpleName();
	
	private static final String ZBX_NETWORK_LOG = "zbx-network-log";
	private static final String REQUEST_START = "--REQUEST-START--";
	private static final String REQUEST_END = "--REQUEST-END--";
	
	/**
	 * Gson serializes these holders by field name through reflection, so renaming a field changes
	 * the JSON key, e.g. start_time.
	 */
	private static class RequestFormat {
		@SuppressWarnings("unused")
		private String url;

	}
	
	private static class ResponseFormat {
		@SuppressWarnings("unused")
		private int responseCode;
		@SuppressWarnings("unused")
		private String responseNonJson;
		@SuppressWarnings("unused")
		private JSONObject response;
	}
	
	private static class RequestResponseFormat {
		@SuppressWarnings("unused")
		private RequestFormat request;
		@SuppressWarnings("unused")
		private ResponseFormat response;
		@SuppressWarnings("unused")
		private long start_time;
		@SuppressWarnings("unused")
		private long end_time;
	}
	
	/**
	 * A null entry logs nothing. The entry must already carry a response, because the status code
	 * and body are read from it.
	 */
	public static void logEntry(NetworkLogAdapter.NetworkLogEntry entry) {
		if (entry != null) {
			Gson gson = new GsonBuilder().setPrettyPrinting().create();
			
			RequestResponseFormat reqRespFormat = new RequestResponseFormat();
			reqRespFormat.request = new RequestFormat();
			reqRespFormat.request.url = entry.getUrl();
			
			reqRespFormat.response = new ResponseFormat();
			reqRespFormat.response.responseCode = entry.getStatusCode();
			reqRespFormat.start_time = entry.getStartTime();
			reqRespFormat.end_time = entry.getUpdateTime();

			// When the body is not a JSON object, response.response stays null, and Gson by
			// default leaves null fields out of the output.
			try {
				String responseAsString = entry.getResponseAsString();
				JSONObject responseAsJson = new JSONObject(responseAsString);
				reqRespFormat.response.response = responseAsJson;
			} catch (JSONException e) {
				Logger.i(TAG, "Can't parse response JSON");
			}

			// The markers bracket one record, so it can be found again after being split across
			// several log lines.
			String json = REQUEST_START + gson.toJson(reqRespFormat) + REQUEST_END;
			
			String jsonToLog = json + ",";
			splitAndLog(ZBX_NETWORK_LOG, jsonToLog);
		}
	}
	
	/**
	 * Cuts the string into consecutive slices of sliceSize characters, with the last slice holding
	 * the rest. Example: 4500 characters with size 2000 give 2000, 2000 and 500. An empty string
	 * gives an empty list, and sliceSize must be positive for the loop to advance.
	 */
	public static ArrayList<String> splitString(String original, int sliceSize) {
		ArrayList<String> strings = new ArrayList<String>();
		int beginIndex = 0;
		int originalLength = original.length();
		while (originalLength != 0) {
			int endIndex;
			if (originalLength >= sliceSize) {
				endIndex = beginIndex + sliceSize;
				originalLength -= sliceSize;
			} else {
				// The remainder is shorter than a slice, so the last piece runs to the end of the
				// string.
				endIndex = original.length();
				String tmp = original.substring(beginIndex, endIndex);
				originalLength = 0;
			}
			String tmp = original.substring(beginIndex, endIndex);
			strings.add(tmp);
			beginIndex = endIndex;
		}
		return strings;
	}
	
	public static ArrayList<String> splitString(String bigString) {
		int maxSliceLength = 2000;
		return splitString(bigString, maxSliceLength);
	}
	
	public static void splitAndLog(String tag, String bigString) {
		ArrayList<String> splittedStrings = splitString(bigString);
		
		// Every slice goes out under the same tag and in order, so joining consecutive lines
		// rebuilds the record.
		for (String string : splittedStrings) {
			Log.v(tag, string);
		}
	}
	
}
