package com.zennenor.android.rasmobile.redx;

/**
 * What a video pane shows: nothing yet, live video, no video from its camera, no connection, or
 * a covert camera. The int values travel in RRendererWrapper.RenderListener.onPaneStatusChanged.
 */
public enum PaneStatus {
    BLANK(0),
    ACTIVE(1),
    NO_VIDEO(2),
    NOT_CONNECTED(3),
    COVERT(4);

    private final int value;

    PaneStatus(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /** The status with this value; unknown values are BLANK. */
    public static PaneStatus fromInt(int value) {
        for (PaneStatus status : values()) {
            if (status.value == value) {
                return status;
            }
        }
        return BLANK;
    }
}
