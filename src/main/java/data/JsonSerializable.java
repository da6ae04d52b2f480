package data;

import com.google.mygson.JsonParseException;
import com.google.mygson.stream.JsonReader;

import java.io.IOException;

/**
 * Data that can also be filled directly from the server's JSON stream.
 */
public interface JsonSerializable extends Serializable 
{
    abstract void deserialize(JsonReader stream) throws IOException, JsonParseException;
}
