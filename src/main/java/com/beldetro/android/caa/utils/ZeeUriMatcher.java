package com.beldetro.android.caa.utils;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Matches URIs against registered patterns, like android.content.UriMatcher, but with the scheme
 * and the authority given as regular expressions (matched whole, ignoring case). A path pattern
 * such as "tv/episode/*" has one entry per path segment: "*" matches any one segment, anything
 * else only that exact text; the URI must have as many segments as the pattern. When several
 * patterns match, the one with more exact segments wins, then the one registered first.
 */
public class ZeeUriMatcher {

    public static final int NO_MATCH = -1;

    private static class Entry {
        final Pattern scheme;
        final Pattern authority;
        final String[] segments;
        final int code;
        final int exactSegments;

        Entry(String schemeRegex, String authorityRegex, String path, int code) {
            this.scheme = Pattern.compile(schemeRegex, Pattern.CASE_INSENSITIVE);
            this.authority = Pattern.compile(authorityRegex, Pattern.CASE_INSENSITIVE);
            this.segments = path.isEmpty() ? new String[0] : path.split("/");
            this.code = code;
            int exact = 0;
            for (String segment : segments) {
                if (!"*".equals(segment)) {
                    exact++;
                }
            }
            this.exactSegments = exact;
        }

        boolean matches(String uriScheme, String uriAuthority, List<String> uriSegments) {
            if (uriSegments.size() != segments.length
                    || !scheme.matcher(uriScheme).matches() || !authority.matcher(uriAuthority).matches()) {
                return false;
            }
            for (int i = 0; i < segments.length; i++) {
                if (!"*".equals(segments[i]) && !segments[i].equals(uriSegments.get(i))) {
                    return false;
                }
            }
            return true;
        }
    }

    /** The code of the pattern that matched (NO_MATCH for none) and all the URI's path segments. */
    public static class ZeeLinkMatcherResult {
        private final int mCode;
        private final List<String> mSegments;

        ZeeLinkMatcherResult(int code, List<String> segments) {
            mCode = code;
            mSegments = segments;
        }

        public int getCode() {
            return mCode;
        }

        public List<String> getSegments() {
            return mSegments;
        }
    }

    private final List<Entry> mEntries = new ArrayList<Entry>();

    /** Registers a pattern; path is given without a leading "/", e.g. "tv/rooms/*". */
    public void addURI(String schemeRegex, String authorityRegex, String path, int code) {
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        mEntries.add(new Entry(schemeRegex, authorityRegex, path, code));
    }

    /** Never null: a URI that matches nothing (or null) gives code NO_MATCH. */
    public ZeeLinkMatcherResult match(Uri uri) {
        if (uri == null || uri.getScheme() == null || uri.getAuthority() == null) {
            return new ZeeLinkMatcherResult(NO_MATCH, Collections.<String>emptyList());
        }
        List<String> segments = uri.getPathSegments();
        Entry best = null;
        for (Entry entry : mEntries) {
            if ((best == null || entry.exactSegments > best.exactSegments)
                    && entry.matches(uri.getScheme(), uri.getAuthority(), segments)) {
                best = entry;
            }
        }
        return new ZeeLinkMatcherResult(best == null ? NO_MATCH : best.code, segments);
    }
}
