// Stand-in for CyberLink UPnP (org.cybergarage, not served): only the members the app and the rest
// of this stand-in use. Reads an XML document from a URL or a string into a Node tree.
package org.cybergarage.xml;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Parser {

    private int connectTimeout;
    private int readTimeout;

    public void setConnectTimeout(int millis) {
        connectTimeout = millis;
    }

    public void setReadTimeout(int millis) {
        readTimeout = millis;
    }

    public Node parse(URL url) throws ParserException {
        try {
            URLConnection connection = url.openConnection();
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            if (connection instanceof HttpURLConnection && ((HttpURLConnection) connection).getResponseCode() != 200) {
                throw new java.io.IOException("HTTP " + ((HttpURLConnection) connection).getResponseCode() + " for " + url);
            }
            InputStream in = connection.getInputStream();
            try {
                return parse(in);
            } finally {
                in.close();
            }
        } catch (ParserException e) {
            throw e;
        } catch (Exception e) {
            throw new ParserException(e);
        }
    }

    public Node parse(String xml) throws ParserException {
        try {
            return parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new ParserException(e);
        }
    }

    public Node parse(InputStream in) throws ParserException {
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
            return convert(root);
        } catch (Exception e) {
            throw new ParserException(e);
        }
    }

    /**
     * Keeps only the tag name, child elements and the trimmed text; the element's attributes are
     * dropped in this stub, unlike CyberLink, whose Node keeps them.
     */
    private static Node convert(Element element) {
        Node node = new Node(element.getTagName());
        StringBuilder text = new StringBuilder();
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            org.w3c.dom.Node child = children.item(i);
            if (child instanceof Element) {
                node.addNode(convert((Element) child));
            } else if (child.getNodeType() == org.w3c.dom.Node.TEXT_NODE || child.getNodeType() == org.w3c.dom.Node.CDATA_SECTION_NODE) {
                text.append(child.getNodeValue());
            }
        }
        node.setValue(text.toString().trim());
        return node;
    }
}
