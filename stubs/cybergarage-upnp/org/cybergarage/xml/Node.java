// Stand-in for CyberLink UPnP (org.cybergarage, not served): only the members the app and the rest
// of this stand-in use. An XML element: name, text value and child elements.
package org.cybergarage.xml;

import java.util.ArrayList;
import java.util.List;

public class Node {

    private final String name;
    private String value = "";
    private final List<Node> children = new ArrayList<Node>();

    public Node(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value == null ? "" : value;
    }

    public void addNode(Node child) {
        children.add(child);
    }

    public int getNNodes() {
        return children.size();
    }

    public Node getNode(int index) {
        return children.get(index);
    }

    /**
     * The first child element with this name; a namespace prefix on the child's name is ignored.
     * Null when there is none.
     */
    public Node getNode(String name) {
        for (Node child : children) {
            if (child.name.equals(name) || child.name.endsWith(":" + name)) {
                return child;
            }
        }
        return null;
    }

    /** The text of the named child element, or "" when there is none. */
    public String getNodeValue(String name) {
        Node child = getNode(name);
        return child != null ? child.getValue() : "";
    }
}
