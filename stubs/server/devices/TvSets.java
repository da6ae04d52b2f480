/*
 * Runs fake TV devices on loopback so tests can check what the remote-control app sent: two HTTP
 * servers, an SSDP responder thread, a TiVo socket server thread and an mDNS registration, all set
 * up by start(). Each device appends a line to the shared received list, which tests read with
 * received() and empty with clear(). Sky channel changes are also pushed to subscribers, using
 * state shared under the class lock.
 */
package devices;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

/**
 * Stand-in TV sets and set-top boxes on this machine's loopback, for the app's remote control: a
 * Sony BRAVIA and a Panasonic VIERA (UPnP, port 55000), a Sky+HD box (UPnP with events, port
 * 49153) and a TiVo box (announced over mDNS, commands on port 31339). They answer SSDP searches
 * sent to 127.0.0.1:1900 with their description locations, take the SOAP key presses, channel
 * changes and socket commands the app sends, and keep what they were told.
 */
public final class TvSets {

    public static final int UPNP_TV_PORT = 55000;
    public static final int SKY_PORT = 49153;
    public static final int TIVO_PORT = 31339;
    public static final int SSDP_PORT = 1900;
    public static final String SKY_SERIAL = "0123456789";
    public static final String TIVO_TSN = "746000190000001";

    private static final Pattern SOAP_ARG = Pattern.compile("<(IRCCCode|X_KeyEvent|CurrentURI)>([^<]*)</\\1>");

    private static final List<String> sReceived = new CopyOnWriteArrayList<String>();
    private static final Map<String, String> sSkySubscribers = new HashMap<String, String>();
    private static String sSkyUri = "";
    private static int sSkySeq;
    private static boolean sStarted;

    private TvSets() {
    }

    /** Starts every device once per JVM; later calls do nothing. */
    public static synchronized void start() throws IOException {
        if (sStarted) {
            return;
        }
        InetAddress lo = InetAddress.getLoopbackAddress();
        HttpServer tvs = HttpServer.create(new InetSocketAddress(lo, UPNP_TV_PORT), 0);
        tvs.createContext("/", TvSets::upnpTvs);
        tvs.setExecutor(Executors.newCachedThreadPool());
        tvs.start();
        HttpServer sky = HttpServer.create(new InetSocketAddress(lo, SKY_PORT), 0);
        sky.createContext("/", TvSets::sky);
        sky.setExecutor(Executors.newCachedThreadPool());
        sky.start();
        final DatagramSocket ssdp = new DatagramSocket(new InetSocketAddress(lo, SSDP_PORT));
        daemon(() -> answerSearches(ssdp));
        final ServerSocket tivo = new ServerSocket(TIVO_PORT, 8, lo);
        daemon(() -> serveTivo(tivo));
        JmDNS dns = JmDNS.create(lo, "tivo-standin");
        Map<String, String> properties = new HashMap<String, String>();
        properties.put("TSN", TIVO_TSN);
        properties.put("platform", "tcd/Series4");
        dns.registerService(ServiceInfo.create("_tivo-remote._tcp.local.", "Living Room TiVo", TIVO_PORT, 0, 0, properties));
        sStarted = true;
    }

    /** What the devices were told, oldest first, e.g. "sony AAAAAQAAAAEAAAABAw==" or "tivo SETCH 12". */
    public static List<String> received() {
        return Collections.unmodifiableList(new ArrayList<String>(sReceived));
    }

    public static void clear() {
        sReceived.clear();
    }

    private static void answerSearches(DatagramSocket socket) {
        byte[] buffer = new byte[4096];
        String[][] devices = {
                {"http://127.0.0.1:" + UPNP_TV_PORT + "/dmr/xyz.xml", "uuid:sony-bravia-0001"},
                {"http://127.0.0.1:" + UPNP_TV_PORT + "/nrc/ddd.xml", "uuid:panasonic-viera-0001"},
                {"http://127.0.0.1:" + SKY_PORT + "/player_avt.xml", "uuid:sky-" + SKY_SERIAL}};
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                String request = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.US_ASCII);
                if (!request.startsWith("M-SEARCH")) {
                    continue;
                }
                // Every M-SEARCH gets all three answers, whatever its ST or MX header asks for,
                // and each answer carries ST upnp:rootdevice. UPnP devices answer only searches
                // whose target matches them, and they echo that target back.
                for (String[] device : devices) {
                    byte[] answer = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nLOCATION: " + device[0]
                            + "\r\nSERVER: Linux/3.0 UPnP/1.0 TvSets/1.0\r\nST: upnp:rootdevice\r\nUSN: " + device[1]
                            + "::upnp:rootdevice\r\n\r\n").getBytes(StandardCharsets.US_ASCII);
                    socket.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                }
            } catch (IOException e) {
                return;
            }
        }
    }

    private static String description(String deviceType, String name, String udn, String serviceType, String serviceId,
                                      String scpd, String control, String events) {
        return "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\"><specVersion><major>1</major><minor>0</minor></specVersion>"
                + "<device><deviceType>" + deviceType + "</deviceType><friendlyName>" + name + "</friendlyName><UDN>" + udn + "</UDN>"
                + "<serviceList><service><serviceType>" + serviceType + "</serviceType><serviceId>" + serviceId + "</serviceId>"
                + "<SCPDURL>" + scpd + "</SCPDURL><controlURL>" + control + "</controlURL><eventSubURL>" + events + "</eventSubURL>"
                + "</service></serviceList></device></root>";
    }

    private static void upnpTvs(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if (method.equals("GET") && path.equals("/dmr/xyz.xml")) {
            send(exchange, 200, description("urn:schemas-upnp-org:device:MediaRenderer:1", "Living Room BRAVIA", "uuid:sony-bravia-0001",
                    "urn:schemas-sony-com:service:IRCC:1", "urn:schemas-sony-com:serviceId:IRCC", "/sony/IRCC.xml", "/sony/IRCC", "/sony/IRCC/evt"));
        } else if (method.equals("GET") && path.equals("/nrc/ddd.xml")) {
            send(exchange, 200, description("urn:panasonic-com:device:p00RemoteController:1", "Bedroom VIERA", "uuid:panasonic-viera-0001",
                    "urn:panasonic-com:service:p00NetworkControl:1", "urn:panasonic-com:serviceId:p00NetworkControl", "/nrc/sdd_0.xml",
                    "/nrc/control_0", "/nrc/event_0"));
        } else if (method.equals("POST") && path.equals("/sony/IRCC")) {
            soapKey(exchange, "sony", "X_SendIRCC");
        } else if (method.equals("POST") && path.equals("/nrc/control_0")) {
            soapKey(exchange, "panasonic", "X_SendKey");
        } else {
            send(exchange, 404, "");
        }
    }

    /** A key press: answered 200 when the SOAP action header and body name the action and carry a key. */
    private static void soapKey(HttpExchange exchange, String device, String action) throws IOException {
        String body = read(exchange);
        String soapAction = exchange.getRequestHeaders().getFirst("Soapaction");
        Matcher m = SOAP_ARG.matcher(body);
        if (soapAction == null || !soapAction.contains("#" + action) || !body.contains(action) || !m.find() || m.group(2).isEmpty()) {
            send(exchange, 500, fault());
            return;
        }
        sReceived.add(device + " " + m.group(2));
        send(exchange, 200, "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><u:"
                + action + "Response xmlns:u=\"urn:device\"/></s:Body></s:Envelope>");
    }

    private static String fault() {
        return "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><s:Fault>"
                + "<faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring></s:Fault></s:Body></s:Envelope>";
    }

    private static void sky(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if (method.equals("GET") && path.equals("/player_avt.xml")) {
            send(exchange, 200, description("urn:schemas-nds-com:device:SkyPlay:2", SKY_SERIAL, "uuid:sky-" + SKY_SERIAL,
                    "urn:schemas-nds-com:service:SkyPlay:2", "urn:nds-com:serviceId:SkyPlay", "/SkyPlay2.xml", "/SkyPlay2", "/SkyPlay2/evt"));
        } else if (method.equals("GET") && path.equals("/SkyPlay2.xml")) {
            send(exchange, 200, "<?xml version=\"1.0\"?><scpd xmlns=\"urn:schemas-upnp-org:service-1-0\"><actionList><action>"
                    + "<name>SetAVTransportURI</name><argumentList>"
                    + "<argument><name>InstanceID</name><direction>in</direction></argument>"
                    + "<argument><name>CurrentURI</name><direction>in</direction></argument>"
                    + "<argument><name>CurrentURIMetaData</name><direction>in</direction></argument>"
                    + "</argumentList></action></actionList></scpd>");
        } else if (method.equals("POST") && path.equals("/SkyPlay2")) {
            String body = read(exchange);
            Matcher m = SOAP_ARG.matcher(body);
            if (!body.contains("SetAVTransportURI") || !m.find() || !m.group(2).startsWith("xsi://")) {
                send(exchange, 500, fault());
                return;
            }
            synchronized (TvSets.class) {
                sSkyUri = m.group(2);
            }
            sReceived.add("sky " + m.group(2));
            send(exchange, 200, "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
                    + "<u:SetAVTransportURIResponse xmlns:u=\"urn:schemas-nds-com:service:SkyPlay:2\"/></s:Body></s:Envelope>");
            notifySubscribers();
        } else if (method.equals("SUBSCRIBE") && path.equals("/SkyPlay2/evt")) {
            String sid = exchange.getRequestHeaders().getFirst("SID");
            String callback = exchange.getRequestHeaders().getFirst("CALLBACK");
            synchronized (TvSets.class) {
                if (sid != null) {
                    if (!sSkySubscribers.containsKey(sid)) {
                        send(exchange, 412, "");
                        return;
                    }
                } else if (callback != null && callback.startsWith("<") && callback.endsWith(">")) {
                    sid = "uuid:" + UUID.randomUUID();
                    sSkySubscribers.put(sid, callback.substring(1, callback.length() - 1));
                    sReceived.add("sky subscribed");
                } else {
                    send(exchange, 412, "");
                    return;
                }
            }
            exchange.getResponseHeaders().set("SID", sid);
            exchange.getResponseHeaders().set("TIMEOUT", "Second-300");
            send(exchange, 200, "");
        } else {
            send(exchange, 404, "");
        }
    }

    /** Tells every subscriber the box's current channel, as a LastChange event. */
    private static void notifySubscribers() {
        Map<String, String> subscribers;
        String uri;
        int seq;
        synchronized (TvSets.class) {
            subscribers = new HashMap<String, String>(sSkySubscribers);
            uri = sSkyUri.toUpperCase(java.util.Locale.US).replace("XSI://", "xsi://");
            // One SEQ counter serves all subscribers and reaches 0 only at the first channel
            // change. In UPnP, each subscription counts on its own, starting at 0 with the initial
            // event.
            seq = sSkySeq++;
        }
        String lastChange = "&lt;Event xmlns=&quot;urn:schemas-upnp-org:metadata-1-0/AVT/&quot;&gt;&lt;InstanceID val=&quot;0&quot;&gt;"
                + "&lt;AVTransportURI val=&quot;" + uri + "&quot;/&gt;&lt;/InstanceID&gt;&lt;/Event&gt;";
        byte[] body = ("<?xml version=\"1.0\"?><e:propertyset xmlns:e=\"urn:schemas-upnp-org:event-1-0\"><e:property><LastChange>"
                + lastChange + "</LastChange></e:property></e:propertyset>").getBytes(StandardCharsets.UTF_8);
        for (Map.Entry<String, String> subscriber : subscribers.entrySet()) {
            try {
                URL url = new URL(subscriber.getValue());
                try (Socket socket = new Socket(url.getHost(), url.getPort())) {
                    OutputStream out = socket.getOutputStream();
                    out.write(("NOTIFY " + url.getPath() + " HTTP/1.1\r\nHOST: " + url.getHost() + ":" + url.getPort()
                            + "\r\nCONTENT-TYPE: text/xml; charset=\"utf-8\"\r\nNT: upnp:event\r\nNTS: upnp:propchange\r\nSID: "
                            + subscriber.getKey() + "\r\nSEQ: " + seq + "\r\nContent-Length: " + body.length + "\r\n\r\n")
                            .getBytes(StandardCharsets.US_ASCII));
                    out.write(body);
                    out.flush();
                    socket.getInputStream().read();
                }
            } catch (IOException e) {
                // a subscriber that has gone away is skipped
            }
        }
    }

    /** TiVo's remote protocol: one command a line; a channel change is answered with the new channel's status. */
    private static void serveTivo(ServerSocket server) {
        while (!server.isClosed()) {
            try {
                final Socket socket = server.accept();
                daemon(() -> {
                    try (Socket s = socket) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
                        OutputStream out = s.getOutputStream();
                        for (String line; (line = in.readLine()) != null; ) {
                            line = line.trim();
                            if (line.isEmpty()) {
                                continue;
                            }
                            sReceived.add("tivo " + line);
                            if (line.startsWith("SETCH ")) {
                                String channel = line.substring(6).trim();
                                String status = channel.matches("\\d+") ? String.format("CH_STATUS %04d LOCAL\r", Integer.parseInt(channel))
                                        : "CH_FAILED NO_LIVE\r";
                                out.write(status.getBytes(StandardCharsets.US_ASCII));
                                out.flush();
                            }
                        }
                    } catch (IOException e) {
                        // the app closed the connection
                    }
                });
            } catch (IOException e) {
                return;
            }
        }
    }

    private static String read(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=\"utf-8\"");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    private static void daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "TvSets");
        thread.setDaemon(true);
        thread.start();
    }
}
