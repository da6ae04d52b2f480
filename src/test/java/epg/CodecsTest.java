/*
 * Writes titles and URLs one after another into a single ByteArrayOutputStream with codec_title
 * and codec_url. It keeps the offset each compress returns, then decompresses each string from the
 * finished buffer at that offset. The strings include accented letters, non-Latin script, an empty
 * string and a long repeated title. A null string compresses to -1 and a null buffer decompresses
 * to null.
 */
package epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The guide's strings packed side by side in one buffer by the six-bit codecs, and read back by offset. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CodecsTest {

    @Test
    public void titlesAndUrlsComeBackAsTheyWentIn() {
        StringBuilder longTitle = new StringBuilder();
        // Thirty repeats give about 320 characters, past what one byte can count.
        for (int i = 0; i < 30; i++) {
            longTitle.append("Episode ").append(i).append(' ');
        }
        String[] titles = {"The Lighthouse Keepers", "Café Kitchen: Crème Brûlée!", "東京 Nights €", "", longTitle.toString()};
        String[] urls = {"shows/101.png", "people/p1-{aspect}.png?v=2&q=A%20B", "Logos/S101.JPG"};

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int[] titleOffsets = new int[titles.length];
        int[] urlOffsets = new int[urls.length];
        // Titles and URLs alternate for the first three entries, so each decode has to stop at its
        // own end and not run into the next entry.
        for (int i = 0; i < titles.length; i++) {
            titleOffsets[i] = Codecs.codec_title.compress(out, titles[i]);
            if (i < urls.length) {
                urlOffsets[i] = Codecs.codec_url.compress(out, urls[i]);
            }
        }
        assertEquals(-1, Codecs.codec_title.compress(out, null));

        byte[] buffer = out.toByteArray();
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], Codecs.codec_title.decompress(buffer, titleOffsets[i]));
        }
        for (int i = 0; i < urls.length; i++) {
            assertEquals(urls[i], Codecs.codec_url.decompress(buffer, urlOffsets[i]));
        }
        assertNull(Codecs.codec_title.decompress(null, 0));
        // letters and spaces take six bits: a length byte plus 22 * 6 bits = 18 bytes
        assertEquals(18, titleOffsets[0] == 0 ? urlOffsets[0] : -1);
    }
}
