package com.zennenor.android.rasmobile.activity.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zennenor.android.rasmobile.activity.overlay.control.OverlayController;
import com.zennenor.android.rasmobile.activity.smartfilter.SmartFilterView;
import com.zennenor.android.rasmobile.data.SearchEvent;
import com.zennenor.android.rasmobile.redx.PaneStatus;
import com.zennenor.android.redx.RVideoDewarpInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The panes of one render channel: pane i shows camera cameras[i]. It places the panes in the
 * pages of the VideoLayout, answers which panes and cameras a page holds, shows frames, status
 * and indicators on them and hands the screen's listener and delegates to every pane.
 */
public class ImageSaver {
    private final Context context;
    private final int channelId;
    private int[] cameras = new int[0];
    private CameraPaneList panes = null;
    private String[] cameraNames = new String[0];
    private String[] cameraLabels = new String[0];
    private boolean labelWithName = false;
    private final SimpleDateFormat searchTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private boolean audioOn = true;
    private boolean started = false;
    private int mode = 0;

    private CameraPane.OnScreenPaneListener paneListener = null;
    private VideoScaleDelegate scaleDelegate = null;
    private VideoRoiDelegate roiDelegate = null;
    private ScrollDelegate scrollDelegate = null;
    private OverlayController overlayController = null;
    private CaptureListener captureCallback = null;

    /**
     * The result of a snapshot: whether it was saved, and the file's path.
     */
    public interface CaptureListener {
        void onCaptured(boolean success, String filePath);
    }

    /**
     * What a snapshot is taken of: the camera (shown as page index + 1 in the file name), the
     * time, and the size in pixels the picture is saved in.
     */
    public static class PageFrame {
        private final int pageIndex;
        private final long timestamp;
        private final Point position;

        public PageFrame(int pageIndex, long timestamp, Point size) {
            this.pageIndex = pageIndex;
            this.timestamp = timestamp;
            this.position = size;
        }

        public Point getPosition() {
            return position;
        }

        public int getPageIndex() {
            return pageIndex;
        }

        public long getTimestamp() {
            return timestamp;
        }
    }

    public ImageSaver(Context context, int channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    // ---- cameras and panes

    /** One pane per camera; the old panes are dropped. */
    public void setCameras(int[] cameras) {
        this.cameras = cameras.clone();
        panes = CameraPaneList.create(context, cameras.length);
        panes.resetPanes();
        panes.setOnScreenPaneListeners(paneListener);
        panes.setVideoScaleDelegates(scaleDelegate);
        panes.setVideoRoiDelegates(roiDelegate);
        panes.setVideoScrollDelegates(scrollDelegate);
        applyNames();
    }

    /** Detaches every pane from its page and forgets the cameras. */
    public void clear() {
        for (int i = 0; i < cameras.length; i++) {
            removePane(i);
        }
        cameras = new int[0];
        panes = null;
    }

    public CameraPane getPane(int pane) {
        return panes == null || pane < 0 ? null : panes.getPane(pane);
    }

    public int getCameraOfPane(int pane) {
        return pane >= 0 && pane < cameras.length ? cameras[pane] : -1;
    }

    /** Places the pane in a page cell; pane ids past the last camera stay empty. */
    public void addPane(int id, int layoutType, PagedLayout parent, FrameLayout.LayoutParams lp) {
        CameraPane pane = getPane(id);
        if (pane == null) {
            return;
        }
        ViewGroup old = (ViewGroup) pane.getParent();
        if (old != null) {
            old.removeView(pane);
        }
        pane.setLayoutType(layoutType);
        parent.addView(pane, lp);
        if (overlayController != null) {
            overlayController.refreshPane(id);
        }
    }

    public void removePane(int id) {
        CameraPane pane = getPane(id);
        if (pane != null && pane.getParent() != null) {
            ((ViewGroup) pane.getParent()).removeView(pane);
        }
    }

    public void setPaneLayout(int id, FrameLayout.LayoutParams lp) {
        CameraPane pane = getPane(id);
        if (pane != null) {
            pane.setLayoutParams(lp);
        }
    }

    private int capacity(int pageType) {
        return PageMetrics.getPageLayout(pageType).capacity;
    }

    public int getFirstPane(int pageType, int page) {
        return page * capacity(pageType);
    }

    public int getFirstCamera(int pageType, int page) {
        int camera = getCameraOfPane(getFirstPane(pageType, page));
        return camera < 0 ? 0 : camera;
    }

    /** The panes of the page that have a camera. */
    public int[] getPaneList(int pageType, int page) {
        int first = getFirstPane(pageType, page);
        int count = Math.max(0, Math.min(capacity(pageType), cameras.length - first));
        int[] list = new int[count];
        for (int i = 0; i < count; i++) {
            list[i] = first + i;
        }
        return list;
    }

    public int[] getCameraList(int pageType, int page) {
        int[] list = getPaneList(pageType, page);
        for (int i = 0; i < list.length; i++) {
            list[i] = cameras[list[i]];
        }
        return list;
    }

    public int getCameraCountAt(int pageType, int pageOffset) {
        return getPaneList(pageType, pageOffset).length;
    }

    public int getPaneOfCamera(int camera) {
        for (int i = 0; i < cameras.length; i++) {
            if (cameras[i] == camera) {
                return i;
            }
        }
        return -1;
    }

    // ---- listeners and delegates

    public void setOnScreenPaneListener(CameraPane.OnScreenPaneListener listener) {
        paneListener = listener;
        if (panes != null) {
            panes.setOnScreenPaneListeners(listener);
        }
    }

    public void setVideoScaleDelegate(VideoScaleDelegate delegate) {
        scaleDelegate = delegate;
        if (panes != null) {
            panes.setVideoScaleDelegates(delegate);
        }
    }

    public void setVideoRoiDelegate(VideoRoiDelegate delegate) {
        roiDelegate = delegate;
        if (panes != null) {
            panes.setVideoRoiDelegates(delegate);
        }
    }

    public void setVideoScrollDelegate(ScrollDelegate delegate) {
        scrollDelegate = delegate;
        if (panes != null) {
            panes.setVideoScrollDelegates(delegate);
        }
    }

    public void setOverlayController(OverlayController controller) {
        overlayController = controller;
    }

    public void setCaptureCallback(CaptureListener callback) {
        captureCallback = callback;
    }

    /** The camera's panes send their smart-filter events to the listener. */
    public void setFilterListener(int camera, SmartFilterView.FilterListener listener) {
        for (int i = 0; i < cameras.length; i++) {
            CameraPane pane = getPane(i);
            if (pane != null && cameras[i] == camera) {
                pane.setFilterListener(listener);
            }
        }
    }

    // ---- what the panes show

    public void showFrame(int camera, Bitmap frame) {
        for (int i = 0; i < cameras.length; i++) {
            CameraPane pane = getPane(i);
            if (pane != null && cameras[i] == camera) {
                pane.showFrame(frame);
            }
        }
    }

    public void setPaneStatus(int pane, PaneStatus status) {
        CameraPane p = getPane(pane);
        if (p != null) {
            p.setStatus(status);
        }
    }

    public void setPaneStatuses(PaneStatus[] states) {
        for (int i = 0; i < states.length; i++) {
            setPaneStatus(i, states[i]);
        }
    }

    /** Shows the dewarp (fisheye) set-up arrived for the pane's camera by showing it live. */
    public void setDewarpInfo(int pane, RVideoDewarpInfo info) {
        CameraPane p = getPane(pane);
        if (p != null && info != null) {
            p.setStatus(PaneStatus.ACTIVE);
        }
    }

    public void setCameraNames(String[] names) {
        cameraNames = names == null ? new String[0] : names.clone();
        applyNames();
    }

    /** Labels for the info line of each camera (see CameraOverlayView.setCameraInfo). */
    public void setCameraLabels(String[] labels) {
        cameraLabels = labels == null ? new String[0] : labels.clone();
        applyNames();
    }

    public void setLabelWithName(boolean labelWithName) {
        this.labelWithName = labelWithName;
        applyNames();
    }

    private void applyNames() {
        for (int i = 0; i < cameras.length; i++) {
            CameraPane pane = getPane(i);
            if (pane == null) {
                continue;
            }
            int camera = cameras[i];
            if (camera < cameraNames.length) {
                pane.getCameraOverlay().setCameraTitle(cameraNames[camera]);
            }
            if (camera < cameraLabels.length) {
                pane.getCameraOverlay().setCameraInfo(cameraLabels[camera], "");
            }
            pane.getCameraOverlay().setLabelWithName(labelWithName);
        }
    }

    /** The camera's info line: its label beside the given detail (e.g. the frame size). */
    public void setCameraDetail(int camera, String detail) {
        String label = camera >= 0 && camera < cameraLabels.length ? cameraLabels[camera] : "";
        for (int i = 0; i < cameras.length; i++) {
            CameraPane pane = getPane(i);
            if (pane != null && cameras[i] == camera) {
                pane.getCameraOverlay().setCameraInfo(label, detail);
            }
        }
    }

    public void applyStringOption(int camera, String value) {
        setCameraDetail(camera, value);
    }

    public void applyFlagOption(int camera, boolean enable) {
        for (int i = 0; i < cameras.length; i++) {
            CameraPane pane = getPane(i);
            if (pane != null && cameras[i] == camera) {
                pane.getCameraOverlay().setLabelWithName(enable);
            }
        }
    }

    /** Shows the searched event's camera as live video, its info line the frame's recorded date and time. */
    public void setSearchEvent(SearchEvent event) {
        if (event != null) {
            int pane = getPaneOfCamera(event.camera);
            setPaneStatus(pane, PaneStatus.ACTIVE);
            CameraPane p = getPane(pane);
            if (p != null) {
                p.getCameraOverlay().setCameraInfo(event.info, searchTimeFormat.format(new Date(event.time)));
            }
        }
    }

    public void setAudioOn(boolean on) {
        audioOn = on;
    }

    /** Shows or hides the audio icon on every pane. */
    public void applyAudio(boolean on) {
        setAudioOn(on);
        for (int i = 0; i < cameras.length; i++) {
            CameraPane pane = getPane(i);
            if (pane != null) {
                pane.getCameraOverlay().setAudioVisible(on);
            }
        }
    }

    public void setListenIndicator(int camera, boolean on) {
        for (int i = 0; i < cameras.length; i++) {
            CameraPane pane = getPane(i);
            if (pane != null && cameras[i] == camera) {
                pane.getCameraOverlay().setAudioVisible(on);
            }
        }
    }

    public void setTalkIndicator(int camera, boolean on) {
        for (int i = 0; i < cameras.length; i++) {
            CameraPane pane = getPane(i);
            if (pane != null && cameras[i] == camera) {
                pane.getCameraOverlay().setMicVisible(on);
            }
        }
    }

    public void applyFlagAt(int pane, boolean enable) {
        CameraPane p = getPane(pane);
        if (p != null) {
            p.getCameraOverlay().setContentVisible(enable);
        }
    }

    /** Shows or hides the title and info layer of every pane. */
    public void applyFlag(boolean enable) {
        for (int i = 0; i < cameras.length; i++) {
            applyFlagAt(i, enable);
        }
    }

    /** PaneStatus values, pane by pane. */
    public void applyIntArray(int[] value) {
        for (int i = 0; i < value.length; i++) {
            setPaneStatus(i, PaneStatus.fromInt(value[i]));
        }
    }

    public void applyCameraAt(int pane) {
        if (overlayController != null) {
            overlayController.focusPane(pane);
        }
    }

    /** Mode 2 is PTZ: the camera's panes show the PTZ label. */
    public void applyCameraPane(int camera, int mode) {
        for (int i = 0; i < cameras.length; i++) {
            CameraPane pane = getPane(i);
            if (pane != null && cameras[i] == camera) {
                pane.getCameraOverlay().setPTZ(mode == 2);
            }
        }
    }

    /** True while a snapshot is being taken. */
    public boolean isRecording() {
        return captureCallback != null;
    }

    public void applyDisplayAt(int pane) {
        setPaneStatus(pane, PaneStatus.ACTIVE);
    }

    public void applyEnabledAt(int pane) {
        setPaneStatus(pane, PaneStatus.BLANK);
    }

    public void start() {
        started = true;
        for (int i = 0; i < cameras.length; i++) {
            setPaneStatus(i, PaneStatus.NOT_CONNECTED);
        }
    }

    public void applyMode(int mode) {
        this.mode = mode;
    }

    public void refresh() {
        for (int i = 0; i < cameras.length; i++) {
            CameraPane pane = getPane(i);
            if (pane != null) {
                pane.invalidate();
            }
        }
    }

    /** Marks the pane as waiting for its camera again. */
    public void applyState(int pane) {
        setPaneStatus(pane, PaneStatus.NOT_CONNECTED);
    }

    /** Text size of every overlay for a layout type. */
    public void applyLevel(int level) {
        for (int i = 0; i < cameras.length; i++) {
            CameraPane pane = getPane(i);
            if (pane != null) {
                pane.getCameraOverlay().setTextSizes(PagedLayout.LayoutHelper.getLayoutFontSize(level));
            }
        }
    }

    /** Every pane back to a fresh state. */
    public void reset() {
        if (panes != null) {
            panes.resetPanes();
        }
        applyNames();
    }

    // ---- zoom, ratio and filter

    public boolean isScaled(int pane) {
        CameraPane p = getPane(pane);
        return p != null && p.isScaled();
    }

    public void resetZoom(int camera) {
        for (int i = 0; i < cameras.length; i++) {
            CameraPane pane = getPane(i);
            if (pane != null && cameras[i] == camera) {
                pane.resetZoom();
            }
        }
    }

    public void toggleAspectRatio(int pane) {
        CameraPane p = getPane(pane);
        if (p != null) {
            p.toggleAspectRatio();
        }
    }

    /** Shows or closes the smart-filter panel of the pane. */
    public void setFilterShown(int pane, boolean shown) {
        CameraPane p = getPane(pane);
        if (p != null) {
            p.setFilterShown(shown);
        }
    }

    /** Closes the region layer of every pane. */
    public void closeRoi() {
        for (int i = 0; i < cameras.length; i++) {
            CameraPane pane = getPane(i);
            if (pane != null) {
                pane.closeRoi();
            }
        }
    }

    /** The camera's panes: filter panel put back to its start and hidden. */
    public void closeFilter(int camera) {
        for (int i = 0; i < cameras.length; i++) {
            CameraPane pane = getPane(i);
            if (pane != null && cameras[i] == camera) {
                pane.closeFilter();
            }
        }
    }

    public void setFocusedPane(int focused) {
        for (int i = 0; i < cameras.length; i++) {
            CameraPane pane = getPane(i);
            if (pane != null) {
                pane.setFocused(i == focused);
            }
        }
    }

    /** What a snapshot of the pane's camera is taken of, saved at the size of its last frame. */
    public PageFrame getPageFrame(int camera) {
        Point size = new Point(0, 0);
        int pane = getPaneOfCamera(camera);
        CameraPane p = getPane(pane);
        if (p != null && p.getFrame() != null) {
            size.set(p.getFrame().getWidth(), p.getFrame().getHeight());
        }
        return new PageFrame(camera, System.currentTimeMillis(), size);
    }
}
