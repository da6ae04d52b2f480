/*
 * Builds EpgChunkStubs from a hand-written JSON day of programmes. stubs() deserializes the JSON
 * into an EpgChunk's data, sets that data as current and creates the stubs with the day's start.
 * Titles, images, genres and flags are read back, then the stubs go through Serializer and
 * Deserializer and are checked again. Further tests cover the time search, where a stub holds its
 * start but not its end, and matching by brand id and by a word-start title pattern.
 */
package epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.beldetro.android.caa.BeldetroApplication;
import com.google.gson.stream.JsonReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import data.Deserializer;
import data.Serializer;

import misc.Utils;

/** How a day chunk is decoded into stubs, packed with the six-bit codecs, kept on disk and searched by time. */
@RunWith(RobolectricTestRunner.class)
public class EpgChunkStubsTest {

    /**
     * DAY_START is this day's start in epoch milliseconds as Epg derives it from the id; every
     * programme time below is an offset in minutes from it.
     */
    private static final String DAY = "20300102";
    private static final long DAY_START = Epg.getChunkDateIdValue(DAY);
    /**
     * Thirty copies of a twelve-character phrase, 360 characters in all.
     */
    private static final String LONG_TITLE = new String(new char[30]).replace("\0", "Night Shift ");

    /**
     * Builds one programme's JSON with start and end in epoch seconds: DAY_START/1000 plus minutes
     * times 60, so fromMinute 30 gives DAY_START/1000 + 1800. extra is appended as it is and must
     * begin with a comma.
     */
    private static String programme(int bce, int fromMinute, int toMinute, String extra) {
        return "{\"bce\":" + bce + ",\"start\":" + (DAY_START / 1000 + fromMinute * 60) + ",\"end\":"
                + (DAY_START / 1000 + toMinute * 60) + extra + "}";
    }

    private static EpgChunkStubs stubs(String json) throws Exception {
        EpgChunk chunk = new EpgChunk(BeldetroApplication.get(Epg.class), "s9", "f1", DAY);
        EpgChunk.Data data = (EpgChunk.Data) chunk.createDataInstance();
        data.deserialize(new JsonReader(new StringReader(json)));
        // The data is set on the chunk before EpgChunkStubs is built from it.
        chunk.setCurrentData(data);
        EpgChunkStubs stubs = new EpgChunkStubs(chunk);
        stubs.setDateValue(DAY_START);
        return stubs;
    }

    @Test
    public void titlesSurviveTheSixBitBufferAndTheDiskFormat() throws Exception {
        EpgChunkStubs stubs = stubs("[" + programme(11, 0, 30, ",\"title\":\"Café Kitchen\",\"etitle\":\"Crème Brûlée Day\","
                + "\"img\":\"shows/102.png\",\"g\":[8,3],\"is_new\":true")
                + "," + programme(12, 30, 90, ",\"title\":\"" + LONG_TITLE + "\",\"ryear\":1998")
                + "," + programme(13, 90, 120, ",\"offair\":true") + "]");

        EpgProgrammeStub cafe = stubs.getStub(0);
        // The programme with an etitle becomes EpgProgrammeStubWithExtraTitles; the second one,
        // without an etitle, is a plain stub.
        assertTrue(cafe instanceof EpgProgrammeStubWithExtraTitles);
        assertEquals("Café Kitchen", cafe.getBrandTitle(stubs));
        assertEquals("Crème Brûlée Day", cafe.getEpisodeTitle(stubs));
        // The stored img path comes back with a {width}x{height} segment before it.
        assertTrue(cafe.getImageTemplate(stubs).endsWith("{width}x{height}/shows/102.png"));
        // getGenre0 returns the first entry of g, here 8.
        assertEquals(8, cafe.getGenre0());
        assertTrue(cafe.isNew());

        EpgProgrammeStub movie = stubs.getStub(1);
        assertFalse(movie instanceof EpgProgrammeStubWithExtraTitles);
        assertEquals(LONG_TITLE, movie.getBrandTitle(stubs));
        // The ryear value is appended to the title in parentheses.
        assertEquals(LONG_TITLE + " (1998)", movie.getShortTitleWithYearOfMovie(stubs));
        assertNull(movie.getImageTemplate(stubs));
        assertTrue(stubs.getStub(2).isOffAir());
        // offair marks the stub as off air and not clickable.
        assertFalse(stubs.getStub(2).isProgrammeClickable());

        // The disk round trip must keep the subclass, the 360-character title and the start time,
        // DAY_START plus 30 minutes as 30 * 60000 ms.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        stubs.serialize(new Serializer(out));
        EpgChunkStubs read = new EpgChunkStubs();
        read.deserialize(new Deserializer(new ByteArrayInputStream(out.toByteArray())));
        assertTrue(read.getStub(0) instanceof EpgProgrammeStubWithExtraTitles);
        assertEquals("Crème Brûlée Day", read.getStub(0).getEpisodeTitle(read));
        assertEquals(LONG_TITLE, read.getStub(1).getBrandTitle(read));
        assertEquals(DAY_START + 30 * 60000L, read.getStub(1).getStartTime());
    }

    @Test
    public void aStubCoversItsStartButNotItsEnd() throws Exception {
        EpgChunkStubs stubs = stubs("[" + programme(21, 60, 120, ",\"title\":\"A\"") + ","
                + programme(22, 120, 180, ",\"title\":\"B\"") + "]");
        // A runs from minute 60 to 120 and B from 120 to 180: at minute 120, B is found and not A,
        // and at 180 neither is.
        assertSame(stubs.getStub(0), stubs.findStubForTime(DAY_START + 60 * 60000L));
        assertSame(stubs.getStub(1), stubs.findStubForTime(DAY_START + 120 * 60000L));
        assertNull(stubs.findStubForTime(DAY_START + 180 * 60000L));
        // Outside every stub, the nearest start or end wins.
        assertEquals(0, stubs.findStubIndexForTime(DAY_START));
        assertEquals(1, stubs.findStubIndexForTime(DAY_START + 200 * 60000L));
    }

    @Test
    public void brandMatchesSkipEndedProgrammesAndTitlesMatchFromAWordStart() throws Exception {
        EpgChunkStubs stubs = stubs("[" + programme(31, 0, 60, ",\"title\":\"Wombat & Friends\",\"brand_id\":108") + ","
                + programme(32, 60, 120, ",\"title\":\"Wombat & Friends\",\"brand_id\":108") + ","
                + programme(33, 120, 180, ",\"title\":\"Reef Explorers\",\"brand_id\":107") + "]");
        List<EpgProgrammeStub> matches = new java.util.ArrayList<EpgProgrammeStub>();
        // Brand 108 has two programmes. At minute 61 the first, which ended at 60, is skipped, so
        // the count is 1 and only the second is added.
        assertEquals(1, stubs.getMatchingStubs(null, null, java.util.Collections.singleton(108), matches,
                DAY_START + 61 * 60000L));
        assertSame(stubs.getStub(1), matches.get(0));
        matches.clear();
        // A typed title matches from the start of a word.
        assertEquals(2, stubs.getMatchingStubs(Utils.makeSearchPattern("friend"), "friend", null, matches, DAY_START));
        // iends sits inside a word, so nothing matches and the count is 0.
        assertEquals(0, stubs.getMatchingStubs(Utils.makeSearchPattern("iends"), "iends", null, matches, DAY_START));
    }
}
