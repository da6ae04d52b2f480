/*
 * Loads a contact's photo from a content URI on the image executor and puts it into a
 * ContactImageView. doInBackground records the URI, opens it read-only through the content
 * resolver, decodes a bitmap and always closes the descriptor. onPostExecute hands a decoded
 * bitmap to the view. isLoadingUri lets a caller check whether this task was started for a given
 * URI, for example before starting a duplicate.
 */
package com.beldetro.android.caa.user.contacts;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.beldetro.android.caa.utils.Logger;

import images.ContactImageView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import misc.AsyncTask;

public class ContactImageLoaderTask extends AsyncTask<String, Void, Bitmap> {

	private static final String TAG = ContactImageLoaderTask.class.getSimpleName();

	private ContactImageView mImageView;
	private Context mContext;
	private String mContactImageUri;

	public ContactImageLoaderTask(final Context context, final ContactImageView imageView) {
		// Runs on the executor kept for images rather than on the base class's default one.
		super(AsyncTask.IMAGES_EXECUTOR);
		mContext = context;
		mImageView = imageView;
	}

	/**
	 * Returns false for a null argument, and also before doInBackground has stored a URI, since
	 * the field is null until then; it also prints the comparison to standard output.
	 */
	public boolean isLoadingUri(final String uri) {
		System.out.println("isLoadingUri(" + uri + ")");
		System.out.println("Current Uri: " + mContactImageUri);
		System.out.println("Returns " + (uri != null && uri.equals(mContactImageUri)));
		return (uri != null && uri.equals(mContactImageUri));
	}

	@Override
	protected Bitmap doInBackground(String... args) {
		// Only the first argument is used, and it is stored first so that isLoadingUri matches
		// even while the load is still in progress.
		mContactImageUri = args[0];

		Bitmap bm = null;
		AssetFileDescriptor afd = null;

		try {

			final Uri thumbUri = Uri.parse(mContactImageUri);
			afd = mContext.getContentResolver().openAssetFileDescriptor(thumbUri, "r");

			final InputStream is = afd.createInputStream();

			if (is != null) {
				bm = BitmapFactory.decodeStream(is);
			}

		} catch (FileNotFoundException e) {
			Logger.w(TAG, "Failed to get bitmap", e);
		} catch (IOException e) {
			Logger.w(TAG, "Failed to get bitmap", e);
		} finally {
			// Closing the descriptor in finally releases it on success and on the two caught
			// exceptions alike.
			if (afd != null) {
				try {
					afd.close();
				} catch (IOException ignored) {
				}
			}
		}

		// null here means the open or the decode failed.
		return bm;

	}

	@Override
	protected void onPostExecute(Bitmap bm) {
		// A failed load leaves the view showing whatever it showed before.
		if (bm != null) {
			mImageView.setImageBitmap(bm);
		}
	}

}
