package com.zennenor.android.redx.core;

import android.util.Log;

import com.zennenor.android.redx.CodePage;
import com.zennenor.android.redx.RSize;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/*
 * Stand-in for the engine SDK's core: the process-wide engine settings the app hands over
 * (code page, device id, OEM id, render and decoder set-up, relay server, debug mode), and the
 * bookkeeping of the open device sessions: how many are connected and how many bytes per second
 * they receive, in all and per device address. RWatcher reports its sessions here.
 */
public final class RCore {
    private static final String TAG = "RCore";
    private static final RCore instance = new RCore();

    private CodePage codePage = CodePage.Western;
    private String deviceId;
    private int oemId;
    private String coreSettings;
    private boolean debugMode;
    private int renderMode;
    private RSize renderSize = new RSize(0, 0);
    private int workerCount;
    private int bufferSize;
    private boolean hardwareDecoding;
    private String relayServer;
    private int relayServerPort;
    private String coreToken;

    // per device address: open sessions and bytes received in the current and the last second
    private final Map<String, Meter> meters = new HashMap<String, Meter>();

    private RCore() {
    }

    public static RCore getInstance() {
        return instance;
    }

    public synchronized void setCodePage(CodePage codePage) {
        this.codePage = codePage;
    }

    /** This phone's id; it is also the id the phone registers with for two-factor authentication. */
    public synchronized void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public synchronized void setOemId(int oemId) {
        this.oemId = oemId;
    }

    public synchronized void setCoreSettings(String coreSettings) {
        this.coreSettings = coreSettings;
    }

    /** With debug mode on, the engine logs what its sessions do. */
    public synchronized void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public synchronized void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
    }

    /** Size frames are delivered in; 0 x 0 delivers them in the camera's own size. */
    public synchronized void setRenderSize(RSize renderSize) {
        this.renderSize = renderSize;
    }

    public synchronized RSize getRenderSize() {
        return renderSize;
    }

    public synchronized void setWorkerCount(int workerCount) {
        this.workerCount = workerCount;
    }

    public synchronized void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    public synchronized void setHardwareDecoding(boolean hardwareDecoding) {
        this.hardwareDecoding = hardwareDecoding;
    }

    /** The relay server sessions of connection type 1 go through. */
    public synchronized void setRelayServer(String server, int port) {
        this.relayServer = server;
        this.relayServerPort = port;
    }

    public synchronized String getRelayServer() {
        return relayServer;
    }

    /** The id this phone uses for two-factor authentication: the device id set with setDeviceId. */
    public synchronized String getTwoFactorId() {
        return deviceId;
    }

    /** The engine's token for this installation, made once per process. */
    public synchronized String getCoreToken() {
        if (coreToken == null) {
            coreToken = UUID.randomUUID().toString();
        }
        return coreToken;
    }

    /** Bytes per second all connected sessions received in the last full second. */
    public synchronized int getNetworkSpeed() {
        long sum = 0;
        for (Meter meter : meters.values()) {
            sum += meter.lastSecond();
        }
        return (int) Math.min(sum, Integer.MAX_VALUE);
    }

    /** Bytes per second the sessions to this address received in the last full second. */
    public synchronized int getSiteSpeed(String address) {
        Meter meter = meters.get(key(address));
        return meter == null ? 0 : (int) Math.min(meter.lastSecond(), Integer.MAX_VALUE);
    }

    /** Number of connected device sessions. */
    public synchronized int getConnectionCount() {
        int count = 0;
        for (Meter meter : meters.values()) {
            count += meter.sessions;
        }
        return count;
    }

    /** Called by a session when it has connected to the address. */
    public synchronized void sessionOpened(String address) {
        String meterKey = key(address);
        Meter meter = meters.get(meterKey);
        if (meter == null) {
            meter = new Meter();
            meters.put(meterKey, meter);
        }
        meter.sessions++;
        log("session opened to " + address);
    }

    /** Called by a session when it has closed. */
    public synchronized void sessionClosed(String address) {
        String meterKey = key(address);
        Meter meter = meters.get(meterKey);
        if (meter != null && --meter.sessions <= 0) {
            meters.remove(meterKey);
        }
        log("session closed to " + address);
    }

    /** Called by a session for every block of bytes it receives. */
    public synchronized void countBytes(String address, int bytes) {
        Meter meter = meters.get(key(address));
        if (meter != null) {
            meter.add(bytes);
        }
    }

    /** Logs the message when debug mode is on. */
    public void log(String message) {
        boolean on;
        synchronized (this) {
            on = debugMode;
        }
        if (on) {
            Log.d(TAG, message);
        }
    }

    private static String key(String address) {
        return address == null ? "" : address.trim().toLowerCase();
    }

    private static final class Meter {
        int sessions;
        long second;
        long current;
        long last;

        void add(int bytes) {
            roll();
            current += bytes;
        }

        long lastSecond() {
            roll();
            return last;
        }

        private void roll() {
            long now = System.currentTimeMillis() / 1000;
            if (now != second) {
                last = now == second + 1 ? current : 0;
                current = 0;
                second = now;
            }
        }
    }
}
