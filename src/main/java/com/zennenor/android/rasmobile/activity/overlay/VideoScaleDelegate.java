package com.zennenor.android.rasmobile.activity.overlay;

import com.zennenor.android.rasmobile.activity.gesture.TouchGestureDetector;

/**
 * Lets a pane ask whether scaling is allowed and hand over a scale gesture's start and end points.
 */
public interface VideoScaleDelegate {
    public default boolean isScaleLocked() { return false; }
    public default boolean canScale() { return true; }
    public boolean onScaleGesture(TouchGestureDetector.TouchPoint start, TouchGestureDetector.TouchPoint end);

    /** A scale gesture has ended. */
    public boolean onScaleEnd();

    /** Zoom and motion are stopped. */
    public boolean reset();
}
