/*
 * Holds a named search with a hashtag and a query, read from one JSON object or restored through
 * the data package's Deserializer. The JSON constructor reads "name", "hashtag" and "query" as
 * strings, skips other members and leaves missing ones null. serialize and deserialize both use
 * the fixed order name, hashtag, query, so changing one means changing the other.
 */
package epg;

import com.google.gson.stream.JsonReader;

import data.Deserializer;
import data.Serializable;
import data.Serializer;

import java.io.IOException;

public class EpgTwitterSearch implements Serializable {
    private String name;
    private String hashtag;
    private String query;

    public EpgTwitterSearch(JsonReader reader) throws IOException {
        reader.beginObject();
        while(reader.hasNext()) {
            String name = reader.nextName();
            if("name".equals(name)) {
                this.name = reader.nextString();
            } else if("hashtag".equals(name)) {
                this.hashtag = reader.nextString();
            } else if("query".equals(name)) {
                this.query = reader.nextString();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
    }
    
    /**
     * No-argument constructor for deserialize to fill.
     */
    public EpgTwitterSearch(){}

    public String getName() {
        return name;
    }

    public String getHashtag() {
        return hashtag;
    }

    public String getQuery() {
        return query;
    }
    
    @Override
    public void deserialize(Deserializer input) throws IOException {
        name = input.readString();
        hashtag = input.readString();
        query = input.readString();
    }

    @Override
    public void serialize(Serializer output) throws IOException {
        output.writeString(name);
        output.writeString(hashtag);
        output.writeString(query);
    }

    @Override
    public String toString() {
        // Debug text, in which null fields print as "null".
        return "name="+name+" hashtag="+hashtag+" query="+query;
    }
}
