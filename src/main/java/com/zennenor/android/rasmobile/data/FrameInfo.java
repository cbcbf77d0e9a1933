package com.zennenor.android.rasmobile.data;

import com.zennenor.android.redx.RSize;

/**
 * What live view learns from a camera's frame: which camera it came from and its size.
 */
public class FrameInfo {
    public int cameraIndex;
    public RSize resolution;

    public FrameInfo(int cameraIndex, RSize resolution) {
        this.cameraIndex = cameraIndex;
        this.resolution = resolution;
    }
}
