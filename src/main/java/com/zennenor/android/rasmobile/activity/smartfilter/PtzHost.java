package com.zennenor.android.rasmobile.activity.smartfilter;

/**
 * Holder of the listener of a press-and-hold button, such as the push-to-talk button.
 */
public class PtzHost {

    /**
     * Told when the button is pressed and when it is let go.
     */
    public interface PtzListener {
        void onPressed();

        void onReleased();
    }
}
