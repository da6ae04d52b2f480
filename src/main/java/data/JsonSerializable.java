/*
 * Adds parsing from a Gson JsonReader to the binary serialize and deserialize pair.
 */
package data;

import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;

import java.io.IOException;

public interface JsonSerializable extends Serializable 
{
    abstract void deserialize(JsonReader stream) throws IOException, JsonParseException;
}
