/*
 * Controls a set-top box over a line-based TCP text protocol on port 31339 and tracks which
 * channel it shows. Devices are built from mDNS ServiceInfo, or from a synthetic one for manual
 * entry, and the TSN property becomes the identifier. changeChannelToLCN sends LIVETV and SETCH
 * commands over the socket held by the superclass. start launches a thread that runs run(), which
 * reads CH_STATUS messages, maps the channel number to an EpgChannel, notifies
 * RemoteProgrammeManager and arms a timer at the current programme's end. On a read or connect
 * error, run calls stop and then start, up to MAX_POLL_FAILURES consecutive times, before dropping
 * the device from discovery.
 */
package com.beldetro.android.caa.remotecontrol.devices;

import android.util.Log;

import com.beldetro.android.caa.BeldetroApplication;
import com.beldetro.android.caa.config.AppPreferences;
import com.beldetro.android.caa.remotecontrol.RemoteControlManager;
import com.beldetro.android.caa.remotecontrol.RemoteProgramme;
import com.beldetro.android.caa.remotecontrol.RemoteProgrammeManager;
import com.beldetro.android.caa.remotecontrol.RemoteProgrammeSource;
import com.beldetro.android.caa.remotecontrol.discovery.DiscoveryService;
import com.beldetro.android.caa.utils.Logger;

import epg.CurrentProviderManager;
import epg.EpgChannel;
import epg.EpgProgrammeStub;
import epg.EpgProvider;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.NoSuchElementException;
import java.util.Timer;
import java.util.TimerTask;

import javax.jmdns.ServiceInfo;

import misc.AsyncTask;
import misc.Utils;

public class TiVoDevice extends SocketDevice implements Runnable, RemoteProgrammeSource
{
    private static final String TAG = TiVoDevice.class.getSimpleName();

    private static final int PORT = 31339;
    /**
     * Counts consecutive failures in the reader loop; it is reset to 0 whenever a message is read.
     */
    private static final int MAX_POLL_FAILURES = 10;
    /**
     * Null when built from mDNS data that lists only link-local IPv4 addresses.
     */
    private String ipAddress;
    private int pollFailures;
    /**
     * Non-null while a reader thread is running; start creates a thread only when this is null,
     * and stop clears it.
     */
    private Thread eventThread;

    /**
     * Fires at the end of the current programme and is replaced on every channel change.
     */
    private Timer nextProgrammeTimer;
    /**
     * The channel last reported by the box; it suppresses repeated reports of the same channel and
     * is the channel that getCurrentProgrammes queries.
     */
    private EpgChannel lastChannel;

    public static String getID(ServiceInfo serviceInfo)
    {
        // Prefers the TSN TXT property and falls back to the server host name when that property
        // is absent.
        String id = serviceInfo.getPropertyString("TSN");
        if (id == null)
        {
            id = serviceInfo.getServer();
        }
        return id;
    }

    private static String getFriendlyName(ServiceInfo serviceInfo)
    {
        // Platform values starting with "VM" or "tcd/VM" map to a fixed display name; without a
        // platform property the mDNS service name is used.
        String name = serviceInfo.getPropertyString("platform");
        if (name == null)
        {
            name = serviceInfo.getName();
        }
        else if (name.startsWith("VM") || name.startsWith("tcd/VM"))
        {
            name = "Virgin TV";
        }

        return name;
    }

    public TiVoDevice(DiscoveryService discoverer, ServiceInfo serviceInfo)
    {
        this(discoverer, serviceInfo, getIP(serviceInfo));
    }

    public TiVoDevice(DiscoveryService discoverer, ServiceInfo serviceInfo, String ip)
    {
        super(discoverer, getID(serviceInfo), getFriendlyName(serviceInfo));
        ipAddress = ip;
        pollFailures = 0;
    }

    private static String getIP(ServiceInfo serviceInfo)
    {
        // Returns the first IPv4 address that is not link-local, or null if there is none.
        Inet4Address addresses[] = serviceInfo.getInet4Addresses();
        for (int i = 0; i < addresses.length; ++i)
        {
            if (!addresses[i].isLinkLocalAddress())
            {
                return addresses[i].getHostAddress();
            }
        }
        return null;
    }

    @Override
    public String getType() { return "tivo"; }

    @Override
    public String getStatus() { return null; }

    @Override
    public String getFriendlyName()
    {
        String friendlyName = super.getFriendlyName();
        // The serial is appended only when the discoverer holds more than one device of this type,
        // giving for example "name(SN: tsn)" with no space before the bracket.
        if (getDiscoverer().getDevicesOfType(TiVoDevice.class).size() > 1)
        {
            friendlyName += "(SN: " + getUniqueIdentifier() + ")";
        }
        return friendlyName;
    }

    @Override
    public boolean changeChannelToLCN(String lcn)
    {
        boolean success = true;
        try
        {
            // Reuses the open, connected socket if there is one; otherwise it connects first.
            if (sock == null || sock.isClosed() || !sock.isConnected())
            {
                connectToHost(ipAddress, PORT);
            }
            // Switches to live TV and then sends the channel number, each line ending in CRLF; lcn
            // "101" sends "SETCH 101\r\n".
            sendData("IRCODE LIVETV\r\n".getBytes());
            sendData(String.format("SETCH %s\r\n", lcn).getBytes());
        }
        catch (Exception ex)
        {
            Log.e(TAG, ex.toString());
            ex.printStackTrace();
            // After a failure the socket is closed and reopened, so the next call and the reader
            // loop start from a new connection. Errors during the reconnect are only printed, and
            // the method still returns false.
            try
            {
                disconnect();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            try
            {
                connectToHost(ipAddress, PORT);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            success = false;
        }
        return success;
    }

    private boolean canConnect()
    {
        // Tests reachability by opening a connection and always closing it in finally;
        // createManualDevice uses it before reporting success.
        boolean success = true;
        try
        {
            connectToHost(ipAddress, PORT);
        }
        catch (Exception ex)
        {
            Logger.e(TAG, ex.toString());
            success = false;
        }
        finally
        {
            try
            {
                disconnect();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        return success;
    }

    public static boolean isDiscoverable()
    {
        boolean rc = TiVoDevice.isSupported() && BeldetroApplication.get(AppPreferences.class).isRemoteControlSupported();

        // discoverable in UK only
        if (rc)
        {
            String tvc = BeldetroApplication.get(AppPreferences.class).getTVC();
            // The device is discoverable only when the country code is "uk" and the remote-control
            // preference is on.
            rc = tvc.equalsIgnoreCase("uk");
        }

        return rc;
    }

    public static boolean isDiscoverableForProvider(EpgProvider provider)
    {
        return isDiscoverable();
    }

    @Override
    public boolean isControllable()
    {
        // Checked by start: the reader thread runs only while the current provider id is 4.
        return BeldetroApplication.get(CurrentProviderManager.class).getCurrentProviderId() == 4L;
    }

    @Override
    public boolean requiresPairing() {
        return false;
    }

    public static boolean isSupported() {
        return true;
    }

    public static void createManualDevice(final DiscoveryService discoverer, final String id, final String ip, final RemoteControlManager.CreateManualDeviceCallback callback)
    {
        new AsyncTask<Void, Void, Void>(AsyncTask.NETWORK_EXECUTOR_LO)
        {
            @Override
            protected Void doInBackground(Void... params)
            {
                try
                {
                    HashMap<String, String> propMap = new HashMap<String, String>();
                    propMap.put("TSN", id);
                    // A synthetic record carrying only the user-entered TSN, so getID returns that
                    // id. With no platform property, the friendly name falls back to the service
                    // name given here.
                    ServiceInfo serviceInfo = ServiceInfo.create("_tivo-remote._tcp.local.", "TiVo", PORT, 0, 0, propMap);
                    TiVoDevice device = new TiVoDevice(discoverer, serviceInfo, ip);
                    // The device is reported only if a test connection to the given ip succeeds;
                    // otherwise onError is called.
                    if (device.canConnect())
                    {
                        callback.onSuccess(device);
                        return null;
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                // if it reaches here, error has occurred
                callback.onError();
                return null;
            }
        }.execute();
    }

    @Override
    public void start()
    {
        Log.d(TAG, "start");
        // Returns without doing anything when the device is disabled or not controllable. A
        // repeated call while a thread exists starts no second reader.
        if (!isEnabled() || !isControllable())
        {
            return;
        }
        if (eventThread == null)
        {
            eventThread = new Thread(this);
            eventThread.setName(Utils.generateThreadName(null, this, this));
            eventThread.start();
        }
    }

    @Override
    public void stop()
    {
        Log.d(TAG, "stop");
        // sock is cleared before closing. The reader loop then exits on its sock != null check,
        // and end of input from the closed stream is not counted as a failure.
        if (sock != null)
        {
            Socket s = sock;
            sock = null;
            try
            {
                s.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        if (eventThread != null)
        {
            eventThread.interrupt();
            eventThread = null;
        }

        if (nextProgrammeTimer != null)
        {
            nextProgrammeTimer.cancel();
            nextProgrammeTimer = null;
        }
    }

    public void run()
    {
        try
        {
            // A failure here is only printed; the loop below runs only while sock is non-null.
            if (sock == null || sock.isClosed() || !sock.isConnected())
            {
                connectToHost(ipAddress, PORT);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        while (sock != null)
        {
            try
            {
                if (sock.isClosed() || !sock.isConnected())
                {
                    connectToHost(ipAddress, PORT);
                }

                try {
                    // Reads one message terminated by \r. End of input throws
                    // NoSuchElementException, which is rethrown as an IOException and counted as
                    // a poll failure, unless stop() has cleared sock.
                    String line = scanner.useDelimiter("\r").next();
                    Log.d(TAG, line);
                    pollFailures = 0;

                    // Expects "CH_STATUS <number> LOCAL". For example, "CH_STATUS 0101 LOCAL"
                    // parses to 101, which strips the leading zero, and looks up LCN "101". A
                    // non-numeric field throws and is handled as a poll failure.
                    String[] bits = line.split(" ");
                    if ((bits.length >=3) &
                            bits[0].equals("CH_STATUS") &&
                            bits[2].equals("LOCAL"))
                    {
                        String lcnStr = Long.valueOf(Long.parseLong(bits[1], 10)).toString();
                        EpgChannel channel = epg.getChannelByLCN(lcnStr);
                        // A repeated report for the same channel skips the notification and leaves
                        // the timer unchanged.
                        if (lastChannel != null && lastChannel.equals(channel))
                        {
                            continue;
                        }
                        lastChannel = channel;
                        BeldetroApplication.get(RemoteProgrammeManager.class).onRemoteUpdate(this);
                        scheduleNextProgramme();
                    }
                } catch (NoSuchElementException e) {
                    if (sock != null) {
                        throw new IOException("Connection closed", e);
                    }
                }
            }
            catch (Exception ex)
            {
                // stop tears down the socket, the thread reference and the timer, and the counter
                // goes up. Below 10 failures start launches a new reader and this thread returns.
                // start does nothing if the device is no longer enabled or controllable. stop does
                // not reset pollFailures, so the count carries across restarts until a message
                // succeeds.
                ex.printStackTrace();
                try
                {
                    stop();
                    pollFailures++;
                    if (pollFailures < MAX_POLL_FAILURES)
                    {
                        start();
                    }
                    else
                    {
                        // retry some failures before removing device from discovery service
                        getDiscoverer().removeDevice(this);
                        // Once the device is removed, refresh lets discovery find the box again if
                        // it reappears.
                        getDiscoverer().refresh();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                return;
            }
        }
    }

    @Override
    public void finalize()
    {
        stop();
    }

    // ================================= Remote Now/Next ===========================================

    @Override
    public void startSynchronisation(RemoteProgramme stub)
    {
        // no-op
    }

    @Override
    public void stopSynchronisation(RemoteProgramme stub)
    {
        // no-op
    }

    @Override
    public ArrayList<RemoteProgramme> getCurrentProgrammes()
    {
        ArrayList<RemoteProgramme> now = new ArrayList<RemoteProgramme>();
        // Returns at most one programme: the one the EPG lists as current on lastChannel.
        EpgProgrammeStub stub = epg.getCurrentProgrammeOnChannel(lastChannel);
        if (stub != null)
        {
            now.add(new RemoteProgramme(this, lastChannel, stub));
        }
        return now;
    }

    private void scheduleNextProgramme()
    {
        // The pending timer is cancelled first, so at most one is armed at a time.
        if (nextProgrammeTimer != null)
        {
            nextProgrammeTimer.cancel();
        }

        ArrayList<RemoteProgramme> currentProgrammes = getCurrentProgrammes();
        if (currentProgrammes.size() > 0)
        {
            long nowTime = new Date().getTime();
            // Fires 1 s after the programme ends; an end of 20:00:00 fires at 20:00:01, notifies,
            // and schedules the next programme. If the end is already past, no timer is armed
            // until the next channel change.
            long endTime = currentProgrammes.get(0).getEndTime() + 1000;
            if (endTime > nowTime)
            {
                nextProgrammeTimer = new Timer();
                nextProgrammeTimer.schedule(new TimerTask()
                {
                    public void run()
                    {
                        BeldetroApplication.get(RemoteProgrammeManager.class).onRemoteUpdate(TiVoDevice.this);
                        scheduleNextProgramme();
                    }
                }, new Date(endTime));
            }
        }
    }

}
