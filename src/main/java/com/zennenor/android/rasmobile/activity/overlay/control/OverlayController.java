package com.zennenor.android.rasmobile.activity.overlay.control;

import android.content.Context;

import com.zennenor.android.rasmobile.activity.overlay.CameraPane;
import com.zennenor.android.rasmobile.activity.overlay.ChannelRegistry;
import com.zennenor.android.rasmobile.activity.overlay.ImageSaver;
import com.zennenor.android.rasmobile.activity.overlay.PagedLayout;
import com.zennenor.android.rasmobile.activity.overlay.RectGestureSource;

/**
 * Keeps the overlays of a channel's panes in step with the page in view: which pane is focused
 * (outlined in grids) and which camera's audio icon is on.
 */
public class OverlayController implements RectGestureSource.CaptureCallbacks {
    private Context context = null;
    private int channelId = 0;
    private int focusedPane = -1;
    private int audioCamera = -1;
    private int[] pageCameras = null;

    /** focusedPane is the pane focused until another is chosen (-1 for none). */
    public void init(Context context, int channelId, int focusedPane) {
        this.context = context;
        this.channelId = channelId;
        this.focusedPane = focusedPane;
    }

    private ImageSaver saver() {
        return ChannelRegistry.getInstance().get(channelId);
    }

    /** The page now in view and the cameras it shows (null when unknown). */
    public void bindPage(PagedLayout page, int[] cameraMapping) {
        pageCameras = cameraMapping == null ? null : cameraMapping.clone();
        ImageSaver saver = saver();
        if (saver == null) {
            return;
        }
        saver.setFocusedPane(focusedPane);
        saver.applyLevel(page.getVideoPageType());
    }

    /** Applies the focus and audio icon to a pane just placed in a page. */
    public void refreshPane(int pane) {
        ImageSaver saver = saver();
        CameraPane p = saver == null ? null : saver.getPane(pane);
        if (p == null) {
            return;
        }
        p.setFocused(pane == focusedPane);
        p.getCameraOverlay().setAudioVisible(audioCamera >= 0 && saver.getCameraOfPane(pane) == audioCamera);
    }

    public void focusPane(int pane) {
        focusedPane = pane;
        ImageSaver saver = saver();
        if (saver != null) {
            saver.setFocusedPane(pane);
        }
    }

    /** Focuses the first pane that shows the camera. */
    public void focusCamera(int camera) {
        ImageSaver saver = saver();
        if (saver != null) {
            focusPane(saver.getPaneOfCamera(camera));
        }
    }

    /** Audio on shows the icon on the camera's panes (-1: none); off hides every icon. */
    public void updateAudio(boolean on, int camera) {
        audioCamera = on ? camera : -1;
        ImageSaver saver = saver();
        if (saver == null) {
            return;
        }
        saver.applyAudio(false);
        saver.setAudioOn(on);
        if (audioCamera >= 0) {
            saver.setListenIndicator(audioCamera, true);
        }
    }

    /** A snapshot starts: the focus outline is taken off. */
    @Override
    public void onReset(int pane) {
        focusPane(-1);
    }

    public void reset() {
        focusedPane = -1;
        audioCamera = -1;
        pageCameras = null;
        ImageSaver saver = saver();
        if (saver != null) {
            saver.setFocusedPane(-1);
            saver.applyAudio(false);
        }
    }

}
