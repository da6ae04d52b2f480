/*
 * Base for devices controlled over a raw TCP socket. Subclasses open a connection with
 * connectToHost, write bytes with sendData, read text replies with readLine or the scanner, and
 * release everything with disconnect. Static helpers build binary messages in a
 * ByteArrayOutputStream using little-endian 16-bit length prefixes and look up this host's IPv4
 * and MAC address. isPortOpen probes whether a TCP connection succeeds.
 */
package com.beldetro.android.caa.remotecontrol.devices;

import android.util.Base64;
import android.util.Log;

import com.beldetro.android.caa.remotecontrol.discovery.DiscoveryService;
import com.beldetro.android.caa.utils.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Scanner;

import org.apache.http.conn.util.InetAddressUtils;

public abstract class SocketDevice extends RemoteControllableDevice {

	/**
	 * connectToHost sets these fields and disconnect nulls them. in and scanner wrap the same raw
	 * input stream, each with its own buffer, so bytes one has buffered are not seen by the other.
	 */
	protected Socket sock;
	protected DataOutputStream out;
	protected BufferedReader in;
	protected Scanner scanner;

	private static final String TAG = SocketDevice.class.getSimpleName();
	
	public SocketDevice(DiscoveryService discoverer, String uid, String name) {
		super(discoverer, uid, name);
	}

	protected void connectToHost(String ip, int port) throws IOException {
		Log.d( TAG, "connect" );

		// Reuses an existing connected socket even if ip or port differ, but rebuilds all stream
		// wrappers on each call.
		if( sock == null ||
				sock.isClosed()  ||
					!sock.isConnected() ) {
			sock = new Socket(ip, port);
		}
		out = new DataOutputStream(sock.getOutputStream());
		InputStream inStream = sock.getInputStream();
		in = new BufferedReader(new InputStreamReader(inStream));
		scanner = new Scanner(inStream);
	}

	protected void disconnect() throws IOException {
		Log.d( TAG, "disconnect" );

		// Flushes before closing so buffered output is sent; nulling each field makes a repeat
		// call do nothing and makes connectToHost open a new socket.
		if(out != null) {
			out.flush();
			out.close();
			out = null;
		}
		if(in != null) {
			in.close();
			in = null;
		}
		if(sock != null) {
			sock.close();
			sock = null;
		}
		if(scanner != null) {
			scanner.close();
			scanner = null;
		}
	}

	protected void sendData(byte[] data) throws IOException {
		// Precondition: connectToHost has run, since out is null before that and after disconnect.
		out.write(data);
	}

	protected String readLine() throws IOException {
		// Returns null at end of stream.
		return in.readLine();
	}
	
	protected static void appendByteToData(ByteArrayOutputStream data, byte value) throws IOException {
		data.write(value);
	}

	protected static void appendShortToData(ByteArrayOutputStream data, short value) throws IOException {
		OutputStream out = new DataOutputStream( data );
		// Writes the low byte first (little-endian); for example, 0x0102 gives bytes 02 01.
		out.write( value & 0xff );
		out.write( (value >> 8) & 0xff );
	}

	protected static void appendBase64StringToData(ByteArrayOutputStream data, String token) throws IOException {
		// DEFAULT flags wrap output at 76 characters and add a trailing newline, and those bytes
		// count in the length prefix. The token is converted with the platform default charset.
		byte[] newData = android.util.Base64.encode( token.getBytes(), android.util.Base64.DEFAULT );

		// prefix the data length
		appendShortToData(data, (short)newData.length);
		
		// the token
		data.write(newData);
		
	}
	
	protected static void appendStringToData(ByteArrayOutputStream data, String name) throws IOException {
		// prefix the data length
		appendShortToData(data, (short)name.getBytes().length);

		// the string itself
		data.write(name.getBytes());
	}

	/**
	 * Returns the first non-loopback IPv4 address in interface enumeration order, or null when
	 * there is none or on a SocketException.
	 */
	protected static String getIPAddress() {
		try {
			Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
			while (networkInterfaces.hasMoreElements()) {
				NetworkInterface networkInterface = networkInterfaces.nextElement();
				Enumeration<InetAddress> enumIpAddr = networkInterface.getInetAddresses();
				while (enumIpAddr.hasMoreElements()) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress() && InetAddressUtils.isIPv4Address(inetAddress.getHostAddress())) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException ex) {
			Logger.e( TAG, ex.toString() );
		}
		return null;
	}

	/**
	 * Each byte becomes two lowercase hex digits and the digits are joined by colons; for example,
	 * {0x00, 0x1A, 0xFF} gives 00:1a:ff, and an empty array gives an empty string.
	 */
	protected static String formatMACAddress(byte[] mac) {
		StringBuffer macAddress = new StringBuffer("");
		String token;
		String Token = "";

		for (byte o : mac) {
			token = String.format("%02x", o);
			macAddress.append(Token).append(token);
			Token = ":"; // now append the separator before the next number is appended
		}
		return macAddress.toString();
	}

	/**
	 * Formats the hardware address of the first interface that has both a non-loopback address and
	 * a hardware address. Returns null when none qualifies or on a SocketException.
	 */
	protected static String getMACAddress() {
        try {
        	Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
    		while (networkInterfaces.hasMoreElements()) {
    			NetworkInterface networkInterface = networkInterfaces.nextElement();
    			Enumeration<InetAddress> enumIpAddr = networkInterface.getInetAddresses();
    			while (enumIpAddr.hasMoreElements()) {
    				InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress() && networkInterface.getHardwareAddress() != null) {
    					return formatMACAddress(networkInterface.getHardwareAddress());
    				}
    			}
    		}
        } catch (SocketException ex) {
        	Logger.e( TAG, ex.toString() );
        }
    	return null;      
	}
	
	/**
	 * True only if the TCP connect succeeds; streams are opened and closed without sending data,
	 * and the default connect timeout applies.
	 */
	public static boolean isPortOpen(String ip, int port) {
		boolean connected = false;

		try {
			Socket sock = new Socket(ip, port);	
			DataOutputStream out = new DataOutputStream( new BufferedOutputStream( sock.getOutputStream() ) );
			DataInputStream in = new DataInputStream( new BufferedInputStream( sock.getInputStream() ) );
			out.close();
			in.close();
			sock.close();

			connected = true;
		}
		catch(IOException e) {}

		return connected;
	}

}
