/*
 * Immutable set of search inputs: an optional term plus lists of brand and episode ids. The
 * single-brand constructors wrap their ids into fixed-size one-element lists, and the brand-only
 * form stores episode id -1, so getEpisodeIds returns [-1].
 */
package search;

import java.util.Arrays;
import java.util.List;

public class SearchParams {

    private final String mSearchTerm;

    private final List<String> mBrandIds;

    private final List<Integer> mEpisodeIds;

    public SearchParams(String searchTerm, List<String> brandIds, List<Integer> episodeIds) {
        mSearchTerm = searchTerm;
        mBrandIds = brandIds;
        mEpisodeIds = episodeIds;
    }

    public SearchParams(String searchTerm, String brandId, int episodeId) {
        this(searchTerm, Arrays.asList(brandId), Arrays.asList(episodeId));
    }

    public SearchParams(List<String> brandIds) {
        // The term and the episode ids stay null here.
        this(null, brandIds, null);
    }

    public SearchParams(String brandId) {
        this(null, brandId, -1);
    }

    public SearchParams(String brandId, int episodeId) {
        this(null, brandId, episodeId);
    }

    String getSearchTerm() { return mSearchTerm; }

    List<String> getBrandIds() {
        return mBrandIds;
    }

    List<Integer> getEpisodeIds() {
        return mEpisodeIds;
    }
}
