package com.zennenor.android.rasmobile.redx;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.zennenor.android.rasmobile.activity.overlay.ChannelRegistry;
import com.zennenor.android.rasmobile.activity.overlay.ImageSaver;
import com.zennenor.android.redx.RSize;
import com.zennenor.android.redx.RVideoDewarpInfo;
import com.zennenor.android.redx.util.PeerMemory;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's renderer over the engine's frames. Each video screen prepares a render channel (the
 * id its VideoLayout is built on); the session managers hand every decoded frame to
 * deliverFrame, which turns it into a bitmap, applies the channel's smart filter (mode, strength
 * and region) and shows it in the panes of that channel that show the camera. The screen hears
 * about each frame, pane status changes and dewarp information through its RenderListener.
 */
public class RRendererWrapper {
    private static final String TAG = "RRendererWrapper";
    private static RRendererWrapper instance = null;

    private final SparseArray<Renderer> renderers = new SparseArray<Renderer>();
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private int videoWidth = 0;
    private int videoHeight = 0;

    public interface RenderListener {
        /** Called on the UI thread; the others on the session's thread. */
        void onPaneStatusChanged(int pane, int status);

        /** A frame of the camera: its engine memory handle, its length in bytes and its size. */
        void onVideoFrame(int pane, long frame, int length, RSize size);

        void onDewarpInfo(int pane, RVideoDewarpInfo info);
    }

    /**
     * The renderer of one channel: its listener, its filter and what it has shown per camera.
     */
    public static class Renderer {
        private final int channelId;
        private volatile boolean running = true;
        private volatile RenderListener listener = null;
        private int filterMode = -1;
        private int filterLevel = 100;
        private final float[] roi = new float[4];
        private final SparseArray<Long> lastFrameTimes = new SparseArray<Long>();
        private final SparseArray<Integer> cameraStates = new SparseArray<Integer>();
        private final SparseArray<Bitmap> lastFrames = new SparseArray<Bitmap>();
        private final SparseArray<RVideoDewarpInfo> dewarpInfos = new SparseArray<RVideoDewarpInfo>();

        Renderer(int channelId) {
            this.channelId = channelId;
        }

        /** True when a frame of the camera was shown in the last two seconds. */
        public synchronized boolean isDisplaying(int camera) {
            Long time = lastFrameTimes.get(camera);
            return running && time != null && System.currentTimeMillis() - time < 2000;
        }

        /** The PaneStatus value of the camera's pane. */
        public synchronized int getCameraState(int camera) {
            Integer state = cameraStates.get(camera);
            return state == null ? PaneStatus.BLANK.value() : state;
        }

        /**
         * True while it runs for a camera with dewarp (fisheye) information: the renderer's own
         * filter moves the dewarped view. Other cameras need the screen's smart filter.
         */
        public synchronized boolean isSmartFilterSupported(int camera) {
            return running && dewarpInfos.get(camera) != null;
        }

        /** Stops rendering and forgets the frames until a listener is set again. */
        public void release() {
            running = false;
            synchronized (this) {
                lastFrames.clear();
                lastFrameTimes.clear();
                cameraStates.clear();
                dewarpInfos.clear();
            }
        }

        synchronized Bitmap getLastFrame(int camera) {
            return lastFrames.get(camera);
        }

        /** Applies the filter to a copy of the frame, inside the region when one is set. */
        synchronized Bitmap filter(Bitmap frame) {
            if (filterMode < 0) {
                return frame;
            }
            Bitmap out = frame.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(out);
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(filterMatrix(filterMode, filterLevel)));
            Rect area = new Rect(0, 0, frame.getWidth(), frame.getHeight());
            if (roi[2] > 0 && roi[3] > 0) {
                area = new Rect((int) (roi[0] * frame.getWidth()), (int) (roi[1] * frame.getHeight()),
                        (int) ((roi[0] + roi[2]) * frame.getWidth()), (int) ((roi[1] + roi[3]) * frame.getHeight()));
            }
            canvas.drawBitmap(frame, area, area, paint);
            return out;
        }

        /**
         * Strength 0..200 with 100 the middle. Auto (0) raises contrast, defog (1) contrast and
         * saturation, low light (2, and any other mode) brightness.
         */
        private static ColorMatrix filterMatrix(int mode, int level) {
            float s = level / 100f;
            ColorMatrix matrix = new ColorMatrix();
            if (mode == 0 || mode == 1) {
                float contrast = 1f + 0.3f * s;
                float shift = 128f * (1f - contrast);
                matrix.set(new float[] { contrast, 0, 0, 0, shift, 0, contrast, 0, 0, shift, 0, 0, contrast, 0, shift,
                        0, 0, 0, 1, 0 });
                if (mode == 1) {
                    ColorMatrix saturation = new ColorMatrix();
                    saturation.setSaturation(1f + 0.5f * s);
                    matrix.postConcat(saturation);
                }
            } else {
                float gain = 1f + 0.6f * s;
                matrix.setScale(gain, gain, gain, 1f);
            }
            return matrix;
        }
    }

    public static synchronized RRendererWrapper getInstance() {
        if (instance == null) {
            instance = new RRendererWrapper();
        }
        return instance;
    }

    /** Gets the channel ready to render; a channel prepared again starts afresh. */
    public synchronized void prepareChannel(int channelId) {
        renderers.put(channelId, new Renderer(channelId));
    }

    /** Stops the channel's rendering; the renderer stays until it is released. */
    public void detach(int channelId) {
        Renderer renderer = getRenderer(channelId);
        if (renderer != null) {
            renderer.running = false;
            renderer.listener = null;
        }
    }

    /** The channel's renderer, or null when the channel was not prepared or was released. */
    public synchronized Renderer getRenderer(int channelId) {
        return renderers.get(channelId);
    }

    private synchronized List<Renderer> running() {
        List<Renderer> list = new ArrayList<Renderer>();
        for (int i = 0; i < renderers.size(); i++) {
            if (renderers.valueAt(i).running) {
                list.add(renderers.valueAt(i));
            }
        }
        return list;
    }

    /** A listener (re)starts the channel's rendering; null only stops the reports. */
    public void setListener(int channelId, RenderListener listener) {
        Renderer renderer = getRenderer(channelId);
        if (renderer != null) {
            renderer.listener = listener;
            if (listener != null) {
                renderer.running = true;
            }
        }
    }

    /** -1 turns the filter off; 0 auto, 1 defog, 2 low light. */
    public void setFilterMode(int channelId, int mode) {
        Renderer renderer = getRenderer(channelId);
        if (renderer != null) {
            synchronized (renderer) {
                renderer.filterMode = mode;
            }
        }
    }

    /** Turns the channel's filter off: no mode, middle strength, no region. */
    public void clearFilter(int channelId) {
        setFilterMode(channelId, -1);
        setFilterLevel(channelId, (byte) 100);
        setRoi(channelId, 0, 0, 0, 0, 0, 0);
    }

    /** Strength 0..200, passed as a byte: it is read back unsigned. */
    public void setFilterLevel(int channelId, byte level) {
        Renderer renderer = getRenderer(channelId);
        if (renderer != null) {
            synchronized (renderer) {
                renderer.filterLevel = level & 0xFF;
            }
        }
    }

    /**
     * The filter region as origin and size in fractions of the frame; a zero size filters the
     * whole frame. Only region 0 exists; the aspect ratio is the selecting view's.
     */
    public void setRoi(int channelId, int index, float x, float y, float width, float height, float aspectRatio) {
        Renderer renderer = getRenderer(channelId);
        if (renderer != null && index == 0) {
            synchronized (renderer) {
                renderer.roi[0] = x;
                renderer.roi[1] = y;
                renderer.roi[2] = width;
                renderer.roi[3] = height;
            }
        }
    }

    /** Size of the video frames last reported by a session. */
    public synchronized void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    /** Shows the camera's last frame again in every running channel. */
    public void requestRender(int camera) {
        for (Renderer renderer : running()) {
            Bitmap frame = renderer.getLastFrame(camera);
            if (frame != null) {
                show(renderer, camera, renderer.filter(frame));
            }
        }
    }

    /**
     * A frame of the camera from a session: RGBA bytes in engine memory. Called on the session's
     * thread; the listeners hear about it there, the panes are updated on the UI thread.
     */
    public void deliverFrame(int camera, long frame, RSize size) {
        List<Renderer> targets = running();
        if (targets.isEmpty()) {
            return;
        }
        int length = size.getWidth() * size.getHeight() * 4;
        Bitmap bitmap = Bitmap.createBitmap(size.getWidth(), size.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(PeerMemory.allocateByteArray(frame, length)));

        for (Renderer renderer : targets) {
            boolean changed;
            synchronized (renderer) {
                renderer.lastFrames.put(camera, bitmap);
                renderer.lastFrameTimes.put(camera, System.currentTimeMillis());
                Integer old = renderer.cameraStates.get(camera);
                changed = old == null || old != PaneStatus.ACTIVE.value();
                renderer.cameraStates.put(camera, PaneStatus.ACTIVE.value());
            }
            RenderListener listener = renderer.listener;
            if (listener != null) {
                if (changed) {
                    reportStatus(renderer, camera, PaneStatus.ACTIVE);
                }
                listener.onVideoFrame(camera, frame, length, size);
            }
            show(renderer, camera, renderer.filter(bitmap));
        }
    }

    /** Pane status changes reach the listener on the UI thread, as they change views. */
    private void reportStatus(final Renderer renderer, final int camera, final PaneStatus status) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                RenderListener listener = renderer.listener;
                if (renderer.running && listener != null) {
                    listener.onPaneStatusChanged(camera, status.value());
                }
            }
        });
    }

    /**
     * Puts the camera's panes back to their plain (unzoomed) view in every running channel; at
     * once when called on the UI thread.
     */
    public void resetZoom(final int camera) {
        for (final Renderer renderer : running()) {
            Runnable reset = new Runnable() {
                @Override
                public void run() {
                    ImageSaver saver = ChannelRegistry.getInstance().get(renderer.channelId);
                    if (saver != null) {
                        saver.resetZoom(camera);
                    }
                }
            };
            if (Looper.myLooper() == Looper.getMainLooper()) {
                reset.run();
            } else {
                uiHandler.post(reset);
            }
        }
    }

    private void show(final Renderer renderer, final int camera, final Bitmap frame) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ImageSaver saver = ChannelRegistry.getInstance().get(renderer.channelId);
                if (renderer.running && saver != null) {
                    saver.showFrame(camera, frame);
                }
            }
        });
    }
}
