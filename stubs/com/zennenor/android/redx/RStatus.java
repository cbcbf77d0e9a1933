package com.zennenor.android.redx;

/*
 * Stand-in for the engine SDK: the state a device reports to a session: its cameras and titles,
 * alarm outputs, alarm beep, audio, the PTZ position and PTZ (motion) mode of each camera, and
 * whether the session is playing recorded video.
 */
public class RStatus {
    private final RString[] cameraTitles;
    private final boolean[] alarmOuts;
    private final boolean alarmBeepOn;
    private final boolean audio;
    private final int[][] ptzPositions;
    private final boolean[] ptzModes;
    private final boolean playing;

    /** ptzPositions[camera] is {pan, tilt, zoom, focus, iris}. The arrays are copied. */
    public RStatus(RString[] cameraTitles, boolean[] alarmOuts, boolean alarmBeepOn, boolean audio,
            int[][] ptzPositions, boolean[] ptzModes, boolean playing) {
        this.cameraTitles = cameraTitles.clone();
        this.alarmOuts = alarmOuts.clone();
        this.alarmBeepOn = alarmBeepOn;
        this.audio = audio;
        this.ptzPositions = new int[ptzPositions.length][];
        for (int i = 0; i < ptzPositions.length; i++) {
            this.ptzPositions[i] = ptzPositions[i].clone();
        }
        this.ptzModes = ptzModes.clone();
        this.playing = playing;
    }

    public int getCameraCount() {
        return cameraTitles.length;
    }

    public RString getCameraTitle(int camera) {
        return cameraTitles[camera];
    }

    /** One entry per alarm output, true when it is on. */
    public boolean[] getAlarmOuts() {
        return alarmOuts.clone();
    }

    public boolean isAlarmBeepOn() {
        return alarmBeepOn;
    }

    public boolean hasAudio() {
        return audio;
    }

    /** {pan, tilt, zoom, focus, iris} of the camera. */
    public int[] getPtzPosition(int camera) {
        return ptzPositions[camera].clone();
    }

    /** True while the camera is in PTZ (motion) mode, between a start and a stop motion command. */
    public boolean isPtzMode(int camera) {
        return ptzModes[camera];
    }

    public boolean isPlaying() {
        return playing;
    }
}
