package com.zennenor.android.redx.watcher;

import com.zennenor.android.redx.StandInDevice;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/*
 * Stand-in for the engine SDK: the state of the one stand-in device, shared by every session
 * connected to it: self-guard, siren, alarm outputs, alarm beep, the PTZ position and mode of
 * each camera, and the phones registered for two-factor authentication (by device id). It lives
 * as long as the process. It also knows the connected sessions, so that a change made by one
 * session is reported to all of them.
 */
final class DeviceState {
    static final int GUARD_ON = 1;
    static final int GUARD_OFF = 2;

    // PTZ position fields
    static final int PAN = 0, TILT = 1, ZOOM = 2, FOCUS = 3, IRIS = 4;

    static final DeviceState INSTANCE = new DeviceState();

    private int selfGuard = GUARD_OFF;
    private long sirenUntil;
    private final boolean[] alarmOuts = new boolean[StandInDevice.ALARM_OUTS];
    private boolean alarmBeep;
    private final int[][] ptz = new int[StandInDevice.CAMERA_COUNT][5];
    private final boolean[] ptzModes = new boolean[StandInDevice.CAMERA_COUNT];
    private final Set<String> tfaDevices = new HashSet<String>();
    private final Set<RWatcher.Session> sessions = new HashSet<RWatcher.Session>();
    private final Set<RWatcher.Session> guardWatchers = new HashSet<RWatcher.Session>();

    private DeviceState() {
    }

    synchronized void join(RWatcher.Session session) {
        sessions.add(session);
    }

    synchronized void leave(RWatcher.Session session) {
        sessions.remove(session);
        guardWatchers.remove(session);
    }

    /** The connected sessions, to tell them about a change. */
    synchronized List<RWatcher.Session> sessions() {
        return new ArrayList<RWatcher.Session>(sessions);
    }

    // ---- self-guard and siren

    synchronized int getSelfGuard() {
        return selfGuard;
    }

    synchronized void setSelfGuard(int status) {
        selfGuard = status;
    }

    /** The session wants (or no longer wants) to hear every self-guard change. */
    synchronized void watchGuard(RWatcher.Session session, boolean on) {
        if (on) {
            guardWatchers.add(session);
        } else {
            guardWatchers.remove(session);
        }
    }

    synchronized List<RWatcher.Session> guardWatchers() {
        return new ArrayList<RWatcher.Session>(guardWatchers);
    }

    /** Sounds the siren for StandInDevice.SIREN_SECONDS from now; false when it is sounding already. */
    synchronized boolean startSiren(long now) {
        if (now < sirenUntil) {
            return false;
        }
        sirenUntil = now + StandInDevice.SIREN_SECONDS * 1000L;
        return true;
    }

    // ---- alarm outputs and beep

    synchronized void setAlarmOut(int index, boolean on) {
        alarmOuts[index] = on;
    }

    synchronized boolean[] getAlarmOuts() {
        return alarmOuts.clone();
    }

    synchronized void setAlarmBeep(boolean on) {
        alarmBeep = on;
    }

    synchronized boolean isAlarmBeepOn() {
        return alarmBeep;
    }

    // ---- PTZ

    /** Applies one step of a movement command (see CommandMapper for the numbers). */
    synchronized void step(int camera, int command) {
        int[] p = ptz[camera];
        switch (command) {
            case 0: p[TILT]++; break;
            case 1: p[TILT]--; break;
            case 2: p[PAN]--; break;
            case 3: p[PAN]++; break;
            case 4: p[TILT]++; p[PAN]--; break;
            case 5: p[TILT]++; p[PAN]++; break;
            case 6: p[TILT]--; p[PAN]--; break;
            case 7: p[TILT]--; p[PAN]++; break;
            case 10: p[ZOOM]--; break;
            case 11: p[ZOOM]++; break;
            case 12: p[FOCUS]--; break;
            case 13: p[FOCUS]++; break;
            case 14: p[IRIS]--; break;
            case 15: p[IRIS]++; break;
            default: break;
        }
        keepInRange(p);
    }

    /** Moves pan and tilt by the given degrees. */
    synchronized void turn(int camera, int panDegrees, int tiltDegrees) {
        ptz[camera][PAN] += panDegrees;
        ptz[camera][TILT] += tiltDegrees;
        keepInRange(ptz[camera]);
    }

    synchronized void setPtz(int camera, int field, int value) {
        ptz[camera][field] = value;
        keepInRange(ptz[camera]);
    }

    /** Back to the home position. */
    synchronized void home(int camera) {
        ptz[camera] = new int[5];
    }

    synchronized void setPtzMode(int camera, boolean on) {
        ptzModes[camera] = on;
    }

    synchronized boolean isPtzMode(int camera) {
        return ptzModes[camera];
    }

    synchronized int[][] getPtz() {
        int[][] copy = new int[ptz.length][];
        for (int i = 0; i < ptz.length; i++) {
            copy[i] = ptz[i].clone();
        }
        return copy;
    }

    synchronized boolean[] getPtzModes() {
        return ptzModes.clone();
    }

    // pan wraps at 360 degrees, tilt stays within -90..90, zoom, focus and iris within 0..100
    private static void keepInRange(int[] p) {
        p[PAN] = ((p[PAN] % 360) + 360) % 360;
        p[TILT] = Math.max(-90, Math.min(90, p[TILT]));
        for (int i = ZOOM; i <= IRIS; i++) {
            p[i] = Math.max(0, Math.min(100, p[i]));
        }
    }

    // ---- two-factor authentication

    /** Registers the phone; false when it was registered already. */
    synchronized boolean registerPhone(String deviceId) {
        return tfaDevices.add(deviceId);
    }

    synchronized boolean isPhoneRegistered(String deviceId) {
        return tfaDevices.contains(deviceId);
    }
}
