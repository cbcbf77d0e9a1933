/*
 * Builds a fixed set of camera panes with CameraPane.newInstance, each given its index from 0 to
 * paneCount minus one, and passes one listener or delegate to every pane in a single call.
 */
package com.zennenor.android.rasmobile.activity.overlay;

import android.content.Context;

import com.zennenor.android.rasmobile.activity.overlay.CameraPane.CameraRectListener;

import java.util.ArrayList;

public class CameraPaneList {

    private int paneCount = 0;
    private ArrayList<CameraPane> panes = new ArrayList<CameraPane>();

    private CameraPaneList(Context context, int paneCount) {
        this.paneCount = paneCount;

        if (!panes.isEmpty()) {
            return;
        }

        for (int i = 0; i < paneCount; ++i) {
            panes.add(CameraPane.newInstance(context, i));
        }
    }

    /**
     * The constructor is private, so this is the only way to obtain a list.
     */
    public static CameraPaneList create(Context context, int paneCount) {
        return new CameraPaneList(context, paneCount);
    }


    /**
     * Positions 0 to paneCount minus one return a pane and paneCount or higher returns null; a
     * negative position reaches ArrayList.get, which throws IndexOutOfBoundsException.
     */
    public CameraPane getPane(int position) {
        if (position < paneCount) {
            return panes.get(position);
        } else {
            return null;
        }
    }

    public void resetPanes() {
        for (CameraPane pane : panes) {
            pane.reset();
        }
    }

    /**
     * This and the setters below hand the same instance to every pane, so any state kept in that
     * instance is shared across panes.
     */
    public void setCameraRectDelegates(CameraRectListener corner) {
        for (CameraPane pane : panes) {
            pane.setCameraRectDelegate(corner);
        }
    }

    public void setOnScreenPaneListeners(CameraPane.OnScreenPaneListener listener) {
        for (CameraPane pane : panes) {
            pane.setOnScreenPaneListener(listener);
        }
    }

    public void setVideoRoiDelegates(VideoRoiDelegate videoRoiDelegate) {
        for (CameraPane pane : panes) {
            pane.setVideoRoiDelegate(videoRoiDelegate);
        }
    }

    public void setVideoScaleDelegates(VideoScaleDelegate videoScaleDelegate) {
        for (CameraPane pane : panes) {
            pane.setVideoScaleDelegate(videoScaleDelegate);
        }
    }

    public void setVideoScrollDelegates(ScrollDelegate scrollDelegate) {
        for (CameraPane pane : panes) {
            pane.setVideoScrollDelegate(scrollDelegate);
        }
    }
}
