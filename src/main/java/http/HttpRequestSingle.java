package http;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

/**
 * A single http request over a new connection, with one shot to process the
 * response. HTTP 302 redirects are followed up to the limit set by maxRedirects.
 */
public abstract class HttpRequestSingle extends HttpRequestBase {

    @Override
    protected int getNumRequests() {
    	return 1;  // in our case we always queue up one request at a time
    }

    public String accept; // "Accept" header

    protected URL url;

    /**
     * Limit on HTTP 302 redirects: a redirect is followed only while the number
     * of redirects received stays below this value.
     */
    public int maxRedirects;
    
    private int numRedirects;
    private String redirectUrl;

	protected int httpStatus;

	@Override
	protected URL getHostUrl() {
		return url;
	}

    protected void writeRequest( int requestIndex, PrintWriter output, String verb ) {
    	
    	AppPreferences appPreferences = BeldetroApplication.get( AppPreferences.class );

        String path = url.getPath();
        String query = url.getQuery();
        if ( query != null ) {
            path = path + "?" + query; //$NON-NLS-1$
        }
        output.write( verb+" " + path + (useHttp11 ? " HTTP/1.1\r\n" : " HTTP/1.0\r\n") );  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

        writeHeader(output, "User-Agent", appPreferences.getUserAgent());
        if (useHttp11) {
            writeHeader(output,"Connection", "close");   //$NON-NLS-1$ //$NON-NLS-2$
        }
        writeHeader(output,"Host", url.getHost());

        writeHeader(output,"Accept", accept != null ? accept : "*/*");

        writeHeader(output, "X-Powered-By", appPreferences.getHeaderPoweredBy());
        writeHeader(output, "X-Connected-By", appPreferences.getHeaderConnectedBy());
        writeHeader(output, "Z-Session", appPreferences.getSessionId());
        writeHeader(output, "Z-Identity", appPreferences.getHeaderIdentity());

        output.write("\r\n");
    }

    private void writeHeader( PrintWriter pw, String header, String value ) {
        pw.write(header + ": " + value + "\r\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    @Override
    protected void writeRequest( int requestIndex, PrintWriter output ) {

    	writeRequest(requestIndex, output, "GET" );

    }

    @Override
    protected Object processResponse(int requestIndex, int httpStatus, int contentLength,
    		Map<String, String> headers, InputStream contentInputStream
    		) throws IOException {

    	this.httpStatus = httpStatus;

    	Object result = null;

    	if (httpStatus == 302) {
    		numRedirects++;
    		if (numRedirects < maxRedirects) {
    			redirectUrl = headers.get("Location");  //$NON-NLS-1$
    			if (redirectUrl != null) {
        		    if (redirectUrl.startsWith("/"))  //$NON-NLS-1$
        		        redirectUrl = url.getProtocol() + "://" + url.getHost() + (url.getPort() != -1 ? ":" + url.getPort() : "") + redirectUrl;  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        		    if (leavesHttps(redirectUrl)) {
        		        redirectUrl = null;
        		    } else {
        		        close();
        		    }
    			}
    		}
    	} else {
    		result = processResponse( httpStatus, contentLength, headers, contentInputStream );
    	}

	    return result;
    }

    private boolean leavesHttps(String target) {
        if (!"https".equalsIgnoreCase(url.getProtocol())) { //$NON-NLS-1$
            return false;
        }
        try {
            return !"https".equalsIgnoreCase(new URL(target).getProtocol()); //$NON-NLS-1$
        } catch (MalformedURLException e) {
            return false;
        }
    }

    /**
     * Performs the http request.
     *
     * @param strUrl the http url to open for this request
     * @return the HTTP status of the last response
     * @throws IOException
     */
    public int exec(final String strUrl) throws IOException {

    	url = new URL(strUrl);
    	redirectUrl = null;

    	// Initiate the request
    	super.exec();

    	// If a redirect is required, repeat the request for the new URL
    	return (redirectUrl != null) ? exec(redirectUrl) : httpStatus;

    }

    /**
     * Called to process the http response.
     *
     * @param httpStatus the status result from the request
     * @throws IOException
     */
    protected abstract Object processResponse(int httpStatus, int contentLength,
			Map<String, String> headers, InputStream contentInputStream
			) throws IOException;
}
