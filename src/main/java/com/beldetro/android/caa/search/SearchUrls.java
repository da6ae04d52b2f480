/*
 * Builds request URLs for the search service. Base URLs come from the injected ServiceUrls, and
 * query parameters are added one by one with Utils.appendUrlParams. Every URL gets an access
 * token, read from AuthenticationFacade at the moment the URL is built. Prediction and selection
 * URLs are built by direct methods. Full searches go through Builder subclasses: getUrl adds the
 * shared parameters, and each subclass supplies its own base URL and extra parameters. Integer
 * options equal to INVALID_PARAM count as unset and are left out.
 */
package com.beldetro.android.caa.search;

import com.beldetro.android.caa.authentication.AuthenticationFacade;
import com.beldetro.android.caa.config.ServiceUrls;
import com.beldetro.android.caa.search.json.SearchEntity;
import com.beldetro.android.caa.search.json.SearchResult;
import com.beldetro.android.caa.utils.collections.Maps;
import com.beldetro.android.caa.utils.collections.Sets;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import misc.Utils;

public class SearchUrls {

    /**
     * Sentinel for an unset integer option. Only values above it (0 and up) reach the URL, so 0 is
     * sent but -1 is not.
     */
    static final int INVALID_PARAM = -1;

    private final ServiceUrls mServiceUrls;

    @Inject
    SearchUrls(ServiceUrls serviceUrls) {
        mServiceUrls = serviceUrls;
    }

    /**
     * Encodes the query as UTF-8 and appends q, a fixed tvc of au, and the current access token.
     * UTF-8 support is required on every Java platform, so the catch branch does not run in
     * practice.
     */
    String getPredictionsUrl(String query) {
        String url = mServiceUrls.getSearchPredictionsUrl();
        try {
            query = URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {

        }
        url = Utils.appendUrlParams(url, "q=" + query);
        url = Utils.appendUrlParams(url, "tvc=au");
        return Utils.appendUrlParams(url, "access_token=" + AuthenticationFacade.getAccessToken());
    }

    String getSelectionUrl() {
        // The token is read on each call, so a token that changes after construction is still
        // picked up.
        return Utils.appendUrlParams(mServiceUrls.getSearchSelectionsUrl(), "access_token=" + AuthenticationFacade.getAccessToken());
    }

    /**
     * Holds the query, TVC set and size shared by both kinds of search. getUrl appends these, then
     * merges in whatever the subclass returns from getUrlParams. Setters return this so calls can
     * be chained.
     */
    static abstract class Builder {
        final ServiceUrls mServiceUrls;
        final String mQuery;
        /**
         * While this set is empty, getUrl sends tvc=au as the default.
         */
        Set<SearchResult.TVC> mTVCs = Sets.newHashSet();
        int mSize = INVALID_PARAM;

        Builder(ServiceUrls serviceUrls, String query) {
            mServiceUrls = serviceUrls;
            mQuery = query;
        }

        /**
         * Replaces the current set rather than merging into it. tvcs must be non-null because
         * addAll is called on it.
         */
        Builder setTVCs(Set<SearchResult.TVC> tvcs) {
            mTVCs.clear();
            mTVCs.addAll(tvcs);
            return this;
        }

        Builder addTVC(SearchResult.TVC tvc) {
            mTVCs.add(tvc);
            return this;
        }

        Builder setSize(int size) {
            mSize = size;
            return this;
        }

        abstract String getBaseUrl();

        abstract Map<String, Object> getUrlParams();

        /**
         * Parameters are appended in this order: base URL, q, tvc, access_token, optional size,
         * then the subclass map.
         */
        String getUrl() {
            String url = getBaseUrl();
            url = Utils.appendUrlParams(url, "q=" + mQuery);
            // A non-empty set is joined with commas, for example {US, UK} gives tvc=us,uk. The
            // order follows HashSet iteration, so it is not fixed.
            url = Utils.appendUrlParams(url, "tvc=" + (mTVCs.isEmpty() ? "au" : Utils.joinIfNotNull(",", mTVCs)));
            url = Utils.appendUrlParams(url, "access_token=" + AuthenticationFacade.getAccessToken());
            // setSize(0) still adds size=0. Leaving the size at -1 omits the parameter.
            if (mSize > INVALID_PARAM) {
                url = Utils.appendUrlParams(url, "size=" + mSize);
            }
            return Utils.appendUrlParams(url, getUrlParams());
        }
    }

    /**
     * Targets the blended search URL. It adds only top-limit, and only when that value has been
     * set to 0 or more.
     */
    static class BlendedSearchBuilder extends Builder {
        private int mTopLimit = INVALID_PARAM;

        BlendedSearchBuilder(ServiceUrls serviceUrls, String query) {
            super(serviceUrls, query);
        }

        BlendedSearchBuilder setTopLimit(int topLimit) {
            mTopLimit = topLimit;
            return this;
        }

        @Override
        String getBaseUrl() {
            return mServiceUrls.getSearchBlendedUrl();
        }

        @Override
        Map<String, Object> getUrlParams() {
            Map<String, Object> params = Maps.newHashMap();

            if (mTopLimit > INVALID_PARAM) {
                params.put("top-limit", mTopLimit);
            }

            return params;
        }
    }

    /**
     * Targets the typed search URL. It adds type and tag as comma-joined lists when they are
     * non-empty, and start when it has been set.
     */
    static class TypeSearchBuilder extends Builder {
        private Set<SearchEntity.Type> mTypes = Sets.newHashSet();
        private Set<String> mTags = Sets.newHashSet();
        private int mStart = INVALID_PARAM;

        TypeSearchBuilder(ServiceUrls serviceUrls, String query) {
            super(serviceUrls, query);
        }

        TypeSearchBuilder setStart(int start) {
            mStart = start;
            return this;
        }

        TypeSearchBuilder setTypes(Set<SearchEntity.Type> types) {
            mTypes.clear();
            mTypes.addAll(types);
            return this;
        }

        TypeSearchBuilder addType(SearchEntity.Type type) {
            mTypes.add(type);
            return this;
        }

        TypeSearchBuilder setTags(Set<String> tags) {
            mTags.clear();
            mTags.addAll(tags);
            return this;
        }

        TypeSearchBuilder addTag(String tag) {
            mTags.add(tag);
            return this;
        }

        @Override
        String getBaseUrl() {
            return mServiceUrls.getSearchUrl();
        }

        @Override
        Map<String, Object> getUrlParams() {
            Map<String, Object> params = Maps.newHashMap();

            if (!mTypes.isEmpty()) {
                params.put("type", Utils.joinIfNotNull(",", mTypes));
            }

            if (!mTags.isEmpty()) {
                params.put("tag", Utils.joinIfNotNull(",", mTags));
            }

            // As with size, start=0 is sent while the unset value -1 is skipped.
            if (mStart > INVALID_PARAM) {
                params.put("start", mStart);
            }

            return params;
        }
    }
}
