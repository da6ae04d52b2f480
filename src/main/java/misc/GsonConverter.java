/*
 * Tape calls toStream to store each element added and from to read it back, so both directions
 * share one Gson and UTF-8. The Gson's settings must stay the same between writing and reading for
 * queued entries to read back as the same class.
 */
package misc;

import com.google.gson.Gson;
import com.squareup.tape.FileObjectQueue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;

/**
 * Stores the objects of a tape queue as UTF-8 JSON.
 */
public class GsonConverter<T> implements FileObjectQueue.Converter<T> {

    /**
     * A fixed charset keeps the stored bytes independent of the device's default charset.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final Gson mGson;
    private final Class<T> mType;

    public GsonConverter(Gson gson, Class<T> type) {
        mGson = gson;
        mType = type;
    }

    @Override
    public T from(byte[] bytes) throws IOException {
        Reader reader = new InputStreamReader(new ByteArrayInputStream(bytes), UTF8);
        try {
            return mGson.fromJson(reader, mType);
        } finally {
            // Closing only releases the in-memory stream; the byte array is not touched.
            reader.close();
        }
    }

    @Override
    public void toStream(T object, OutputStream bytes) throws IOException {
        Writer writer = new OutputStreamWriter(bytes, UTF8);
        mGson.toJson(object, writer);
        // flush only: tape owns the stream
        writer.flush();
    }
}
