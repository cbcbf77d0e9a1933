package com.zennenor.android.rasmobile.redx;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * What the connected device (or the devices of a layout) offers, camera by camera, as last
 * reported in their status: titles, audio, PTZ and alarm outputs.
 * Camera numbers are the live screen's: the cameras of all devices one after another.
 */
public class RedxSession {
    /** PTZ capability bits: radial, linear, focus, exposure, aux, zoom. */
    public static final int PTZ_RADIAL = 0x1;
    public static final int PTZ_LINEAR = 0x2;
    public static final int PTZ_FOCUS = 0x4;
    public static final int PTZ_EXPOSURE = 0x8;
    public static final int PTZ_AUX = 0x20;
    public static final int PTZ_ZOOM = 0x100;

    private final List<String> titles = new ArrayList<String>();
    private final List<Boolean> audio = new ArrayList<Boolean>();
    private final List<Integer> alarmOutCounts = new ArrayList<Integer>();

    /** Adds a camera of a device, in screen order. */
    synchronized void addCamera(String title, boolean hasAudio, int alarmOuts) {
        titles.add(title);
        audio.add(hasAudio);
        alarmOutCounts.add(alarmOuts);
    }

    synchronized void setCamera(int camera, String title, boolean hasAudio, int alarmOuts) {
        if (camera >= 0 && camera < titles.size()) {
            titles.set(camera, title);
            audio.set(camera, hasAudio);
            alarmOutCounts.set(camera, alarmOuts);
        }
    }

    public synchronized int getCameraCount() {
        return titles.size();
    }

    public synchronized boolean supportsListen(int camera) {
        return camera >= 0 && camera < audio.size() && audio.get(camera);
    }

    /** The device takes the phone's audio wherever it gives audio. */
    public synchronized boolean supportsTalk(int camera) {
        return supportsListen(camera);
    }

    public boolean hasAudio(int camera) {
        return supportsListen(camera);
    }

    /**
     * ACTIVE for every camera the devices report, from the connection on: their status tells of
     * no camera without video or covert. The live screen offers capture and the smart filter by
     * it as soon as it connects, before the first frame arrives.
     */
    public synchronized VideoState getVideoState(int camera) {
        return camera >= 0 && camera < titles.size() ? VideoState.ACTIVE : VideoState.NO_VIDEO;
    }

    /**
     * The PTZ bits of the camera as shown by the render channel: none when the channel does not
     * exist. The devices move every camera (directions, zoom, focus, iris, home and auto focus).
     */
    public synchronized int getPtzCapabilities(int rendererId, int camera) {
        if (RRendererWrapper.getInstance().getRenderer(rendererId) == null || camera < 0 || camera >= titles.size()) {
            return 0;
        }
        return PTZ_RADIAL | PTZ_LINEAR | PTZ_FOCUS | PTZ_EXPOSURE | PTZ_AUX | PTZ_ZOOM;
    }

    /** Per camera, the text for the pane's info line: its number. */
    public synchronized String[] getCameraInfo() {
        String[] info = new String[titles.size()];
        for (int i = 0; i < info.length; i++) {
            info[i] = "CAM" + (i + 1);
        }
        return info;
    }

    /** Whether the panes of the render channel show the camera number beside the frame size. */
    public boolean getDisplayInfo(int rendererId) {
        return RRendererWrapper.getInstance().getRenderer(rendererId) != null;
    }

    public synchronized String[] getCameraNames(Context context) {
        return titles.toArray(new String[titles.size()]);
    }

    /** The alarm output channels of the camera's device, ascending. */
    public synchronized int[] getAlarmOutChannels(int camera) {
        int count = camera >= 0 && camera < alarmOutCounts.size() ? alarmOutCounts.get(camera) : 0;
        int[] channels = new int[count];
        for (int i = 0; i < count; i++) {
            channels[i] = i;
        }
        return channels;
    }
}
