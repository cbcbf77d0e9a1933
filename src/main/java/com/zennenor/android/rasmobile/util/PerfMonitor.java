package com.zennenor.android.rasmobile.util;

import android.net.TrafficStats;
import android.os.Process;
import android.os.SystemClock;

/**
 * Measures the rate at which this app receives data while video plays. The screen calls update()
 * on each frame; the rate is taken again once a second has passed.
 */
public class PerfMonitor {
    private static final long INTERVAL_MILLIS = 1000;

    private volatile boolean started = false;
    private long lastBytes;
    private long lastTime;
    private volatile float value = 0f;

    public void start() {
        lastBytes = receivedBytes();
        lastTime = SystemClock.elapsedRealtime();
        value = 0f;
        started = true;
    }

    public void stop() {
        started = false;
        value = 0f;
    }

    public boolean isStarted() {
        return started;
    }

    public void update() {
        if (!started) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        long elapsed = now - lastTime;
        if (elapsed < INTERVAL_MILLIS) {
            return;
        }
        long bytes = receivedBytes();
        // bits per millisecond are kilobits per second
        value = (bytes - lastBytes) * 8f / elapsed;
        lastBytes = bytes;
        lastTime = now;
    }

    /** The last measured rate in kilobits per second; 0 before the first second has passed. */
    public float getValue() {
        return value;
    }

    private static long receivedBytes() {
        long bytes = TrafficStats.getUidRxBytes(Process.myUid());
        return bytes == TrafficStats.UNSUPPORTED ? 0 : bytes;
    }
}
