/*
 * Stores cached JSON as files, one file per key, under a directory chosen when the object is
 * built. Both cache hooks map a key to a file name with getFile, then read or overwrite that file
 * as UTF-8 text; failures are logged and treated as a miss or a skipped write.
 */
package com.beldetro.android.caa.utils.comms;

import android.content.Context;
import android.os.Environment;

import com.beldetro.android.caa.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLEncoder;
import java.util.Scanner;

public class FileJsonFetcher<T> extends BackedJsonFetcher<T> {

	private static final String TAG = FileJsonFetcher.class.getSimpleName();
	private static final String UTF8 = "UTF-8";
	
	private File cacheDir;

	public FileJsonFetcher(Context aContext) {
		// Uses a directory on external storage when it is mounted, otherwise the app's internal
		// cache directory.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			cacheDir = new File(Environment.getExternalStorageDirectory(), "/beldetro/jsoncache");
		} else {
			cacheDir = aContext.getCacheDir();
		}
		
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}
	
	@Override
	protected String getJsonFromLocalCache(String key) {
		String json = null;
		File f = getFile(key);
		
		if (f != null) {
			Scanner scanner = null;
			try {
				scanner = new Scanner(new FileInputStream(f), UTF8);
			    StringBuilder text = new StringBuilder();
			    // Lines are joined without separators, so the returned text has no line breaks.
			    while (scanner.hasNextLine()) {
			      text.append(scanner.nextLine());
			    }
			    
			    json = text.toString();
		    } catch (FileNotFoundException fnfe) {
		    	Logger.e(TAG, fnfe.getMessage());
		    } finally {
		    	if (scanner != null) scanner.close();
		    }
		}	
		
	    return json;
	}

	@Override
	protected void storeJsonInLocalCache(String key, String jsonText) {
		File f = getFile(key);
		
		if (f != null) {
			Writer osw = null;
			try {
				// Opening the stream truncates the file, so each store replaces the previous entry
				// for that key.
				osw = new OutputStreamWriter(new FileOutputStream(f), UTF8);
				osw.write(jsonText);
			} catch (UnsupportedEncodingException e) {
				Logger.e(TAG, e.getMessage());
			} catch (FileNotFoundException e) {
				Logger.e(TAG, e.getMessage());
			} catch (IOException e) {
				Logger.e(TAG, e.getMessage());
			} finally {
				if (osw != null) {
					try {
						osw.close();
					} catch (IOException e) {
						Logger.e(TAG, e.getMessage());
					}
				}
			}
		}		
	}
	
	private File getFile(String key) {
		File f = null;
		try {
			// URL-encoding turns any key into a single file name with no separators; "a/b?c"
			// becomes "a%2Fb%3Fc". The file stays null only if UTF-8 is rejected.
			key = URLEncoder.encode(key, UTF8);
			f = new File(cacheDir, key);
		} catch (UnsupportedEncodingException e) {
			Logger.e(TAG, e.getMessage());
		}
		
		return f;
	}
}
