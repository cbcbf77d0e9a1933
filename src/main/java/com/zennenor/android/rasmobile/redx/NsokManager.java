package com.zennenor.android.rasmobile.redx;

import com.zennenor.android.nsok.NsokServer;
import com.zennenor.android.redx.RNSOKDeviceInfo;

/**
 * The NSOK build's sign-in: signs the user in at the NSOK server and keeps the signed-in user,
 * with the authority level and the devices the server gave. Used only in an NSOK build.
 */
public class NsokManager {

    private static final NsokManager instance = new NsokManager();

    /** The signed-in user. */
    public static class User {
        private final int authLevel;
        private final RNSOKDeviceInfo[] devices;

        User(int authLevel, RNSOKDeviceInfo[] devices) {
            this.authLevel = authLevel;
            this.devices = devices;
        }

        /** 1 and 2 may watch and search; 3 may not watch. */
        public int getAuthLevel() {
            return authLevel;
        }

        public RNSOKDeviceInfo[] getDevices() {
            return devices;
        }
    }

    private User user = null;
    private boolean connected = false;

    private NsokManager() {
    }

    public static NsokManager getInstance() {
        return instance;
    }

    /**
     * Signs in at the server; blocks while the server answers, so call it off the UI thread.
     * False when the server refuses the user or password.
     */
    public boolean login(String userId, String password) {
        synchronized (this) {
            connected = true;
        }
        NsokServer.Account account = NsokServer.signIn(userId, password);
        synchronized (this) {
            connected = false;
            user = (account != null) ? new User(account.authLevel, account.devices) : null;
            return user != null;
        }
    }

    public synchronized boolean isLoggedIn() {
        return user != null;
    }

    /** The signed-in user, or null. */
    public synchronized User getUser() {
        return user;
    }

    /** True while a sign-in is talking to the server. */
    public synchronized boolean isConnected() {
        return connected;
    }

    /** Ends the connection to the server; the user stays signed in. */
    public synchronized void close() {
        connected = false;
    }

    public synchronized void logout() {
        close();
        user = null;
    }
}
