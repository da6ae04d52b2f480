package misc;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.utils.Logger;

import java.io.ByteArrayOutputStream;

/**
 * Packs strings into six-bit codes using a lookup table; characters not in the table are
 * escaped and written as UTF-8.
 */

public class SimpleSixBitTextCodec  {
	 private static final String TAG = SimpleSixBitTextCodec.class.getSimpleName();
	BitOutputStream bitstream;	/* for compression */
	BitInputStream inputBitstream;  /* for decompression */
	int bytesCompressed;
	int charsCompressed;

    /**
     * Shared scratch buffer, grown to fit the longest string compressed so far.
     */
    static char[] charBuff = new char[256];

	char[] lookup;		/* six-bit code to character */
	int[] invlookup;	/* character to six-bit code */

	public SimpleSixBitTextCodec(char[] table, int[] invtable) {
		bitstream = new BitOutputStream();
		inputBitstream = new BitInputStream();
		lookup = table;
		invlookup = invtable;
	}

	/* Compresses the given String into a ByteArrayOutputStream so we can use a byte[] to pass
	 * it around.
	 * 
	 * Returns offset-to-the-beginning-of-this-string-in-outputstream, or -1 for a null string
	 */
	public int compress(ByteArrayOutputStream outputStream, String inputString) {

        if (inputString == null)
            return -1;

        int len = inputString.length();

		//quicker
        if (len > charBuff.length) charBuff = new char[len+1];
		inputString.getChars(0, len, charBuff, 0);

		int offs = outputStream.size();
		bitstream.out = outputStream;

		/*	Write the number of characters */
		if(writeLength(len))
			Logger.d(TAG, "Long string compressed: "+inputString);

		/* Write the rest of the string */
		/* chop into 6-bit numbers */
		for (int i = 0; i < inputString.length(); i++) {

			/* Characters found in the table are written as their six-bit code; all others
			 * are written as the escape code 0 followed by their UTF-8 encoding.
			 */
			int c = charBuff[i];

			int sixbitcode;
			// invlookup needs at least 128 entries; an entry of 0 means the character is not in
			// the table, so no character can have code 0, which is the escape.
			if (c >= 0 && c < 128 && (sixbitcode = invlookup[c]) != 0) {
				
				/* commonly used, so we can encode it as a six-bit */
				bitstream.write6(sixbitcode);
				
			} else {
				
				/* Not in the six-bit table (e.g. a non-Latin character):
				 *   write the escape code 0 followed by the UTF-8 encoding
				 *   of the character */
				bitstream.write6(0);
				// Each UTF-16 char becomes one to three bytes; e.g. U+00E9 gives 0xC3 0xA9.
				if( c <= 0x007F)
					bitstream.write8(c);
				else if( c <= 0x07FF) {
					bitstream.write8( (c>>6 & 0x1F) | 0xC0 );
					bitstream.write8( (c>>0 & 0x3F) | 0x80 );
				} else {
					bitstream.write8( (c>>12 & 0xF) | 0xE0 );
					bitstream.write8( (c>>6  & 0x3F) | 0x80);
					bitstream.write8( (c>>0 & 0x3F) | 0x80 );
				}
			}
		}
		
		// Pads the last byte with zero bits, so the next string's length byte starts on a byte
		// boundary at the offset compress returns.
		bitstream.flush();

		return offs;
	}

	/**
	 * Writes the length as a single byte, or as 0xFF followed by a 4-byte big-endian int when
	 * it exceeds 127. Returns true when the long form was used.
	 */
	protected boolean writeLength(int len) {
		
		boolean is4BytesLen = false;
		
		// Limiting the short form to 127 keeps it positive when decompress reads it as a signed
		// byte; 0xFF reads as -1 and marks the long form. E.g. 300 is written as FF 00 00 01 2C.
		if (len > 127) {
			is4BytesLen = true;
			writeIntInBytes(len);
		} else {
			/*	Write the number of characters as a byte */
			bitstream.out.write(len);
		}
		
		return is4BytesLen;
	}

	/**
	 * Writes the marker byte 0xFF followed by the value as 4 big-endian bytes.
	 */
	protected void writeIntInBytes(int val) {
		// These bytes go straight to the byte stream, past the bit buffer, so the buffer must be
		// empty, as flush() leaves it at the end of each compress.
		bitstream.out.write(0xFF);
		bitstream.out.write(val >> 24 & 0xFF);
		bitstream.out.write(val >> 16 & 0xFF);
		bitstream.out.write(val >> 8 & 0xFF);
		bitstream.out.write(val >> 0 & 0xFF);
	}

	/* Decompresses the compressed byte buffer and returns the string that was compressed into it */
	public String decompress(byte[] inputBuf, int offs) {

        if (inputBuf == null)
            return null;

		String result;
		byte rawLen;
		int index;
		int len;
		boolean debug = false;

		index = offs;
		rawLen = inputBuf[index];
		index++;

		if (rawLen == (byte)0xFF) {
			/*	4-byte big-endian length follows the marker */
			len = (inputBuf[index++]&0xFF) << 24;
			len |= (inputBuf[index++]&0xFF) << 16;
			len |= (inputBuf[index++]&0xFF) << 8;
			len |= (inputBuf[index++]&0xFF) << 0;
			debug = true;
		} else {
			len = rawLen;
		}

        //you can never be too careful. this wont happen unless the code above has bugs.
        if (len < 0) {
            // A negative length can only come from a long form whose top bit is set; debug builds
            // throw, others decode the string as empty.
            if (BeldetroApplication.get(AppPreferences.class).isDebugMode()) {
                throw new RuntimeException("Oops up at offset " + index + ", numchars = " + len);
            } else {
                return "";  //safe decoding.
            }
        }

		inputBitstream.bytes = inputBuf;
		inputBitstream.offset = index;
		// bitsFree 0 makes the first read load the byte at index, matching compress, which starts
		// every string on a byte boundary.
		inputBitstream.bitsFree = 0;
		inputBitstream.current = 0;

		// len counts characters, not bytes.
		char[] outChars = new char[len];

		for (int i = 0; i < len; i++) {
			int x = inputBitstream.read6();
			int c;

			if (x  != 0) {
                // lookup must match the compression table index for index; an out-of-range code
                // abandons the whole string.
                if (x >= lookup.length) {
                    //the decoding table is shorter than the one used for compression
                    Logger.w(TAG, "decoder OOB. index: " + x + ", length: " + lookup.length);
                    return "";
                }
				c = lookup[x];
				
			} else {
				
                // escaped character: decode its UTF-8 bytes
				c = inputBitstream.read8();
				if(c>127)
					if( (c&0xE0) == 0xC0) {
						int d = inputBitstream.read8();
						c = (c & 0x1F)<<6 | (d & 0x3F) << 0;
					} else if((c&0xF0) == 0xE0) {
						int d = inputBitstream.read8();
						int e = inputBitstream.read8();
						c = (c & 0x0F)<<12 | (d & 0x3F) << 6 | (e & 0x3F) <<0;
					}
			}
			outChars[i] = (char)c;
		}

		result = new String(outChars);

		if(debug)
			Logger.d(TAG, "Long string decompressed: "+result);
		return result;
	}

	private static class BitInputStream {

		byte[] bytes;
		int offset;
		int bitsFree = 0;
		int current;

		int read6() {
			int rv;

			if (bitsFree == 0) {
				
				current = bytes[offset++]&0xFF;
				bitsFree = 8;
			}
			
			// A code can straddle two bytes; e.g. with 2 bits left, they become the high 2 bits,
			// the top 4 bits of the next byte fill the low 4, and 4 bits stay free.
			if (bitsFree >= 6) {
			
				bitsFree -= 6;
				rv = (current >> bitsFree) & 0x3F;
				
			} else {
				
				rv = current & ((1 << bitsFree)-1);
				int borrowedShift = (6 - bitsFree);
				rv <<= borrowedShift;
				
				current = bytes[offset++]&0xFF;
				bitsFree = 8;
				rv |= (current >> (8 - borrowedShift));
				bitsFree -= borrowedShift;
			}
			
			return rv;
		}

		int read8() {
			int rv;

			if (bitsFree == 0) {
				current = bytes[offset++]&0xFF;
				bitsFree = 8;
			}
			// With fewer than 8 bits left, the byte is assembled from the rest of this byte and
			// the top of the next, leaving the same number of bits free.
			if (bitsFree >= 8) {
				bitsFree -= 8;
				rv = (current >> bitsFree) & 0xFF;
			} else {
				rv = current & ((1 << bitsFree)-1);
				int leftshift = (8 - bitsFree);
				rv <<= leftshift;
				current = bytes[offset++]&0xFF;
				bitsFree = 8;
				rv |= (current >> (8 - leftshift));
				bitsFree -= leftshift;
			}
			return rv;
		}
	}

	private static class BitOutputStream {

		ByteArrayOutputStream out;	/* the output stream */
		int bitsFree = 8;
		int current;

		/* Code 0 is reserved as the escape for characters written as UTF-8 */

		void write6(int sixbits) {
			if (bitsFree == 0) {
				out.write(current);
				current = 0;
				bitsFree = 8;
			}
			if (bitsFree >= 6) {
				bitsFree -= 6;
				current |= sixbits << bitsFree;
			} else {
				// With fewer than 6 bits free the code is split; e.g. with 4 free its high 4 bits
				// finish the current byte, its low 2 bits start the next, and 6 bits are free
				// afterwards.
				current |= sixbits >> (6 - bitsFree);
				out.write(current);
				current = (short)((sixbits << (bitsFree + 2)) & 0xFF);
				bitsFree = 8 - (6 - bitsFree);
			}
		}

		void write8(int bits) {
			if (bitsFree == 0) {
				out.write(current);
				current = 0;
				bitsFree = 8;
			}
			if (bitsFree >= 8) {
				bitsFree -= 8;
				current |= bits << bitsFree;
			} else {
				// The byte is split the same way; the number of free bits is unchanged afterwards.
				current |= bits >> (8 - bitsFree);
				out.write(current);
				current = (short)((bits << (bitsFree + 0)) & 0xFF);                
				bitsFree = 8 - (8 - bitsFree);
			}
		}

		void flush() {
			if (bitsFree < 8) {
				out.write(current);
				current = 0;		
				bitsFree = 8;
			}
		}
	}

}
