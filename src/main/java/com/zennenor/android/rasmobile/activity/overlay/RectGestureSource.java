package com.zennenor.android.rasmobile.activity.overlay;

/**
 * Callbacks between a capture and the overlay of the panes being captured.
 */
public class RectGestureSource {

    /**
     * Called when a capture starts, so the overlay can be put back to its plain state for the
     * given pane.
     */
    public interface CaptureCallbacks {
        void onReset(int pane);
    }
}
