// Stand-in for CyberLink UPnP (org.cybergarage, not served): only the members the app uses.
// Searches with SSDP M-SEARCH (sent straight to the bind address when that is loopback, where
// multicast can't be had, else to the SSDP multicast group), reads each answering device's
// description, subscribes to services with GENA SUBSCRIBE and serves the NOTIFY callbacks on its
// own small HTTP port.
package org.cybergarage.upnp;

import org.cybergarage.upnp.device.DeviceChangeListener;
import org.cybergarage.upnp.event.EventListener;
import org.cybergarage.xml.Node;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ControlPoint {

    public static final String SSDP_ADDRESS = "239.255.255.250";
    public static final int SSDP_PORT = 1900;

    private final int ssdpPort;
    private final int httpPort;
    private final InetAddress bind;
    private final List<DeviceChangeListener> deviceListeners = new CopyOnWriteArrayList<DeviceChangeListener>();
    private final List<EventListener> eventListeners = new CopyOnWriteArrayList<EventListener>();
    private final Map<String, Device> devices = new HashMap<String, Device>();
    private DatagramSocket ssdpSocket;
    private ServerSocket eventSocket;

    public ControlPoint(int ssdpPort, int httpPort, InetAddress[] binds) {
        this.ssdpPort = ssdpPort;
        this.httpPort = httpPort;
        this.bind = binds != null && binds.length > 0 && binds[0] != null ? binds[0] : InetAddress.getLoopbackAddress();
    }

    public void addDeviceChangeListener(DeviceChangeListener listener) {
        deviceListeners.add(listener);
    }

    public void addEventListener(EventListener listener) {
        if (!eventListeners.contains(listener)) {
            eventListeners.add(listener);
        }
    }

    public void removeEventListener(EventListener listener) {
        eventListeners.remove(listener);
    }

    /**
     * Only answers to this control point's own searches are heard. No socket listens for SSDP
     * NOTIFY announcements, so alive and byebye messages are missed and deviceRemoved is never
     * called. CyberLink's control point also adds devices from alive announcements and drops those
     * that send byebye.
     */
    public synchronized boolean start(String target, int mx) {
        stop();
        try {
            ssdpSocket = new DatagramSocket(new InetSocketAddress(bind, ssdpPort));
            eventSocket = new ServerSocket();
            eventSocket.setReuseAddress(true);
            eventSocket.bind(new InetSocketAddress(bind, httpPort));
        } catch (IOException e) {
            stop();
            return false;
        }
        final DatagramSocket ssdp = ssdpSocket;
        final ServerSocket events = eventSocket;
        daemon("SSDP", new Runnable() {
            @Override
            public void run() {
                receiveSearchResponses(ssdp);
            }
        });
        daemon("GENA", new Runnable() {
            @Override
            public void run() {
                serveNotifications(events);
            }
        });
        return search(target, mx);
    }

    /**
     * Closing here sends no UNSUBSCRIBE for the services subscribed to, unlike CyberLink's stop,
     * which unsubscribes first. Known devices are forgotten, so a later start reports them to the
     * device listeners again.
     */
    public synchronized boolean stop() {
        if (ssdpSocket != null) {
            ssdpSocket.close();
            ssdpSocket = null;
        }
        if (eventSocket != null) {
            try {
                eventSocket.close();
            } catch (IOException e) {
                // closed either way
            }
            eventSocket = null;
        }
        synchronized (devices) {
            devices.clear();
        }
        return true;
    }

    public synchronized boolean search(String target, int mx) {
        if (ssdpSocket == null) {
            return false;
        }
        String request = "M-SEARCH * HTTP/1.1\r\nHOST: " + SSDP_ADDRESS + ":" + SSDP_PORT + "\r\nMAN: \"ssdp:discover\"\r\n"
                + "MX: " + mx + "\r\nST: " + target + "\r\n\r\n";
        byte[] bytes = request.getBytes(StandardCharsets.US_ASCII);
        try {
            InetAddress to = bind.isLoopbackAddress() ? bind : InetAddress.getByName(SSDP_ADDRESS);
            ssdpSocket.send(new DatagramPacket(bytes, bytes.length, to, SSDP_PORT));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Subscribes to the service's events for the given number of seconds; the SID is kept on the service. */
    public boolean subscribe(Service service, long timeout) {
        ServerSocket events = eventSocket;
        if (events == null) {
            return false;
        }
        Map<String, String> headers = new LinkedHashMap<String, String>();
        headers.put("CALLBACK", "<http://" + bind.getHostAddress() + ":" + events.getLocalPort() + "/evt>");
        headers.put("NT", "upnp:event");
        headers.put("TIMEOUT", "Second-" + timeout);
        Map<String, String> response = subscribeRequest(service, headers);
        if (response == null || response.get("SID") == null) {
            return false;
        }
        service.setSID(response.get("SID"));
        return true;
    }

    /** Renews the subscription with this SID. */
    public boolean subscribe(Service service, String sid, long timeout) {
        Map<String, String> headers = new LinkedHashMap<String, String>();
        headers.put("SID", sid);
        headers.put("TIMEOUT", "Second-" + timeout);
        return subscribeRequest(service, headers) != null;
    }

    /** Sends a SUBSCRIBE request; the response headers when the answer is 200, else null. */
    private Map<String, String> subscribeRequest(Service service, Map<String, String> headers) {
        try {
            URL url = new URL(service.absolute(service.getEventSubURL()));
            int port = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
            try (Socket socket = new Socket(url.getHost(), port)) {
                socket.setSoTimeout(5000);
                StringBuilder request = new StringBuilder("SUBSCRIBE ").append(url.getFile().isEmpty() ? "/" : url.getFile())
                        .append(" HTTP/1.1\r\nHOST: ").append(url.getHost()).append(':').append(port).append("\r\n");
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    request.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
                }
                request.append("Content-Length: 0\r\n\r\n");
                socket.getOutputStream().write(request.toString().getBytes(StandardCharsets.US_ASCII));
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
                String status = in.readLine();
                Map<String, String> response = readHeaders(in);
                return status != null && status.split(" ").length > 1 && status.split(" ")[1].equals("200") ? response : null;
            }
        } catch (IOException e) {
            return null;
        }
    }

    private void receiveSearchResponses(DatagramSocket socket) {
        byte[] buffer = new byte[8192];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
            } catch (IOException e) {
                return;
            }
            String message = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.US_ASCII);
            try {
                BufferedReader in = new BufferedReader(new java.io.StringReader(message));
                String status = in.readLine();
                if (status == null || !status.startsWith("HTTP/1.1 200")) {
                    continue;
                }
                String location = readHeaders(in).get("LOCATION");
                if (location != null) {
                    addDevice(location);
                }
            } catch (IOException e) {
                // a malformed answer is skipped
            }
        }
    }

    private void addDevice(String location) {
        Device device;
        try {
            org.cybergarage.xml.Parser parser = UPnP.getXMLParser();
            parser.setConnectTimeout(5000);
            parser.setReadTimeout(5000);
            Node root = parser.parse(new URL(location));
            Node deviceNode = root.getNode("device");
            if (deviceNode == null) {
                return;
            }
            device = new Device(root, deviceNode);
            device.setLocation(location);
        } catch (Exception e) {
            return;
        }
        synchronized (devices) {
            if (devices.containsKey(device.getUDN())) {
                return;
            }
            devices.put(device.getUDN(), device);
        }
        for (DeviceChangeListener listener : deviceListeners) {
            listener.deviceAdded(device);
        }
    }

    private void serveNotifications(ServerSocket server) {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                socket.setSoTimeout(5000);
                InputStream in = socket.getInputStream();
                String requestLine = readLine(in);
                Map<String, String> headers = new HashMap<String, String>();
                for (String line; (line = readLine(in)) != null && !line.isEmpty(); ) {
                    int colon = line.indexOf(':');
                    if (colon > 0) {
                        headers.put(line.substring(0, colon).trim().toUpperCase(Locale.US), line.substring(colon + 1).trim());
                    }
                }
                int length = headers.containsKey("CONTENT-LENGTH") ? Integer.parseInt(headers.get("CONTENT-LENGTH")) : 0;
                byte[] body = new byte[length];
                for (int read = 0, n; read < length && (n = in.read(body, read, length - read)) != -1; read += n) {
                }
                OutputStream out = socket.getOutputStream();
                boolean notify = requestLine != null && requestLine.startsWith("NOTIFY ");
                out.write(("HTTP/1.1 " + (notify ? "200 OK" : "405 Method Not Allowed") + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n")
                        .getBytes(StandardCharsets.US_ASCII));
                out.flush();
                if (notify) {
                    deliver(headers.get("SID"), headers.containsKey("SEQ") ? Long.parseLong(headers.get("SEQ")) : 0,
                            new String(body, StandardCharsets.UTF_8));
                }
            } catch (Exception e) {
                // the next notification is still served
            }
        }
    }

    private void deliver(String sid, long seq, String body) throws Exception {
        Node propertySet = UPnP.getXMLParser().parse(body);
        for (int i = 0; i < propertySet.getNNodes(); i++) {
            Node property = propertySet.getNode(i);
            for (int j = 0; j < property.getNNodes(); j++) {
                Node variable = property.getNode(j);
                for (EventListener listener : eventListeners) {
                    listener.eventNotifyReceived(sid, seq, variable.getName(), variable.getValue());
                }
            }
        }
    }

    private static Map<String, String> readHeaders(BufferedReader in) throws IOException {
        Map<String, String> headers = new HashMap<String, String>();
        for (String line; (line = in.readLine()) != null && !line.isEmpty(); ) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toUpperCase(Locale.US), line.substring(colon + 1).trim());
            }
        }
        return headers;
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c; (c = in.read()) != -1; ) {
            if (c == '\n') {
                return line.toString();
            }
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.length() > 0 ? line.toString() : null;
    }

    private static void daemon(String name, Runnable runnable) {
        Thread thread = new Thread(runnable, "ControlPoint-" + name);
        thread.setDaemon(true);
        thread.start();
    }
}
