package com.zennenor.android.redx.scanner;

import com.zennenor.android.redx.RDeviceInfo;

/*
 * Stand-in for the engine SDK: what an RScanner reports. Calls come on the scanner's own
 * thread, never on the UI thread.
 */
public interface RScannerListener {

    /** A login to a scanned device ended (the stand-in scanner does not log in, so it does not call this). */
    void onDeviceAuthenticated(boolean result, RDeviceInfo deviceInfo);

    /** A device was found at the target; index counts the devices found in this scan from 0. */
    void onDeviceScanned(int index, RDeviceInfo deviceInfo);

    /** The scan ended: result 0 when it ran to its end, -1 when it was cancelled. */
    void onScanFinished(int result, int newFoundCount);

    void onScanProgress(int percent, int totalFound);
}
