package com.android.volley.toolbox;

import java.io.File;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Volley's disk cache (the served one, which the shaded module renames ServedDiskBasedCache), plus
 * what the app's copy of Volley offered: a public CacheHeader and getEntries(), which lists the
 * cached responses' headers for the cache settings screens.
 */
public class DiskBasedCache extends ServedDiskBasedCache {

    public DiskBasedCache(File rootDirectory, int maxCacheSizeInBytes) {
        super(rootDirectory, maxCacheSizeInBytes);
    }

    public DiskBasedCache(File rootDirectory) {
        super(rootDirectory);
    }

    /** The headers of one cached response. */
    public static class CacheHeader {
        /** Size of the cached data in bytes. */
        public long size;
        /** The cache key, the request's URL. */
        public String key;
        public String etag;
        public long serverDate;
        public long lastModified;
        /** When the entry expires (epoch milliseconds). */
        public long ttl;
        /** When the entry should be refreshed (epoch milliseconds). */
        public long softTtl;
        public Map<String, String> responseHeaders;

        CacheHeader(ServedDiskBasedCache.CacheHeader header) {
            size = header.size;
            key = header.key;
            etag = header.etag;
            serverDate = header.serverDate;
            lastModified = header.lastModified;
            ttl = header.ttl;
            softTtl = header.softTtl;
            responseHeaders = header.responseHeaders;
        }
    }

    /** A snapshot of the entries in the cache, least recently used first, by key. */
    @SuppressWarnings("unchecked")
    public synchronized Map<String, CacheHeader> getEntries() {
        Map<String, ServedDiskBasedCache.CacheHeader> entries;
        try {
            Field field = ServedDiskBasedCache.class.getDeclaredField("mEntries");
            field.setAccessible(true);
            entries = (Map<String, ServedDiskBasedCache.CacheHeader>) field.get(this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Volley's DiskBasedCache has no entries map", e);
        }
        Map<String, CacheHeader> result = new LinkedHashMap<String, CacheHeader>();
        for (Map.Entry<String, ServedDiskBasedCache.CacheHeader> entry : entries.entrySet()) {
            result.put(entry.getKey(), new CacheHeader(entry.getValue()));
        }
        return result;
    }
}
