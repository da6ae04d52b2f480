/*
 * Writes two entries into a DiskBasedCache over a fresh temporary directory and checks the headers
 * getEntries exposes. It then opens a second cache on the same directory, which shows the entries
 * were read back from disk rather than kept in memory. Finally it checks that remove and clear are
 * reflected in getEntries.
 */
package com.android.volley.toolbox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import com.android.volley.Cache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The disk cache's entries as the cache settings screens list them, kept across a restart. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DiskBasedCacheTest {

    /**
     * serverDate is fixed and softTtl is half the ttl, so the header values can be checked
     * exactly; a ttl of 5000 gives a softTtl of 2500.
     */
    private static Cache.Entry entry(String etag, long ttl, byte[] data) {
        Cache.Entry entry = new Cache.Entry();
        entry.data = data;
        entry.etag = etag;
        entry.serverDate = 1000;
        entry.ttl = ttl;
        entry.softTtl = ttl / 2;
        entry.responseHeaders = Collections.singletonMap("Cache-Control", "max-age=60");
        return entry;
    }

    @Test
    public void listsEntriesInUseOrderAndKeepsThemOnDisk() throws Exception {
        File dir = Files.createTempDirectory("volley").toFile();
        DiskBasedCache cache = new DiskBasedCache(dir);
        cache.initialize();
        cache.put("http://a/1", entry("e1", 5000, new byte[] {1, 2, 3}));
        cache.put("http://a/2", entry("e2", 6000, new byte[] {4}));
        cache.get("http://a/1"); // now the most recently used

        Map<String, DiskBasedCache.CacheHeader> entries = cache.getEntries();
        assertEquals("[http://a/2, http://a/1]", entries.keySet().toString());
        DiskBasedCache.CacheHeader first = entries.get("http://a/1");
        assertEquals("e1", first.etag);
        assertEquals(5000, first.ttl);
        assertEquals(2500, first.softTtl);
        assertEquals(1000, first.serverDate);
        assertEquals("max-age=60", first.responseHeaders.get("Cache-Control"));
        // size is the data length, three bytes here.
        assertEquals(3, first.size);

        DiskBasedCache reopened = new DiskBasedCache(dir);
        reopened.initialize();
        // This cache only gets both entries when its initialize reads the directory the first
        // cache wrote.
        assertEquals(2, reopened.getEntries().size());
        assertArrayEquals(new byte[] {4}, reopened.get("http://a/2").data);

        reopened.remove("http://a/2");
        assertNull(reopened.getEntries().get("http://a/2"));
        reopened.clear();
        assertTrue(reopened.getEntries().isEmpty());
    }
}
