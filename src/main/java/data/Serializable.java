/*
 * Values that write themselves to a Serializer and read themselves back from a Deserializer.
 */
package data;

import java.io.IOException;

public interface Serializable {
	void serialize(Serializer s) throws IOException; 
	void deserialize(Deserializer s) throws IOException;
}
