/*
 * Drives a set-top box over plain TCP sockets: channel changes are sent as a sequence of numeric
 * key codes to the remote port, each key in its own short connection, while a timer polls a second
 * port for the tuned channel number. When a poll sees a new channel, it records it, notifies the
 * programme manager and arms a second timer that fires just after the current programme ends, so
 * the guide follows the box. start() begins polling and stop() cancels both timers. Ten
 * consecutive poll failures stop polling and withdraw the device from discovery.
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
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import misc.AsyncTask;

public class VestelDevice extends SocketDevice implements RemoteProgrammeSource {

	private static final String TAG = VestelDevice.class.getSimpleName();

	private static final int DEFAULT_REMOTE_PORT = 4660;
	private static final int DEFAULT_TEST_PORT = 1986;

	private static final int POLL_INTERVAL = 2000;
	private static final int MAX_POLL_FAILURES = 10;

	private String host;
	private int remotePort;
	private int testPort;
	private Timer pollChannelTimer;
	/**
	 * Channel last reported by the box; null until the first successful poll, and compared on each
	 * poll so that only changes trigger updates.
	 */
	private EpgChannel lastChannel;
	/**
	 * Consecutive failed polls; reset to zero after any poll that completes without an exception.
	 */
	private int pollFailures;
	/**
	 * Fires just after the current programme ends; replaced each time the channel changes or a
	 * programme boundary passes.
	 */
	private Timer nextProgrammeTimer;

	public VestelDevice(DiscoveryService listener, String uniqueIdentifier, String friendlyName, String host) {
		this(listener, uniqueIdentifier, friendlyName, host, DEFAULT_REMOTE_PORT, DEFAULT_TEST_PORT);
	}

	public VestelDevice(DiscoveryService listener, String uniqueIdentifier, String friendlyName, String host,
			int remotePort, int testPort) {
		super(listener, uniqueIdentifier, friendlyName);
		this.host = host;
		this.remotePort = remotePort;
		this.testPort = testPort;
		this.pollFailures = 0;
	}

	/**
	 * Opens a fresh connection to the remote port, writes the key code's bytes and closes again;
	 * any exception is logged and reported as false.
	 */
	private boolean sendKey(String key) {
		boolean success = false;

		try {
			connectToHost(host, remotePort);

			sendData(key.getBytes());
			success = true;
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			success = false;
		} finally {
			try {
				// Runs even after a failed connect; an IOException while closing is ignored so it
				// cannot change the result.
				disconnect();
			} catch (IOException e) {
			}
		}

		return success;
	}

	@Override
	public boolean changeChannelToLCN(String strLCN) {
		boolean success = false;

		try {
			for (int i = 0; i < strLCN.length(); i++) {
				// Maps each ASCII digit to 1000 plus its value, e.g. LCN "12" sends key 1001 then
				// key 1002.
				String key = String.format(Locale.US, "%d", (int) strLCN.charAt(i) - 48 + 1000);
				success = sendKey(key);
				// Stops at the first key that fails, so part of the number may already be entered
				// and OK is not sent.
				if (!success) {
					return success;
				}
			}
			sendKey("1053"); // OK key
			success = true;
		} catch (Exception e) {
			Logger.e(TAG, e.toString());
		}

		return success;
	}

	@Override
	public void start() {
		// This will enable remote => tvguide synchronisation
		if (testPort == 0 || !isEnabled() || !isControllable()) {
			return;
		}

		// Cancels any existing timers so a repeated start never leaves two polling loops running.
		stop();

		pollFailures = 0;
		pollChannelTimer = new Timer();
		// The first poll runs immediately, then every POLL_INTERVAL ms at a fixed rate on the
		// timer's own thread.
		pollChannelTimer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				pollCurrentChannel();
			}
		}, 0, POLL_INTERVAL);
	}

	@Override
	public void stop() {
		if (pollChannelTimer != null) {
			pollChannelTimer.cancel();
			pollChannelTimer = null;
		}
		if (nextProgrammeTimer != null) {
			nextProgrammeTimer.cancel();
			nextProgrammeTimer = null;
		}
	}

	private void pollCurrentChannel() {
		try {
			// Each poll uses a fresh connection to the test port and reads one reply line.
			connectToHost(host, testPort);

			String command = "GETINFO GETPROGRAM\n";
			sendData(command.getBytes());

			String res = readLine();

			Log.d(TAG, String.format("Current channel: %s", res));

			if (pollChannelTimer != null && res != null) { // timers exist when polling is enabled
				// Splits the reply into its first space-separated token and the rest of the line;
				// each piece is cut at its first '=' and only a piece whose key is exactly
				// channel_no is used.
				String[] fields = res.split(" ", 2);
				for (String p : fields) {
					String[] info = p.split("=", 2);
					if (info.length == 2) {
						if (info[0].equals("channel_no")) {
							// Parsing through Long drops leading zeros, e.g. "007" becomes "7"; a
							// non-numeric value throws and counts as a failed poll.
							final String lcn = Long.valueOf(Long.parseLong(info[1])).toString();
							final EpgChannel channel = epg.getChannelByLCN(lcn);
							// Only a change of channel notifies the manager; polling the same
							// channel repeatedly does nothing.
							if (lastChannel == null || !lastChannel.equals(channel)) {
								lastChannel = channel;
								BeldetroApplication.get(RemoteProgrammeManager.class).onRemoteUpdate(this);
								// Re-arms the end-of-programme timer for the new channel.
								scheduleNextProgramme();
							}
						}
					}
				}
			}

			pollFailures = 0;
		} catch (Exception e) {
			e.printStackTrace();
			// Uses == so the teardown runs once, on the tenth failure in a row; stop() ends
			// polling so no later polls run.
			if (++pollFailures == MAX_POLL_FAILURES) {
				try {
					stop();
					getDiscoverer().removeDevice(this);
					getDiscoverer().refresh();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		} finally {
			try {
				disconnect();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Discoverable only when the preferences enable remote control and the TV country setting is
	 * "uk", compared case-insensitively.
	 */
	public static boolean isDiscoverable() {
		return isSupported() && BeldetroApplication.get(AppPreferences.class).isRemoteControlSupported()
				&& BeldetroApplication.get(AppPreferences.class).getTVC().equalsIgnoreCase("uk");
	}

	/**
	 * Ignores the provider and returns the same answer as isDiscoverable().
	 */
	public static boolean isDiscoverableForProvider(EpgProvider p) {
		return isDiscoverable();
	}

	@Override
	public boolean isControllable() {
		// Only controllable for provider ids 1 and 2
		final CurrentProviderManager currentProviderManager = BeldetroApplication.get(CurrentProviderManager.class);
		final long currentProviderId = currentProviderManager.getCurrentProviderId();
		return (currentProviderId == 2L) || (currentProviderId == 1L);
	}

	@Override
	public boolean requiresPairing() {
		// Vestel doesn't support pairing at the moment.
		return false;
	}

	@Override
	public void finalize() {
		// Cancels both timers when the object is collected.
		stop();
	}

	@Override
	public ArrayList<RemoteProgramme> getCurrentProgrammes() {
		final ArrayList<RemoteProgramme> result = new ArrayList<RemoteProgramme>();
		// Returns an empty list when the guide has no current programme for lastChannel; otherwise
		// exactly one entry.
		final EpgProgrammeStub programme = epg.getCurrentProgrammeOnChannel(lastChannel);
		if (programme != null) {
			result.add(new RemoteProgramme(this, lastChannel, programme));
		}
		return result;
	}

	@Override
	public void startSynchronisation(RemoteProgramme programme) {
	}

	@Override
	public void stopSynchronisation(RemoteProgramme programme) {
	}

	@Override
	public String getStatus() {
		return null;
	}

	@Override
	public String getType() {
		return "vestel";
	}

	/**
	 * Probes the remote port by opening and closing a connection without sending anything.
	 */
	private boolean canConnect() {
		boolean success = false;

		try {
			connectToHost(host, remotePort);
			success = true;
		} catch (Exception e) {
			Logger.e(TAG, e.toString());
		} finally {
			try {
				disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return success;
	}

	public static void createManualDevice(final DiscoveryService discoverer, final String uniqueIdentifier,
			final String ip, final RemoteControlManager.CreateManualDeviceCallback callback) {
		// Runs on the NETWORK_EXECUTOR_LO executor; the callback is invoked from that background
		// thread, with onSuccess for a reachable device or onError if the probe fails or throws.
		new AsyncTask<Void, Void, Void>(AsyncTask.NETWORK_EXECUTOR_LO) {

			@Override
			protected Void doInBackground(Void... params) {
				try {
					// The identifier is "Vestel_" followed by the IP, and the default ports are
					// used.
					final VestelDevice remote = new VestelDevice(discoverer, "Vestel_" + ip, "Vestel", ip);
					if (remote.canConnect()) {
						callback.onSuccess(remote);
						return null;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				callback.onError();
				return null;
			}
		}.execute();
	}

	public static boolean isSupported() {
		return true;
	}

	/**
	 * Cancels any pending end-of-programme timer, then arms a new one from the current programme's
	 * end time.
	 */
	private void scheduleNextProgramme() {
		// find out when the current programme expires
		if (nextProgrammeTimer != null) {
			nextProgrammeTimer.cancel();
		}
		final ArrayList<RemoteProgramme> programmes = getCurrentProgrammes();
		// A timer is only armed if one second past the programme's end is still in the future; a
		// programme ending at T ms fires at T + 1000.
		if (programmes.size() > 0
				&& programmes.get(0).getEndTime() + 1000L > new Date().getTime()) {
			nextProgrammeTimer = new Timer();
			nextProgrammeTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					BeldetroApplication.get(RemoteProgrammeManager.class).onRemoteUpdate(VestelDevice.this);
					// Calling itself again chains the timer across consecutive programmes on the
					// same channel.
					scheduleNextProgramme();
				}

			}, new Date(programmes.get(0).getEndTime() + 1000L));
		}
	}
}
