/*
 * Static helpers for search results. Most of them accept null and return a default instead of
 * throwing. isEmpty treats a list of sections as empty when it is null, has no sections, or
 * contains any section whose results are null or empty. The entity helpers read the SearchEntity
 * inside a result. getSearchEntity pairs the id with the type and returns null if either the
 * entity or its type is missing, and getEntityId builds on it. getSearchType and getFeedId read
 * the type directly. getBrandId uses only the first brand.
 */
package com.beldetro.android.caa.search.json;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class SearchResultsHelper {

    /**
     * Example: sections A with 3 results and B with 0 results return true, because B alone makes
     * the whole list count as empty.
     */
    public static boolean isEmpty(ArrayList<SearchSection> searchSections) {
        boolean result = true;

        if (searchSections != null && !searchSections.isEmpty()) {
            // any section without results counts as empty
            for (SearchSection searchSection : searchSections) {
                List<SearchResult> searchResults = searchSection.getResults();
                if (searchResults == null || searchResults.isEmpty()) {
                    return result;
                }
            }
            // Reached only when every section has at least one result.
            result = false;
        }

        return result;
    }

    public static int getItemCount(List<SearchResult> searchResults) {
        return searchResults == null ? 0 : searchResults.size();
    }

    public static SearchEntity.Type getSearchType(SearchResult searchResult) {
        SearchEntity.Type result = null;

        if (searchResult != null) {
            SearchEntity entity = searchResult.getEntity();
            if (entity != null) {
                result = entity.getType();
            }
        }

        return result;
    }

    /**
     * searchResult must be non-null, since getEntity is called on it directly, unlike in the
     * null-checking helpers.
     */
    public static Pair<String, SearchEntity.Type> getSearchEntity(SearchResult searchResult) {
        Pair<String, SearchEntity.Type> result = null;

        SearchEntity entity = searchResult.getEntity();
        if (entity != null) {
            SearchEntity.Type type = entity.getType();
            if (type != null) {
                result = Pair.create(entity.getId(), type);
            }
        }

        return result;
    }

    public static String getEntityId(SearchResult searchResult) {
        Pair<String, SearchEntity.Type> searchEntity = getSearchEntity(searchResult);
        return searchEntity == null ? null : searchEntity.first;
    }

    public static String getBrandId(SearchResult searchResult) {
        String result = null;

        if (searchResult != null) {
            List<SearchBrand> brands = searchResult.getBrands();
            if (brands != null && !brands.isEmpty()) {
                // Only the first brand is used; with brands [b1, b2], the result is the id of b1.
                result = brands.get(0).getId();
            }
        }

        return result;
    }

    public static String getFeedId(SearchResult searchResult) {
        String result = null;

        if (searchResult != null) {
            SearchEntity entity = searchResult.getEntity();
            if (entity != null && entity.getType() == SearchEntity.Type.FEED) {
                result = entity.getId();
            }
        }

        return result;
    }
}
