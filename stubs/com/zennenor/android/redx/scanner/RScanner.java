package com.zennenor.android.redx.scanner;

import com.zennenor.android.redx.RDeviceInfo;
import com.zennenor.android.redx.RScanInfo;
import com.zennenor.android.redx.StandInDevice;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/*
 * Stand-in for the engine SDK's scanner: looks for a recorder at one target. The stand-in
 * device is found when the target address is this machine (localhost or 127.x.x.x); any other
 * target finds nothing. The scan runs on the scanner's own thread and reports to the listener
 * there; the device found stays the scanner's current device until disconnect or the next scan.
 */
public class RScanner {
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private volatile RScannerListener listener;
    private volatile boolean scanning;
    private volatile boolean cancelled;
    private volatile boolean released;
    private volatile RDeviceInfo device;

    public RScanner() {
    }

    public void setListener(RScannerListener listener) {
        this.listener = listener;
    }

    /** Starts scanning the target; false when a scan is already running or the scanner is released. */
    public synchronized boolean scan(final RScanInfo info) {
        if (released || scanning) {
            return false;
        }
        scanning = true;
        cancelled = false;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                runScan(info);
            }
        });
        return true;
    }

    public boolean isScanning() {
        return scanning;
    }

    /** Ends the running scan; it reports onScanFinished(-1, ...). */
    public void cancel() {
        cancelled = true;
    }

    /** Forgets the device the last scan found. */
    public void disconnect() {
        device = null;
    }

    /** Cancels any scan and stops the scanner's thread; the scanner cannot scan again. */
    public synchronized void release() {
        released = true;
        cancelled = true;
        device = null;
        worker.shutdown();
    }

    private void runScan(RScanInfo info) {
        RScannerListener l = listener;
        if (l != null) {
            l.onScanProgress(0, 0);
        }
        int found = 0;
        if (!cancelled && StandInDevice.isThisMachine(info.getAddress())) {
            RDeviceInfo foundDevice = new RDeviceInfo(1, StandInDevice.NAME, info.getAddress(), info.getAddress(),
                    info.getPort(), "", "", StandInDevice.TWO_FACTOR);
            device = foundDevice;
            found = 1;
            l = listener;
            if (l != null) {
                l.onDeviceScanned(0, foundDevice);
            }
        }
        boolean wasCancelled = cancelled;
        scanning = false;
        l = listener;
        if (l != null) {
            if (!wasCancelled) {
                l.onScanProgress(100, found);
            }
            l.onScanFinished(wasCancelled ? -1 : 0, found);
        }
    }
}
