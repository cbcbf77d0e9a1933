package com.zennenor.android.rasmobile.activity.overlay;

/**
 * Lets a pane ask whether region selection is allowed and hand over the selected rectangle.
 */
public interface VideoRoiDelegate {
    public boolean isRoiLocked();
    public boolean canSelectRoi();
    public boolean onRoiSelected(float x1, float y1, float x2, float y2, int viewWidth, int viewHeight);
}
