package com.zennenor.android.nsok;

import com.zennenor.android.redx.RNSOKDeviceInfo;
import com.zennenor.android.redx.RString;
import com.zennenor.android.redx.StandInDevice;

/*
 * Stand-in for the NSOK sign-in server (the real one cannot be had here). It signs in the one
 * user configured below and refuses any other user or password. The signed-in user gets the
 * authority level and the device list set here: one device, the stand-in recorder on this
 * machine (see StandInDevice), so its sites connect.
 */
public final class NsokServer {

    // the user the server knows
    public static final String USER_ID = "nsok";
    public static final String PASSWORD = "nsok";
    // 1 and 2 may watch and search, 3 may not watch
    public static final int AUTH_LEVEL = 1;

    // the user's device
    public static final String DEVICE_NAME = "NSOK recorder";
    public static final String DEVICE_ADDRESS = "127.0.0.1";
    public static final int DEVICE_PORT = 8016;
    public static final String DEVICE_TOKEN = "nsok-token";

    /** What a sign-in gives: the user's authority level and devices. */
    public static final class Account {
        public final int authLevel;
        public final RNSOKDeviceInfo[] devices;

        Account(int authLevel, RNSOKDeviceInfo[] devices) {
            this.authLevel = authLevel;
            this.devices = devices;
        }
    }

    private NsokServer() {
    }

    /** The account for this user and password, or null when the server refuses them. */
    public static Account signIn(String userId, String password) {
        if (!USER_ID.equals(userId) || !PASSWORD.equals(password)) {
            return null;
        }
        RNSOKDeviceInfo device = new RNSOKDeviceInfo();
        device._name = new RString(DEVICE_NAME);
        device._id = new RString(StandInDevice.USER);
        device._password = new RString(StandInDevice.PASSWORD);
        device._ipAddress = new RString(DEVICE_ADDRESS);
        device._token = new RString(DEVICE_TOKEN);
        device._isUseFEN = false;
        device._watchPort = DEVICE_PORT;
        return new Account(AUTH_LEVEL, new RNSOKDeviceInfo[] { device });
    }
}
