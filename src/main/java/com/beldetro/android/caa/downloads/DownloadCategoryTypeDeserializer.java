/*
 * Gson adapter that turns a JSON string into a DownloadsCategory.Type by matching its wire value.
 * An unknown value, or an element that getAsString cannot read, is logged and becomes null instead
 * of throwing. The rest of the downloads response still parses, and DownloadsManager later drops
 * any category whose type is null.
 */
package com.beldetro.android.caa.downloads;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.beldetro.android.caa.utils.Logger;

import java.lang.reflect.Type;

public class DownloadCategoryTypeDeserializer implements JsonDeserializer<DownloadsCategory.Type> {

	public static final String TAG = DownloadCategoryTypeDeserializer.class.getSimpleName();

	@Override
	public DownloadsCategory.Type deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {

		try {
			String category = json.getAsString();
			DownloadsCategory.Type parsed = DownloadsCategory.Type.parse(category);
			if (parsed == null) {
				Logger.e(TAG, "Unrecognised download category type: " + category);
				return null;
			}
			return parsed;
		} catch (Exception ex) {
			// Return null rather than failing the whole downloads request
			Logger.e(TAG, "Error parsing download category type :" + json.toString(), ex);
			return null;
		}
	}

}
