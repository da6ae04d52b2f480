/*
 * Holds a named list id that is read from a JSON object and saved through the data package's
 * Serializer. The JsonReader constructor consumes exactly one object: it takes "name" and
 * "list_id" as strings, skips other members and leaves missing ones null. deserialize must read
 * the fields in the order serialize writes them.
 */
package epg;

import com.google.gson.stream.JsonReader;

import data.Deserializer;
import data.Serializable;
import data.Serializer;

import java.io.IOException;

public class EpgTwitterList implements Serializable {
    private String name;
    private String listId;

    public EpgTwitterList(JsonReader reader) throws IOException {
        reader.beginObject();
        while(reader.hasNext()) {
            // The local variable shadows the field, so the field is set through this.name.
            String name = reader.nextName();
            if("name".equals(name)) {
                this.name = reader.nextString();
            } else if("list_id".equals(name)) {
                this.listId = reader.nextString();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
    }

    /**
     * Empty instance for deserialize to fill.
     */
    public EpgTwitterList(){}

    public String getName() {
        return name;
    }

    public String getListId() {
        return listId;
    }

    @Override
    public void deserialize(Deserializer input) throws IOException {
        name = input.readString();
        listId = input.readString();
    }

    @Override
    public void serialize(Serializer output) throws IOException {
        output.writeString(name);
        output.writeString(listId);
    }
}
