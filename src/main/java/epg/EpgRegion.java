/*
 * Holds a region id and name and converts them to and from "id,name" text.
 */
package epg;

public class EpgRegion {
    private long id;
    private String name;
    

    public EpgRegion(long id, String name) {
        this.id = id;
        this.name = name;
    }
    
    public EpgRegion(String serializedString) {
        // A limit of 2 splits at the first comma only, so "5,North, East" gives id 5 and name
        // "North, East"; input without a comma fails when reading tokens[1].
        String[] tokens = serializedString.split(",", 2);
        id = Long.parseLong(tokens[0]);
        name = tokens[1];
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
    
    public String serializeToString() {
        return id+","+name;
    }
}
