package com.zennenor.android.redx;

/*
 * Stand-in for the engine SDK (com.zennenor.android.redx): the settings of the one recorder
 * device the stand-in engine talks to. Edit the values here to change the device.
 *
 * The device answers only on this machine: a site whose address is "localhost" or starts with
 * "127." and whose user and password match USER and PASSWORD connects; any other address or a
 * wrong password fails with a disconnect reason.
 */
public final class StandInDevice {

    // account of the device
    public static final String USER = "admin";
    public static final String PASSWORD = "admin";

    // name the device reports when it is scanned
    public static final String NAME = "Stand-in recorder";

    // cameras: count, title pattern (%d is the camera number from 1) and frame format
    public static final int CAMERA_COUNT = 4;
    public static final String CAMERA_TITLE = "Camera %d";
    public static final int FRAME_WIDTH = 320;
    public static final int FRAME_HEIGHT = 240;
    public static final int FRAMES_PER_SECOND = 2;

    // what else the device has
    public static final int ALARM_OUTS = 2;
    public static final boolean AUDIO = true;
    public static final boolean TWO_FACTOR = true;
    public static final int SIREN_SECONDS = 3;
    // feature ids RWatcher.isFeatureSupported answers true for (105 is self-guard)
    public static final int[] FEATURES = { 105 };

    // recording window: today and the days before it, from one hour up to (not including)
    // another on each day, never later than now; one motion event every EVENT_MINUTES
    public static final int RECORDED_DAYS = 7;
    public static final int RECORDING_FROM_HOUR = 8;
    public static final int RECORDING_TO_HOUR = 20;
    public static final int EVENT_MINUTES = 30;

    private StandInDevice() {
    }

    /** True when the address names this machine: "localhost" or an address starting with "127.". */
    public static boolean isThisMachine(String address) {
        if (address == null) {
            return false;
        }
        String host = address.trim().toLowerCase();
        return host.equals("localhost") || host.startsWith("127.");
    }
}
