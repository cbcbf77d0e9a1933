package com.zennenor.android.rasmobile.redx;

/**
 * Whether a camera of the connected device shows video: no video yet, live video (value 1), or
 * covert (hidden from this user).
 */
public enum VideoState {
    NO_VIDEO(0),
    ACTIVE(1),
    COVERT(2);

    private final int value;

    VideoState(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
