package epg;

import misc.SimpleSixBitTextCodec;

/**
 * The six-bit codecs the EPG stubs pack their strings with, one table for programme titles and
 * one for image URL templates. A table lists the characters that get a six-bit code (code 1 is
 * the first character; code 0 is the codec's escape, for characters written as UTF-8), so each
 * holds at most 63 characters, all below 128. The strings are packed and unpacked by this app
 * only, with the same tables.
 */
final class Codecs {

    /** Titles: space, letters and digits; punctuation and accented letters are escaped. */
    static final SimpleSixBitTextCodec codec_title = create(
            " etaoinshrdlcumwfgypbvkjxqz"
                    + "TSAMBCHDLPWGRNEFIOJKVYUQZX"
                    + "0123456789");

    /** Image URL templates: lower-case letters, digits and the usual URL punctuation. */
    static final SimpleSixBitTextCodec codec_url = create(
            "/.-_:?=&%+~,;@"
                    + "abcdefghijklmnopqrstuvwxyz"
                    + "0123456789"
                    + "JPGNE{}");

    private Codecs() {
    }

    static SimpleSixBitTextCodec create(String characters) {
        if (characters.length() > 63) {
            throw new IllegalArgumentException("A six-bit table holds at most 63 characters");
        }
        char[] table = new char[characters.length() + 1];
        int[] inverse = new int[128];
        for (int code = 1; code < table.length; code++) {
            char c = characters.charAt(code - 1);
            if (c >= 128 || inverse[c] != 0) {
                throw new IllegalArgumentException("Bad or repeated table character: " + c);
            }
            table[code] = c;
            inverse[c] = code;
        }
        return new SimpleSixBitTextCodec(table, inverse);
    }
}
