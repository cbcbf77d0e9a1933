package com.zennenor.android.rasmobile.activity.overlay;

/**
 * Tells the screen when the user starts scrolling the video pages and when the scroll has
 * settled, so it can hide and restore its controls.
 */
public interface ScrollDelegate {
    boolean onScrollStarted();

    boolean onScrollStopped();
}
