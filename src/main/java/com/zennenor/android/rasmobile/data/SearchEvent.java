package com.zennenor.android.rasmobile.data;

import com.zennenor.android.redx.RSize;

/**
 * A recorded frame played back by search: the camera, the camera's title shown on its pane, the
 * frame's recorded time in milliseconds and its size.
 */
public class SearchEvent {
    public int camera;
    public String info;
    public long time;
    public RSize resolution;

    public SearchEvent(int camera, String info, long time, RSize resolution) {
        this.camera = camera;
        this.info = info;
        this.time = time;
        this.resolution = resolution;
    }
}
