package com.beldetro.android.caa.home.feed.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The genres a user can follow, as the genres service lists them. Stays null without a "genres"
 * key.
 */
public class GenresResponse {

    @SerializedName("genres")
    private List<Genre> mGenres;

    public List<Genre> getGenres() {
        return mGenres;
    }
}
