/*
 * Keeps the list of image URL templates shown by an adapter in the room editor. The list is
 * assembled from three sources: a static list fetched once from the config service at
 * construction, per-brand sets found by scanning EPG programme stubs on a background task, and an
 * optional persistent URL. Every change to a source rebuilds the list in place and notifies the
 * adapter, which is held weakly so this manager does not keep it alive. getModel returns that same
 * list instance, so the adapter sees each rebuild without fetching it again.
 */
package com.beldetro.android.caa.tvrooms.controllers;

import android.widget.BaseAdapter;

import com.google.gson.reflect.TypeToken;
import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.utils.comms.GsonZeeRequest;
import com.beldetro.android.caa.utils.comms.VolleyRequestQueue;

import epg.Epg;
import epg.EpgChannelStubs;
import epg.EpgChunkStubs;
import epg.EpgProgrammeStub;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import com.android.volley.Request;
import com.android.volley.Response;

import misc.AsyncTask;

public class TvRoomsEditorImageManager {

	private static final String TAG = TvRoomsEditorImageManager.class.getSimpleName();

	private static final String STATIC_IMAGE_URLS_END_URL = "tvroomsimagelist.json";

	@Inject
	VolleyRequestQueue mVolleyRequestQueue;
	@Inject
	ServiceUrls mServiceUrls;

	private WeakReference<BaseAdapter> mImageAdapterReference;
	private List<String> mOverallImageUrlsModel;
	/**
	 * Holds finished brand scans; a brand is in either this map or mBrandIdToFindImageAsyncTask
	 * while it is tracked, and only this map feeds the model.
	 */
	private Map<String, Set<String>> mBrandIdToImageUrls;
	/**
	 * Brand scans still running, keyed by brand id, so a brand is never scanned twice at once and
	 * a running scan can be cancelled.
	 */
	private Map<String, FindImageUrlsByBrandIdAsyncTask> mBrandIdToFindImageAsyncTask;
	private List<String> mStaticImageUrlList;
	private String mPersistentImageUrl;

	public TvRoomsEditorImageManager(BaseAdapter imageAdapter) {
		// Injection must come before loadStaticImageUrls, which reads both injected fields.
		BeldetroApplication.inject(this);

		mImageAdapterReference = new WeakReference<BaseAdapter>(imageAdapter);

		mOverallImageUrlsModel = new ArrayList<String>();
		mStaticImageUrlList = new ArrayList<String>();
		mBrandIdToImageUrls = new HashMap<String, Set<String>>();
		mBrandIdToFindImageAsyncTask = new HashMap<String, TvRoomsEditorImageManager.FindImageUrlsByBrandIdAsyncTask>();

		loadStaticImageUrls();
	}

	private void loadStaticImageUrls() {
		// The request is tagged with TAG so stop can cancel it.
		final String staticImagesUrl = mServiceUrls.getConfigServiceBaseUrl() + STATIC_IMAGE_URLS_END_URL;
		mVolleyRequestQueue.add(new GsonZeeRequest<List<String>>(TAG, Request.Priority.HIGH, 0, staticImagesUrl, new TypeToken<List<String>>() {}.getType(), new Response.Listener<List<String>>() {
			@Override
			public void onResponse(List<String> response) {
				for (String baseUrl : response) {
					// Each entry keeps the {width} and {height} placeholders unfilled; for
					// example, base "a/b.jpg" becomes the EPG image base URL followed by
					// "{width}x{height}/a/b.jpg".
					String imageTemplate = mServiceUrls.getEpgImageBaseUrl() + "{width}x{height}/" + baseUrl;
					mStaticImageUrlList.add(imageTemplate);
				}
				refreshImageAdapterModel();
			}
		}, null));

	}

	private void refreshImageAdapterModel() {
		// When the adapter has been garbage collected, the model is neither rebuilt nor notified.
		if (mImageAdapterReference != null) {
			BaseAdapter imageAdapter = mImageAdapterReference.get();
			if (imageAdapter != null) {
				mOverallImageUrlsModel.clear();
				// Brand URLs come first in HashMap value order, which is unspecified, then the
				// static URLs; duplicates across sources are kept.
				for (Set<String> imageUrlSet : mBrandIdToImageUrls.values()) {
					if (imageUrlSet != null) {
						mOverallImageUrlsModel.addAll(imageUrlSet);
					}
				}

				mOverallImageUrlsModel.addAll(mStaticImageUrlList);

				// Add the persistent image url which won't be returned by any of the above methods,
				// but it should be unique to the model
				if (mPersistentImageUrl != null && !mOverallImageUrlsModel.contains(mPersistentImageUrl)) {
					// Inserted at index 0 only if not already present anywhere in the list.
					mOverallImageUrlsModel.add(0, mPersistentImageUrl);
				}

				imageAdapter.notifyDataSetChanged();
			}
		}
	}

	public List<String> getModel() {
		return mOverallImageUrlsModel;
	}

	public void setPersistentImage(String persistentImageUrl) {
		mPersistentImageUrl = persistentImageUrl;
		refreshImageAdapterModel();
	}

	public void addImagesWithBrandId(final String brandId) {
		FindImageUrlsByBrandIdAsyncTask findImageTask = mBrandIdToFindImageAsyncTask.get(brandId);
		// Skips the scan when one is already running or results for the brand are already stored,
		// so repeated calls for one brand start at most one task.
		if (findImageTask == null && mBrandIdToImageUrls.get(brandId) == null) {
			findImageTask = new FindImageUrlsByBrandIdAsyncTask(brandId);
			mBrandIdToFindImageAsyncTask.put(brandId, findImageTask);

			findImageTask.execute();
		}
	}

	public void removeImagesWithBrandId(final String brandId) {
		FindImageUrlsByBrandIdAsyncTask findImageTask = mBrandIdToFindImageAsyncTask.get(brandId);
		// A running task is cancelled and forgotten; its onPostExecute then stores nothing because
		// isCancelled is true, so the model does not need a refresh.
		if (findImageTask != null) {
			// If the model is still in the process of being collected, cancel the request
			findImageTask.cancel(true);
			mBrandIdToFindImageAsyncTask.remove(brandId);
		} else {
			// The images for this brand are no longer needed, so take them out of the model
			mBrandIdToImageUrls.remove(brandId);
			refreshImageAdapterModel();
		}
	}

	public void stop() {
		// Cancels only the static list request tagged with TAG; brand scan tasks keep running.
		mVolleyRequestQueue.cancelAll(TAG);
	}

	private class FindImageUrlsByBrandIdAsyncTask extends AsyncTask<Void, Void, Set<String>> {

		String mBrandId;

		public FindImageUrlsByBrandIdAsyncTask(String brandId) {
			super(NETWORK_EXECUTOR_HI);
			mBrandId = brandId;
		}

		@Override
		protected Set<String> doInBackground(Void... params) {

			Epg epg = BeldetroApplication.get(Epg.class);
			List<EpgChannelStubs> allChannelStubs = epg.getChannelStubsFromIndex();
			Set<String> imageUrls = new HashSet<String>();
			imageUrls.addAll(getImageUrls(allChannelStubs, mBrandId));
			return imageUrls;
		}

		@Override
		protected void onPostExecute(Set<String> imageUrlSet) {
			// Cancelled results are dropped so a brand removed during its scan does not reappear
			// in the model.
			if (!isCancelled()) {
				mBrandIdToImageUrls.put(mBrandId, imageUrlSet);
				mBrandIdToFindImageAsyncTask.remove(mBrandId);
				refreshImageAdapterModel();
			}
		}

		private Set<String> getImageUrls(List<EpgChannelStubs> allChannelStubs, String brandId) {
			Set<String> imageUrlSet = new HashSet<String>();
			for (EpgChannelStubs channelStubs : allChannelStubs) {
				List<EpgChunkStubs> chunkStubsList = channelStubs.getAllChunkStubs();
				for (EpgChunkStubs chunkStubs : chunkStubsList) {
					// Cancellation is checked once per chunk and ends the scan with null.
					if (!isCancelled()) {
						List<EpgProgrammeStub> programmeStubs = chunkStubs.getStubs();
						for (EpgProgrammeStub programmeStub : programmeStubs) {
							// brandId must be non-null, since equals is called on it. Example:
							// with brand id "b7", every stub whose brand id is "b7" adds its
							// template for the enclosing chunk, and the set removes repeats across
							// chunks.
							if (brandId.equals(programmeStub.getBrandId())) {

								imageUrlSet.add(programmeStub.getImageTemplate(chunkStubs));
							}
						}
					} else
						return null;
				}
			}
			return imageUrlSet;
		}
	}

}
