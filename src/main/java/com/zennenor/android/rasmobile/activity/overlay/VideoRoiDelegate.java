package com.zennenor.android.rasmobile.activity.overlay;

/**
 * Lets a pane ask whether region selection is allowed and hand over the selected rectangle.
 */
public interface VideoRoiDelegate {
    public default boolean isRoiLocked() { return false; }
    public default boolean canSelectRoi() { return true; }
    public boolean onRoiSelected(float x1, float y1, float x2, float y2, int viewWidth, int viewHeight);

    /** Region selection starts again: the filter settings are re-applied. */
    public boolean onRoiRestored();

    /** The region is dropped and the filter turned off. */
    public boolean reset();
}
