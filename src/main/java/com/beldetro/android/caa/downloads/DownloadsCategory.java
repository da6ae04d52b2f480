/*
 * Groups download items under a category type; the type is read through
 * DownloadCategoryTypeDeserializer and is null for unrecognised values.
 */
package com.beldetro.android.caa.downloads;

import com.beldetro.android.caa.R;

import java.util.List;

public class DownloadsCategory {

	/**
	 * Named after the JSON key it is filled from; getType returns it.
	 */
	private Type category;
	private List<DownloadsItem> downloads;

	public Type getType() {
		return category;
	}
	
	public List<DownloadsItem> getDownloads() {
		return downloads;
	}
	
	/**
	 * Each constant holds its JSON wire value and its singular and plural string resource ids for
	 * display.
	 */
	public static enum Type {
		Album("album", R.string.downloads_cat_album, R.string.downloads_cat_albums),
		App("androidApp", R.string.downloads_cat_app, R.string.downloads_cat_apps),
		Ebook("ebook", R.string.downloads_cat_ebook, R.string.downloads_cat_ebooks),
		Film("film", R.string.downloads_cat_film, R.string.downloads_cat_films),
		Movie("feature-movie", R.string.downloads_cat_movie, R.string.downloads_cat_movies),
		MusicVideo("musicVideo", R.string.downloads_cat_musicvideo, R.string.downloads_cat_musicvideos),
		Song("song", R.string.downloads_cat_song, R.string.downloads_cat_songs),
		TVEpisode("tvEpisode", R.string.downloads_cat_tvepisode, R.string.downloads_cat_tvepisodes),
		TVSeries("tvSeries", R.string.downloads_cat_tvserie, R.string.downloads_cat_tvseries);
		
		private final String value;
		private final int singluarTextResId;
		private final int pluralTextResId;
		
		private Type(String value, int singleTextResId, int pluralTextResId) {
			this.value = value;
			this.singluarTextResId = singleTextResId;
			this.pluralTextResId = pluralTextResId;
		}
		
		public int getSingularTextResId() {
			return singluarTextResId;
		}
		
		public int getPluralTextResId() {
			return pluralTextResId;
		}
		
		/**
		 * Linear search over all constants by exact, case-sensitive wire value: "album" returns
		 * Album, while "Album" or null returns null.
		 */
		public static Type parse(String value) {
			for (Type currentType: DownloadsCategory.Type.values()) {
				if (currentType.value.equals(value))
					return currentType;
			}
			return null;
		}
		
		/**
		 * Returns the wire value, e.g. "feature-movie" for Movie, so string conversion yields the
		 * JSON form, not the constant name.
		 */
		@Override
		public String toString() {
			return value;
		}
	}
	
}
