package android.net.http;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.DefaultedHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;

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
        HttpProtocolParams.setUserAgent(mParams, userAgent);
        mClient = HttpClientBuilder.create()
                .setUserAgent(userAgent)
                .disableContentCompression()
                .build();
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
