package com.zennenor.android.rasmobile.activity.overlay;

import com.zennenor.android.rasmobile.activity.gesture.TouchGestureDetector;

/**
 * Lets a pane ask whether scaling is allowed and hand over a scale gesture's start and end points.
 */
public interface VideoScaleDelegate {
    public boolean isScaleLocked();
    public boolean canScale();
    public boolean onScaleGesture(TouchGestureDetector.TouchPoint start, TouchGestureDetector.TouchPoint end);
}
