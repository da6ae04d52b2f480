package android.net.http;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.DefaultedHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Stand-in for android.net.http.AndroidHttpClient, which SDK 35 no longer has: an HttpClient of
 * the served Apache httpclient with the given user agent. Like Android's, it leaves gzip bodies
 * as they come, and the settings made on getParams() (timeouts, redirects) apply to every request
 * that does not set its own.
 */
public final class AndroidHttpClient implements HttpClient {

    private final HttpParams mParams = new BasicHttpParams();
    private final CloseableHttpClient mClient;

    private AndroidHttpClient(String userAgent) {
        // Only the user agent goes into the client's params. Android's newInstance also sets
        // 60-second connection and socket timeouts and turns redirects off; here those stay at
        // Apache httpclient's defaults unless set through getParams().
        HttpProtocolParams.setUserAgent(mParams, userAgent);
        // The connections are set up here rather than by the builder's defaults: those load
        // httpclient's SSL classes, which clash with the older ones the Android jar carries.
        Registry<ConnectionSocketFactory> sockets = RegistryBuilder.<ConnectionSocketFactory>create()
                .register("http", PlainConnectionSocketFactory.getSocketFactory())
                .register("https", new TlsSocketFactory())
                .build();
        mClient = HttpClientBuilder.create()
                .setConnectionManager(new PoolingHttpClientConnectionManager(sockets))
                .setUserAgent(userAgent)
                .disableContentCompression()
                .build();
    }

    /** TLS over a plain connection, checked against the host name like HttpsURLConnection does. */
    private static final class TlsSocketFactory implements LayeredConnectionSocketFactory {
        @Override
        public Socket createSocket(HttpContext context) {
            return new Socket();
        }

        @Override
        public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
                                    InetSocketAddress localAddress, HttpContext context) throws IOException {
            Socket plain = socket != null ? socket : createSocket(context);
            if (localAddress != null) {
                plain.bind(localAddress);
            }
            plain.connect(remoteAddress, connectTimeout);
            return createLayeredSocket(plain, host.getHostName(), remoteAddress.getPort(), context);
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
            SSLSocket tls = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, target, port, true);
            tls.startHandshake();
            if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(target, tls.getSession())) {
                tls.close();
                throw new SSLPeerUnverifiedException("Certificate does not match " + target);
            }
            return tls;
        }
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    @Override
    public HttpParams getParams() {
        return mParams;
    }

    @Override
    public ClientConnectionManager getConnectionManager() {
        // This stub throws here, whereas Android's AndroidHttpClient returns the connection
        // manager of the client it wraps.
        throw new UnsupportedOperationException("The stand-in has no legacy connection manager");
    }

    public void close() {
        try {
            mClient.close();
        } catch (IOException e) {
            // nothing left to release
        }
    }

    /** The request's own settings first, then the client's. */
    private <R extends HttpRequest> R withClientParams(R request) {
        request.setParams(new DefaultedHttpParams(request.getParams(), mParams));
        return request;
    }

    @Override
    public HttpResponse execute(HttpUriRequest request) throws IOException, ClientProtocolException {
        // No check is made on the calling thread here. Android's client throws a RuntimeException
        // for requests made on the main thread.
        return mClient.execute(withClientParams(request));
    }

    @Override
    public HttpResponse execute(HttpUriRequest request, HttpContext context) throws IOException, ClientProtocolException {
        return mClient.execute(withClientParams(request), context);
    }

    @Override
    public HttpResponse execute(HttpHost target, HttpRequest request) throws IOException, ClientProtocolException {
        return mClient.execute(target, withClientParams(request));
    }

    @Override
    public HttpResponse execute(HttpHost target, HttpRequest request, HttpContext context) throws IOException, ClientProtocolException {
        return mClient.execute(target, withClientParams(request), context);
    }

    @Override
    public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> handler) throws IOException, ClientProtocolException {
        return mClient.execute(withClientParams(request), handler);
    }

    @Override
    public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> handler, HttpContext context) throws IOException, ClientProtocolException {
        return mClient.execute(withClientParams(request), handler, context);
    }

    @Override
    public <T> T execute(HttpHost target, HttpRequest request, ResponseHandler<? extends T> handler) throws IOException, ClientProtocolException {
        return mClient.execute(target, withClientParams(request), handler);
    }

    @Override
    public <T> T execute(HttpHost target, HttpRequest request, ResponseHandler<? extends T> handler, HttpContext context) throws IOException, ClientProtocolException {
        return mClient.execute(target, withClientParams(request), handler, context);
    }
}
