package com.zennenor.android.redx;

/* Stand-in for the engine SDK: a recorded event (its time, the camera, and its type; 1 is motion). */
public class REvent {
    private final RDateTime time;
    private final int camera;
    private final int type;

    public REvent(RDateTime time, int camera, int type) {
        this.time = time;
        this.camera = camera;
        this.type = type;
    }

    public RDateTime getTime() {
        return time;
    }

    public int getCamera() {
        return camera;
    }

    public int getType() {
        return type;
    }
}
