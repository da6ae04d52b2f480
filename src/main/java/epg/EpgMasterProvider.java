/*
 * Parses a provider from a comma-separated id,name,display_order string, writes it back in that
 * form, and sorts providers by name.
 */
package epg;

public class EpgMasterProvider implements Comparable<EpgMasterProvider> {
    private long id;
    private String name;
    private int display_order;

    public EpgMasterProvider(String input) {
        // The limit of -1 keeps empty trailing fields. For example, 7,News,3 gives id 7, name News
        // and order 3, and serializeToString writes back the same string.
        String[] fields = input.split(",", -1);
        id = Long.parseLong(fields[0]);
        name = fields[1];
        display_order = Integer.parseInt(fields[2]);
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getDisplayOrder() {
        return display_order;
    }

    public int compareTo(EpgMasterProvider other) {
        return name.compareTo(other.getName());
    }

    public String serializeToString() {
        return id + "," + name + "," + display_order;
    }
}
