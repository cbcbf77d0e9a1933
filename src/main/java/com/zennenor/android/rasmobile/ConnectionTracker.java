package com.zennenor.android.rasmobile;

/**
 * Tells the watch screen when the connected site reports its status (MainApp.onStatusLoaded,
 * MainApp.onDeviceStatusLoaded). One listener of each kind; null removes it. Listeners are called
 * on the engine's callback thread.
 */
public class ConnectionTracker {
    private static final String TAG = "ConnectionTracker";

    public interface OnStatusChangeListener {
        void onStatusChange();
    }

    public interface OnDeviceStatusChangeListener {
        void onDeviceStatusChange();
    }

    private volatile OnStatusChangeListener mStatusListener;
    private volatile OnDeviceStatusChangeListener mDeviceStatusListener;

    public void setOnStatusChangeListener(OnStatusChangeListener listener) {
        mStatusListener = listener;
    }

    public void setOnDeviceStatusChangeListener(OnDeviceStatusChangeListener listener) {
        mDeviceStatusListener = listener;
    }

    void statusChanged() {
        OnStatusChangeListener listener = mStatusListener;
        if (listener != null) {
            listener.onStatusChange();
        }
    }

    void deviceStatusChanged() {
        OnDeviceStatusChangeListener listener = mDeviceStatusListener;
        if (listener != null) {
            listener.onDeviceStatusChange();
        }
    }
}
