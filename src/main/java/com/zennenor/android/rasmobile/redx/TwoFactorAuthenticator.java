package com.zennenor.android.rasmobile.redx;

import android.content.Context;

import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.redx.RDisconnectInfo;
import com.zennenor.android.redx.core.RCore;
import com.zennenor.android.redx.watcher.RWatcher;
import com.zennenor.android.redx.watcher.RWatcherListener;
import com.revo.android.revomobile.R;

/**
 * Two-factor registration and verification of this phone with one site, over an engine session.
 *
 * connect(site) opens the session; once it is up the listener hears onRequestAuthentication and
 * the caller sends register or verify. verify(site) does both steps itself with this phone's
 * two-factor id: a verified or failed answer comes as onVerificationResult, "this phone is not
 * registered" as onRequestAuthentication, so the caller can register. Listener calls come off
 * the UI thread.
 */
public class TwoFactorAuthenticator {
    private static final String TAG = "TwoFactorAuthenticator";

    private static final int IDLE = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;

    private static final int VERIFICATION_NOT_REGISTERED = 1;

    private RWatcher watcher = null;
    private volatile Listener listener = null;
    private volatile int state = IDLE;
    private SiteInfo site = null;
    private boolean verifyOnConnect = false;
    private volatile boolean autoVerifying = false;

    /**
     * What the session reports. Results: result 1 is success. registerResult 1 registered, 2
     * registered already, 3 not supported by the device, 0 no id. verificationResult 2 verified
     * (registered), 1 not registered, 3 not supported by the device.
     */
    public interface Listener {
        void onRegisterResult(int result, int registerResult);

        void onRequestAuthentication();

        void onVerificationResult(int result, int verificationResult);

        void onDisconnected(int whyDisconnect, int channelmask, RDisconnectInfo attachment);
    }

    /**
     * A site's two-factor state as saved with the site: Register until this phone is registered
     * with it, then Verify.
     */
    public enum TfaState {
        Register(0, R.string.RS_TFA_REGISTER),
        Verify(1, R.string.RS_TFA_VERIFY);

        private final int value;
        private final int labelId;

        TfaState(int value, int labelId) {
            this.value = value;
            this.labelId = labelId;
        }

        public int value() {
            return value;
        }

        /**
         * The state saved as value; an unknown value reads as Register.
         */
        public static TfaState fromValue(int value) {
            for (TfaState state : values()) {
                if (state.value == value) {
                    return state;
                }
            }
            return Register;
        }

        public String toTranslationString(Context context) {
            return context.getString(labelId);
        }
    }

    public TwoFactorAuthenticator() {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Starts connecting to the site. Returns a negative value when the session cannot start (one
     * is already open or opening).
     */
    public synchronized int connect(SiteInfo site) {
        if (state != IDLE) {
            return -1;
        }
        if (watcher == null) {
            watcher = new RWatcher();
            watcher.setListener(watcherListener);
        }
        this.site = site;
        this.verifyOnConnect = false;
        state = CONNECTING;
        final int result = watcher.connect(site.getConnectionType(), site.getAddress(), site.getPort(),
                site.getUserId(), site.getPassword(), site.getConnectOption(), site.getServerId(), site.getServerKey());
        if (result < 0) {
            state = IDLE;
        }
        return result;
    }

    public boolean isConnecting() {
        return state == CONNECTING;
    }

    public boolean isConnected() {
        return state == CONNECTED;
    }

    /**
     * Closes the session; onDisconnected(1, ...) follows.
     */
    public synchronized void disconnect() {
        if (watcher != null) {
            watcher.disconnect();
        }
    }

    /**
     * Closes the session without telling the listener; the authenticator can connect again.
     */
    public synchronized void release() {
        listener = null;
        if (watcher != null) {
            watcher.setListener(null);
            watcher.disconnect();
            watcher = null;
        }
        state = IDLE;
    }

    /**
     * The site of the current or last session; the same object the caller passed in.
     */
    public SiteInfo getSite() {
        return site;
    }

    /**
     * Registers this phone with the connected site. The device keeps the id; the name is the
     * caller's label for it.
     */
    public synchronized void register(String deviceId, String deviceName) {
        if (watcher != null) {
            watcher.requestTwoFactorAuthenticationRegister(deviceId);
        }
    }

    /**
     * Asks the connected site whether this phone is registered.
     */
    public synchronized void verify(String deviceId, String deviceName) {
        if (watcher != null) {
            watcher.requestTwoFactorAuthenticationVerification(deviceId);
        }
    }

    /**
     * Connects to the site and verifies this phone's two-factor id there.
     */
    public synchronized void verify(SiteInfo site) {
        if (connect(site) >= 0) {
            verifyOnConnect = true;
        }
    }

    public static String getResultMessage(Context context, int result) {
        return context.getString(result == 1 ? R.string.RS_TFA_RESULT_SUCCESS : R.string.RS_TFA_RESULT_FAILED);
    }

    /**
     * The detail of a register answer, or "" when there is none.
     */
    public static String getRegisterResultMessage(Context context, int registerResult) {
        switch (registerResult) {
            case 0:
                return context.getString(R.string.RS_TFA_NO_DEVICE_ID);
            case 1:
                return context.getString(R.string.RS_TFA_REGISTERED);
            case 2:
                return context.getString(R.string.RS_TFA_ALREADY_REGISTERED);
            case 3:
                return context.getString(R.string.RS_TFA_NOT_SUPPORTED);
            default:
                return "";
        }
    }

    /**
     * The detail of a verification answer, or "" when there is none.
     */
    public static String getVerificationResultMessage(Context context, int verificationResult) {
        switch (verificationResult) {
            case 1:
                return context.getString(R.string.RS_TFA_NOT_REGISTERED);
            case 2:
                return context.getString(R.string.RS_TFA_VERIFIED);
            case 3:
                return context.getString(R.string.RS_TFA_NOT_SUPPORTED);
            default:
                return "";
        }
    }

    private final RWatcherListener watcherListener = new RWatcherListener() {
        @Override
        public void onConnected() {
            final boolean verifyNow;
            final RWatcher w;
            synchronized (TwoFactorAuthenticator.this) {
                state = CONNECTED;
                verifyNow = verifyOnConnect;
                verifyOnConnect = false;
                w = watcher;
            }
            if (verifyNow) {
                autoVerifying = true;
                if (w != null) {
                    w.requestTwoFactorAuthenticationVerification(RCore.getInstance().getTwoFactorId());
                }
                return;
            }
            final Listener l = listener;
            if (l != null) {
                l.onRequestAuthentication();
            }
        }

        @Override
        public void onDisconnected(int whyDisconnect, int channelMask, RDisconnectInfo info) {
            synchronized (TwoFactorAuthenticator.this) {
                state = IDLE;
                verifyOnConnect = false;
                autoVerifying = false;
            }
            final Listener l = listener;
            if (l != null) {
                l.onDisconnected(whyDisconnect, channelMask, info);
            }
        }

        @Override
        public void onReceiveTwoFactorAuthenticationRegisterResult(int result, int registerResult) {
            final Listener l = listener;
            if (l != null) {
                l.onRegisterResult(result, registerResult);
            }
        }

        @Override
        public void onReceiveTwoFactorAuthenticationVerificationResult(int result, int verificationResult) {
            final Listener l = listener;
            if (l == null) {
                return;
            }
            final boolean wasAutoVerifying = autoVerifying;
            autoVerifying = false;
            if (wasAutoVerifying && verificationResult == VERIFICATION_NOT_REGISTERED) {
                l.onRequestAuthentication();
            } else {
                l.onVerificationResult(result, verificationResult);
            }
        }
    };
}
