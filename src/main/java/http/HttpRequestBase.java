package http;

import com.beldetro.android.caa.utils.Logger;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Base for HTTP requests sent over a raw socket. Subclasses write the requests
 * and process the responses.
 */
public abstract class HttpRequestBase {

    // Reused when reading lines of text in the response stream
    char[] charBuffer = new char[256];
    String line = new String();

    public Socket socket;
    protected NonClosingInputStream inputStream;

    InputStreamReader reader;

    /**
     * True if HTTP 1.1 (and therefore "Connection: close") should be used
     */
    public boolean useHttp11;


    public void exec() throws IOException {
        try {
            URL hostUrl = getHostUrl();
            Logger.d("znet", "*** " +hostUrl); //$NON-NLS-1$
            int port;
            if (hostUrl.getPort()==-1)
                port = hostUrl.getDefaultPort();
            else
                port = hostUrl.getPort();
            if (hostUrl.getProtocol().equalsIgnoreCase("https")) {
                SSLSocketFactory sslsocketfactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
                SSLSocket sslSocket = (SSLSocket) sslsocketfactory.createSocket(hostUrl.getHost(), port);
                socket = sslSocket;
                sslSocket.startHandshake();
                if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(hostUrl.getHost(), sslSocket.getSession()))
                    throw new IOException("Host name does not match certificate: " + hostUrl.getHost()); //$NON-NLS-1$
            } else {
                socket = new Socket(hostUrl.getHost(), port);
            }
            socket.setKeepAlive(true);
            socket.setSoTimeout(0);
            socket.setReceiveBufferSize(32768);
            socket.setSendBufferSize(32768);

            // Several requests may be sent over this one connection.
            int numRequests = getNumRequests();

            inputStream = new NonClosingInputStream(socket.getInputStream());
            PrintWriter writer = new PrintWriter(socket.getOutputStream());

            // Write out all the requests before reading any response.

            for ( int iRequest = 0; iRequest < numRequests; iRequest++ ) {
                writeRequest( iRequest, writer);
            }

            Thread.yield();

       		writer.flush();

   			// The responses are read back in the same sequence as the requests were written.

            for ( int iRequest = 0; iRequest < numRequests; iRequest++ ) {

	       		readLine(inputStream);

            	if (line.length() == 0)
        		throw new IOException( "Unexpected EOF" ); //$NON-NLS-1$

                int httpStatus;

            	try {
        		httpStatus = Integer.parseInt( line.substring(9, 12) );
            	} catch (Exception e) {
        		throw new IOException("Unexpected status line: " + line);
            	}

            	Map<String, String> headers = new HashMap<String, String>();

            	int contentLength = 0;
            	boolean isChunked = false;

            	while (readLine(inputStream) > 0) {
                    int separatorPos = line.indexOf(":"); //$NON-NLS-1$
                    String headerName = line.substring(0, separatorPos);
                    String headerValue = line.substring(separatorPos+1).trim();

                    headers.put(headerName, headerValue);

                    if ("Content-Length".equalsIgnoreCase( headerName ) ) { //$NON-NLS-1$
                		try {
                		    contentLength = Integer.parseInt( headerValue.trim() );
                		} catch (NumberFormatException e) {
                		    Logger.e("znet", "Invalid content length ignored: \"" + headerValue + "\"");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                		}
                    } else if ("Transfer-Encoding".equalsIgnoreCase( headerName ) ) {  //$NON-NLS-1$
                		isChunked = headerValue.equalsIgnoreCase("chunked"); //$NON-NLS-1$
                    }
               }

            	InputStream contentInputStream;

            	if (isChunked)
            		contentInputStream = new ChunkedTransferInputStream(inputStream);
            	else
            		contentInputStream = inputStream;

            	// Let subclass decide do to with the response
           		processResponse( iRequest, httpStatus, contentLength, headers, contentInputStream );

            	Thread.yield();
            }

        } catch ( IOException e2 ) {
        	Logger.w( "znet", "Exception:" + e2); //$NON-NLS-1$
        	throw e2;
        }  finally {
        	close();
        }
    }

    public void close() {
        if (inputStream != null) {
        	try { inputStream.reallyClose(); } catch (IOException e2) {
        	}
        	inputStream = null;
        }
	if (socket != null) {
	    try { socket.close(); } catch (IOException e2) {
	    }
	    socket = null;
	}
    }

	/**
	 * Gets the number of HTTP requests that this object will queue up within
	 * a single TCP session.
	 */
	protected abstract int getNumRequests();

	/**
	 * Gets the URL of the host to connect to.
	 */
	protected abstract URL getHostUrl();

	/**
	 * Write out a single HTTP request.
	 */
	protected abstract void writeRequest(int requestIndex, PrintWriter output);

	/**
	 * Process a single HTTP response, emitting the result as a single object.
	 */
	protected abstract Object processResponse( int requestIndex, int httpStatus,
    		int contentLength, Map<String, String> headers, InputStream contentInputStream ) throws IOException;

	protected int readLine(InputStream in) throws IOException {
		int cbRead = 0;
		int c;
		while ( (c = in.read()) != -1          // EOF
				&& (char)c != '\n' ) {         // otherwise EOL
			if ( c == '\r' ) {         // CR read so next char must be LF
				char next = (char)in.read();
				assert next == '\n';
				break;
			}
			if  ( cbRead == charBuffer.length ) {
				charBuffer = Arrays.copyOf( charBuffer, charBuffer.length * 2 );
			}
			charBuffer[ cbRead++ ] = (char)c;
		}

        line = new String(charBuffer, 0, cbRead);

		return cbRead;
	}

    public static class NonClosingInputStream extends FilterInputStream {

	protected NonClosingInputStream(InputStream in) {
	    super(in);
	}

	@Override
	public void close() throws IOException {
	    // nop
	}

	public void reallyClose() throws IOException {
	    super.close();
	}
    }

    private class ChunkedTransferInputStream extends InputStream {

	byte[] singleByte = new byte[1];
	int bytesUntilChunkHeader;
	InputStream in;
	boolean eof;

	public ChunkedTransferInputStream(InputStream in) {
	    Logger.d("znet", "ChunkedTransferInputStream()");  //$NON-NLS-1$
	    this.in = in;
	}

	@Override
	public int available() throws IOException {
	    return eof ? 0 : in.available();
	}

	@Override
	public void close() throws IOException {
	    // Leaves the underlying stream open
	}

	@Override
	public void mark(int readLimit) {
	    in.mark(readLimit);
	}

	@Override
	public boolean markSupported() {
	    return false;
	}

	@Override
	public int read() throws IOException {
	    int r = read(singleByte, 0, 1);
	    return r != -1 ? singleByte[0] & 0xff : -1;
	}

	@Override
	public int read(byte[] buffer) throws IOException {
	    return read(buffer, 0, buffer.length);
	}

	@Override
	public int read(byte[] buffer, int offset, int count)
		throws IOException {
	    Logger.d("znet", "ctis read(buff, " + offset + ", " + count + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

	    if (eof)
	        return -1; // eof

	    int cbReadTotal = 0;

	    while (count > 0) {
	        int canFulfillImmediately = Math.min(count, bytesUntilChunkHeader);

	        if (canFulfillImmediately > 0) {
	            int cbRead = in.read(buffer, offset, canFulfillImmediately);
	            if (cbRead == -1) {
	                eof = true;
	                if (cbReadTotal == 0)
	                    return -1;
	                break; // eof
	            }
	            offset += cbRead;
	            count -= cbRead;
	            bytesUntilChunkHeader -= cbRead;
	            cbReadTotal += cbRead;
	        }

	        if (bytesUntilChunkHeader == 0) {

	    		// Move to next chunk of the response - read a line from the response

	    		readLine( in );

    			// The very first chunk is an exception - it follows *immediately* after
    			// the headers rather than following an end-of-chunk sequence. All other
    			// chunks have CRLF before each chunk header.

    			if ( line.length() == 0 ) {         // if we read a blank line, must be end-of-chunk
    			    readLine( in );   // ignore this line and read next one
    			}

    			Logger.d("znet", "chunk line: " + line);  //$NON-NLS-1$

    			bytesUntilChunkHeader = Integer.valueOf( line, 16 );

    			if (bytesUntilChunkHeader == 0) {
    			    // A zero-length chunk is effectively the end of the response
    	        	// data. However, technically there's supposed to be a trailer
    	        	// following, including possibly more HTTP headers. For now we
    	        	// ignore this, and assume that the response is now terminated.

    	        	readLine( in ); //  skip over terminating line
    	        	eof = true;
    	        	break;
    			}
	        }
	    }

	    return cbReadTotal;
	}

	@Override
	public void reset() throws IOException {
	    in.reset();
	}

	@Override
	public long skip(long byteCount) throws IOException {
	    return in.skip(byteCount);
	}
    }
}
