/*
 * Base for decoders that receive either a character stream or an error for a request identified by
 * R. The string overload encodes the text with the given charset and decodes it through a reader
 * using that same charset.
 */
package data;

import com.beldetro.android.caa.utils.comms.JsonRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public abstract class Decoder<R> {
    public abstract void decodeData(InputStreamReader inputStream, R requestIdentifier);
    public abstract void error(JsonRequest.ErrorType type, Throwable exception, R requestIdentifier);

    /**
     * Decodes data from string by creating an input stream reader from the string data.
     */
    public void decodeData(String data, String charset, R requestIdentifier) throws UnsupportedEncodingException {
        // An unknown charset name throws UnsupportedEncodingException here, before decodeData is
        // reached.
        ByteArrayInputStream bais = new ByteArrayInputStream(data.getBytes(charset));
        InputStreamReader isr = new InputStreamReader(bais, charset);
        decodeData(isr, requestIdentifier);
    }
}
