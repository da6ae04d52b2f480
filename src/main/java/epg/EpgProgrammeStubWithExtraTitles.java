/*
 * Extends the compact programme entry with separate episode and short title offsets into the same
 * compressed string buffer. Both titles are compressed after the base fields, and both are
 * appended after the base binary layout in serialize and deserialize. Each title getter falls back
 * to the brand title when its offset is -1.
 */
package epg;

import data.Deserializer;
import data.Serializable;
import data.Serializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class EpgProgrammeStubWithExtraTitles extends EpgProgrammeStub implements Serializable {


    private int episode_title_offset;
    private int short_title_offset;

    public EpgProgrammeStubWithExtraTitles() {
        super();
    }


    @Override
    public String getEpisodeTitle(EpgChunkStubs chunk) {

        // Decodes with the shared title codec without taking its lock, unlike the base title
        // getter.
        return episode_title_offset == -1
                ? getBrandTitle(chunk)
                : Codecs.codec_title.decompress(chunk.getStringBuffer(), episode_title_offset);

    }
    
    @Override
    public String getShortTitle(EpgChunkStubs chunk) {

        return short_title_offset == -1
                ? getBrandTitle(chunk)
                : Codecs.codec_title.decompress(chunk.getStringBuffer(), short_title_offset);

    }
    
    
    @Override
    void fillFromProgramme(EpgProgramme rawProgramme, ByteArrayOutputStream bo) {

    	// The base class compresses its strings first, so these two offsets come after the brand
    	// title and image offsets in bo.
    	super.fillFromProgramme(rawProgramme, bo);
    	episode_title_offset = Codecs.codec_title.compress(bo, rawProgramme.getEpisodeTitle());
    	short_title_offset = Codecs.codec_title.compress(bo, rawProgramme.getShortTitle());

    }
    
	@Override
	public void serialize(Serializer out) throws IOException {
		super.serialize(out);
		// Written after the base layout, matching the order deserialize reads them in after
		// super.deserialize.
		out.writeInt(episode_title_offset);
		out.writeInt(short_title_offset);
	}

	@Override
	public void deserialize(Deserializer in) throws IOException {
		super.deserialize(in);
		episode_title_offset = in.readInt();
		short_title_offset = in.readInt();
	}

    @Override
    public boolean isOffAir() {
        return broadcastEventId == BROADCASTEVENTID_OFF_AIR;
    }

    @Override
    public String getBroadcastEventId() {
        return Integer.toString(broadcastEventId);
    }
}
