/*
 * Finds TVs that answer a UDP broadcast query on port 4950. start launches a receive thread that
 * binds the socket. refresh only raises a flag that the thread checks on each pass before
 * broadcasting the query, so all socket use stays on that one thread. Replies are parsed into a
 * port, id, name and test port, and each unknown id is added as a device. The thread keeps running
 * only while recvThread still refers to it, which is how stop and restart end it.
 */
package com.beldetro.android.caa.remotecontrol.discovery;

import android.util.Log;

import com.beldetro.android.caa.remotecontrol.RemoteControlManager;
import com.beldetro.android.caa.remotecontrol.devices.VestelDevice;

import epg.CurrentProviderManager;
import epg.EpgProvider;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.channels.DatagramChannel;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import misc.Utils;

public class VestelDiscoveryListener extends DiscoveryService implements Runnable {

    private static final String TAG = VestelDiscoveryListener.class.getSimpleName();

    private static final int PORT = 4950;
    private static final int MAX_PACKET_LENGTH = 65535;
    /**
     * Bounds how long one receive blocks, so a raised refresh flag or a stop is noticed within
     * about two seconds.
     */
    private static final int RECEIVE_TIMEOUT = 2000; // ms

    private static VestelDiscoveryListener sharedInstance;

    /**
     * Picks the shorter query string; the thread sets it when a peer echoes the new-format query,
     * and stop resets it.
     */
    private boolean legacyMode = false;

    private Thread recvThread;
    /**
     * Raised by refresh from any thread and cleared by the receive thread with compareAndSet, so
     * each raise sends at most one broadcast.
     */
    private AtomicBoolean refreshNeeded = new AtomicBoolean();

    public VestelDiscoveryListener(CurrentProviderManager currentProviderManager) {
        super(currentProviderManager);
    }

    static public VestelDiscoveryListener getInstance(CurrentProviderManager currentProviderManager) {
        if(sharedInstance == null) {
            sharedInstance = new VestelDiscoveryListener(currentProviderManager);
        }

        return sharedInstance;
    }

    @Override
    public void start(RemoteControlManager manager, InetAddress bind) throws Exception {
        super.start(manager, bind);

        // A restart first detaches the old thread, which exits at its next loop check because
        // recvThread no longer points to it.
        if(recvThread != null) {
            stop(false);
        }

        Log.d(TAG, "starting");

        recvThread = new Thread(this);
        recvThread.setName(Utils.generateThreadName(null, this, this));
        recvThread.start();

        super.setStarted();

        // recvThread is set by now, so this only flags a broadcast for the next loop pass.
        refresh();
    }

    @Override
    public void refresh() throws Exception {
        // Before any start there is no thread, so refresh starts one, and start in turn raises the
        // flag.
        if(recvThread == null) {
            start(getManager(), getBind());
        } else {
            refreshNeeded.set(true);
        }
    }

    @Override
    public void stop(boolean force) throws Exception {
        if(recvThread != null) {
            Log.d(TAG, "stopping");
            // Clearing recvThread is what ends the loop: the thread compares it with itself at the
            // top of each pass.
            recvThread.interrupt();
            recvThread = null;
            legacyMode = false;

            super.stop(force);
        }
    }

    @Override
    public void run() {
        // One buffer sized for the largest UDP payload is reused for every receive; each message
        // is decoded from only its first packet.getLength() bytes.
        byte[] data = new byte[MAX_PACKET_LENGTH];
        DatagramPacket packet = new DatagramPacket(data, data.length);
        DatagramSocket sock;
        DatagramChannel channel = null;

        Log.d(TAG, "thread starting");

        try {
            channel = DatagramChannel.open();
            sock = channel.socket();
            sock.setBroadcast(true);
            sock.setReuseAddress(true);
            sock.setSoTimeout(RECEIVE_TIMEOUT);
            // Binding the query port lets the same socket send the broadcast and hear replies. If
            // any setup step fails, the thread closes the channel and ends without sending a
            // query.
            sock.bind(new InetSocketAddress(getBind(), PORT));
        } catch(IOException e) {
            e.printStackTrace();
            if(channel != null) {
                try {
                    channel.close();
                } catch(IOException ignored) {
                }
            }
            return;
        }

        String message;

        while(recvThread == Thread.currentThread()) {
            try {
                if(refreshNeeded.compareAndSet(true, false)) {
                    Log.d(TAG, "broadcasting discovery packet");

                    byte[] refreshData;

                    if(legacyMode) {
                        refreshData = "vr_query_tv".getBytes();
                    } else {
                        refreshData = "vr_query_tv_version_versionNo".getBytes();
                    }

                    InetSocketAddress broadcastAddr = new InetSocketAddress(InetAddress.getByName("255.255.255.255"), PORT);

                    DatagramPacket refreshPacket = new DatagramPacket(refreshData, refreshData.length, broadcastAddr);

                    sock.send(refreshPacket);
                }

                sock.receive(packet);
                message = new String(data, 0, packet.getLength());
                Log.d(TAG, message);

                // ignore our own packets
                if(packet.getAddress().equals(getBind())) {
                    continue;
                }

                // 'vr_tv_query_rsp' can be sent in two different formats
                if(message.startsWith("vr_tv_query_rsp ")) {
                    String id = "";
                    // "vr_tv_query_rsp 1234" gives 2 parts and "vr_tv_query_rsp 1234 Name abc
                    // 5678" gives 5, or more when the name has spaces. Any other count leaves id
                    // empty and the reply is dropped.
                    String[] parts = message.split(" ");
                    String host = packet.getAddress().getHostAddress();
                    int remotePort = 0;
                    int testPort = 0;
                    String name = "Vestel TV";

                    // Example: "vr_tv_query_rsp 1234" gives remote port 1234, test port 0 and an
                    // id of "vestel-" plus the sender's address, so the id follows the sender's
                    // address.
                    if(parts.length == 2) { // legacy format
                        remotePort = Integer.parseInt(parts[1]);
                        id = String.format("vestel-%s", host);
                    } else if(parts.length >= 5) { // new format
                        remotePort = Integer.parseInt(parts[1]);
                        name = Utils.joinIfNotNull(" ", Arrays.asList(parts).subList(2, parts.length - 2));
                        id = parts[parts.length - 2];
                        testPort = Integer.parseInt(parts[parts.length - 1]);
                    }

                    if(!id.isEmpty() && !hasDiscoveredDeviceWithId(id)) {
                        VestelDevice device = new VestelDevice(this, id, name, host, remotePort, testPort);
                        addDevice(device);
                    }
                } else if(message.equals("vr_query_tv_version_versionNo")) { // switch to the legacy query and broadcast again
                    legacyMode = true;
                    refresh();
                }
            } catch(SocketTimeoutException ex) {
                // A timeout is the normal idle case; looping re-checks the flag and the stop
                // condition.
                continue;
            } catch(Exception e) {
                // Other errors, such as a non-numeric port throwing NumberFormatException, drop
                // only that packet, and the loop carries on.
                e.printStackTrace();
            }
        }

        sock.close();

        Log.d(TAG, "thread stopping");
    }

    @Override
    public boolean isEnabledForProvider(EpgProvider provider) {
        return VestelDevice.isDiscoverableForProvider(provider);
    }

    @Override
    public String getName() {
        return "Vestel";
    }

    @Override
    public String getType() {
        return "vestel";
    }
}
