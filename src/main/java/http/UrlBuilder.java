/*
 * Builds a URL string by appending query parameters to a base URL, holding any "#" fragment aside
 * and re-attaching it at the end in toString(). A flag records whether a "?" is already present,
 * so the first appended parameter gets "?" and later ones "&". Names and values are appended
 * exactly as given, without encoding.
 */
package http;

import java.util.Map;

public class UrlBuilder {

    private final String mAnchorText;
    private final StringBuilder mStringBuilder;
    private boolean mQueryStringStarted;

    public UrlBuilder(final String baseUrl) {
        // Everything from the first "#" onward is held back so parameters land before the
        // fragment; e.g. "a?x=1#top" keeps "#top".
        int indexOfAnchor = baseUrl.indexOf("#");
        String urlPortion;
        if (indexOfAnchor != -1) {
            mAnchorText = baseUrl.substring(indexOfAnchor);
            urlPortion = baseUrl.substring(0, indexOfAnchor);
        } else {
            mAnchorText = null;
            urlPortion = baseUrl;
        }

        mStringBuilder = new StringBuilder(urlPortion);
        // A base that already contains "?" makes the first appended parameter start with "&".
        mQueryStringStarted = checkIfQueryStringStarted();
    }

    public UrlBuilder appendParameters(final String query) {
        if (query == null || query.length() == 0) {
            return this;
        }
        appendQueryStringDelimiter();
        mStringBuilder.append(query);
        return this;
    }

    public UrlBuilder appendParameters(final Map<String, Object> params) {
        if (params == null || params.size() == 0) {
            return this;
        }
        for (Map.Entry<String, Object> param : params.entrySet()) {
            // The map's iteration order decides the order of the parameters in the URL.
            appendParameter(param.getKey(), param.getValue().toString());
        }
        return this;
    }

    public UrlBuilder appendParameter(final String paramName, final String paramVal) {
        // A null value skips the parameter entirely, including its delimiter.
        if (paramVal != null) {
            appendQueryStringDelimiter();
            mStringBuilder.append(paramName).append('=').append(paramVal);
        }
        return this;
    }

    @Override
    public String toString() {
        return mAnchorText == null ? mStringBuilder.toString() : mStringBuilder.toString() + mAnchorText;
    }

    private void appendQueryStringDelimiter() {
        if (mQueryStringStarted) {
            mStringBuilder.append('&');
        } else {
            mStringBuilder.append('?');
            mQueryStringStarted = true;
        }
    }

    private boolean checkIfQueryStringStarted() {
        return mStringBuilder.indexOf("?") > -1;
    }
}
