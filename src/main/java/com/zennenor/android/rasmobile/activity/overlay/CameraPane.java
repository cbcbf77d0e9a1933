/*
 * Stacks four children in a black FrameLayout, from bottom to top: a surface that draws the latest
 * frame, the camera overlay, the region-selection layer (hidden until the filter panel turns ROI
 * on) and the smart-filter panel at the right edge. Each touch event goes to two detectors: a
 * GestureDetector for taps, double taps and long presses, which are reported with the pane's
 * index, and a TouchGestureDetector for drags and two-finger pinches, which zoom and pan the
 * surface. Zoom and offset live in the surface; the pane keeps only the pinch baseline and the
 * last drag point between move events.
 */
package com.zennenor.android.rasmobile.activity.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zennenor.android.rasmobile.activity.gesture.TouchGestureDetector;
import com.zennenor.android.rasmobile.activity.smartfilter.SmartFilterView;
import com.zennenor.android.rasmobile.redx.PaneStatus;

/**
 * One video pane: the camera's frames (fitted to the video's ratio or filling the pane, with a
 * pinch zoom), the camera overlay (title, status, audio and talk icons), the smart-filter panel
 * and the region (ROI) selection layer. Taps, double taps, long presses and drags go to the
 * screen through its listener and delegates.
 */
public class CameraPane extends FrameLayout {
    /**
     * Sets the upper bound of the surface zoom; setZoom clamps each value into the range 1 to
     * this.
     */
    private static final float MAX_ZOOM = 4f;

    /**
     * Holds the pane number passed to each OnScreenPaneListener call.
     */
    private final int index;
    /**
     * A value of 0 is the single-pane layout: only then does a single tap ask for a ratio switch,
     * and only above 0 is the focus border drawn. The value also selects the overlay's text sizes.
     */
    private int layoutType = 0;
    private final VideoSurface surface;
    private final CameraOverlayView overlay;
    private final ZoomSelectionView roiSelection;
    private final SmartFilterView filterView;

    private OnScreenPaneListener paneListener = null;
    private CameraRectListener rectDelegate = null;
    private VideoRoiDelegate roiDelegate = null;
    private VideoScaleDelegate scaleDelegate = null;
    private ScrollDelegate scrollDelegate = null;
    private SmartFilterView.FilterListener filterListener = null;

    private final GestureDetector tapDetector;
    private final TouchGestureDetector moveDetector;
    /**
     * Holds the previous one-finger point of the current drag. It is null at the start of a drag
     * and after a pinch step, so the first move after either only records a point.
     */
    private TouchGestureDetector.TouchPoint lastPoint = null;
    /**
     * Holds the finger distance when the current pinch began; 0 or less means no pinch baseline
     * has been taken yet.
     */
    private float pinchDistance = 0;
    /**
     * Holds the surface zoom when the current pinch began; each pinch step scales it by the
     * distance ratio.
     */
    private float pinchZoom = 1f;
    private boolean focused = false;
    private final Paint focusPaint = new Paint();

    /**
     * Pane events for the grid: a double tap selects the pane, a tap in single view asks to
     * switch the video ratio, a long press asks for the menu.
     */
    public interface OnScreenPaneListener {
        void onPaneSelected(int pane);

        void onRatioToggleRequested(int page);

        void onOptionsRequested(int page);
    }

    /**
     * A region drawn on the pane, as corners in fractions of the view (x1 <= x2, y1 <= y2).
     */
    public interface CameraRectListener {
        void onRectSelected(float x1, float y1, float x2, float y2, int viewWidth, int viewHeight);

        void onRectSelectionEnd();
    }

    public static CameraPane newInstance(Context context, int index) {
        return new CameraPane(context, index);
    }

    private CameraPane(Context context, int index) {
        super(context);
        this.index = index;
        setBackgroundColor(Color.BLACK);

        surface = new VideoSurface(context);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        overlay = new CameraOverlayView(context);
        addView(overlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        roiSelection = new ZoomSelectionView(context);
        roiSelection.setVisibility(View.GONE);
        roiSelection.setListener(new CameraRectListener() {
            @Override
            public void onRectSelected(float x1, float y1, float x2, float y2, int viewWidth, int viewHeight) {
                // The region reaches the ROI delegate only while ROI is unlocked and the delegate
                // allows selection; the rect delegate gets every region either way.
                if (roiDelegate != null && !roiDelegate.isRoiLocked() && roiDelegate.canSelectRoi()) {
                    roiDelegate.onRoiSelected(x1, y1, x2, y2, viewWidth, viewHeight);
                }
                if (rectDelegate != null) {
                    rectDelegate.onRectSelected(x1, y1, x2, y2, viewWidth, viewHeight);
                }
            }

            @Override
            public void onRectSelectionEnd() {
                if (rectDelegate != null) {
                    rectDelegate.onRectSelectionEnd();
                }
            }
        });
        addView(roiSelection, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        filterView = new SmartFilterView(context, 100);
        filterView.setListener(new SmartFilterView.FilterListener() {
            @Override
            public void onStrengthChanged(int progress) {
                if (filterListener != null) {
                    filterListener.onStrengthChanged(progress);
                }
            }

            @Override
            public void onModeSelected(int mode) {
                if (filterListener != null) {
                    filterListener.onModeSelected(mode);
                }
            }

            // ROI on opens the selection layer; the screen re-applies its filter for it
            @Override
            public void onRoiOn() {
                // The layer is shown and the ROI delegate's onRoiRestored runs before the outer
                // filter listener hears of ROI on.
                roiSelection.setVisibility(View.VISIBLE);
                if (roiDelegate != null) {
                    roiDelegate.onRoiRestored();
                }
                if (filterListener != null) {
                    filterListener.onRoiOn();
                }
            }

            @Override
            public void onRoiOff() {
                roiSelection.setVisibility(View.GONE);
                if (filterListener != null) {
                    filterListener.onRoiOff();
                }
            }

            @Override
            public void onReset() {
                if (filterListener != null) {
                    filterListener.onReset();
                }
            }
        });
        // The panel starts hidden; setFilterShown(true) opens it.
        filterView.setShown(false);
        LayoutParams filterParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        filterParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        addView(filterView, filterParams);

        focusPaint.setStyle(Paint.Style.STROKE);
        focusPaint.setStrokeWidth(3f);
        focusPaint.setColor(Color.YELLOW);
        setWillNotDraw(false);

        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown is what lets the GestureDetector go on to report
                // taps, double taps and long presses for this touch.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // onSingleTapConfirmed fires only once a double tap is ruled out, so a double tap
                // selects the pane without also toggling the ratio.
                if (layoutType == 0 && paneListener != null) {
                    paneListener.onRatioToggleRequested(CameraPane.this.index);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (paneListener != null) {
                    paneListener.onPaneSelected(CameraPane.this.index);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (paneListener != null) {
                    paneListener.onOptionsRequested(CameraPane.this.index);
                }
            }
        });

        moveDetector = new TouchGestureDetector(context);
        moveDetector.setGestureListener(new TouchGestureDetector.GestureListener() {
            @Override
            public void onGestureMove(TouchGestureDetector.TouchPoint start, TouchGestureDetector.TouchPoint second,
                    TouchGestureDetector.TouchPoint end) {
                // With no scale delegate, or while it locks scaling, moves cause neither a pinch
                // nor a pan.
                if (scaleDelegate == null || scaleDelegate.isScaleLocked()) {
                    return;
                }
                // With two fingers the pane pinch-zooms about their midpoint; lastPoint is dropped
                // so a following one-finger drag starts fresh instead of jumping.
                if (second != null) {
                    pinch(end.getPosition(), second.getPosition());
                    lastPoint = null;
                    return;
                }
                // A one-finger move resets the pinch baseline, so a new pinch measures from its
                // own first distance.
                pinchDistance = 0;
                // a drag moves the zoomed view and goes to the screen as a touch-PTZ move
                if (lastPoint != null) {
                    PointF from = lastPoint.getPosition();
                    PointF to = end.getPosition();
                    // The surface ignores pan at zoom 1, but the delegate still receives the move.
                    surface.pan(to.x - from.x, to.y - from.y);
                    scaleDelegate.onScaleGesture(lastPoint, end);
                }
                lastPoint = end;
            }

            @Override
            public void onGestureEnd(TouchGestureDetector.TouchPoint center) {
                // Ending clears the drag point and the pinch baseline; the delegate is told even
                // when it locks scaling.
                lastPoint = null;
                pinchDistance = 0;
                if (scaleDelegate != null) {
                    scaleDelegate.onScaleEnd();
                }
            }
        });
    }

    /**
     * The first two-finger event only records the distance and the current zoom. Each later event
     * sets zoom to start zoom × distance / start distance about the midpoint: a pinch starting at
     * 200 px and zoom 1 that reaches 300 px gives zoom 1.5. This is only called from onGestureMove
     * after scaleDelegate was checked non-null.
     */
    private void pinch(PointF a, PointF b) {
        // While the delegate refuses scaling, nothing changes, including the baseline.
        if (!scaleDelegate.canScale()) {
            return;
        }
        float distance = (float) Math.hypot(a.x - b.x, a.y - b.y);
        if (pinchDistance <= 0) {
            pinchDistance = distance;
            pinchZoom = surface.zoom;
            return;
        }
        surface.setZoom(pinchZoom * distance / pinchDistance, (a.x + b.x) / 2, (a.y + b.y) / 2);
        if (isScaled()) {
            // Once zoomed in, the pane asks its parent not to intercept the touch stream, so later
            // moves keep reaching the pane and pan the video.
            ViewGroup parent = (ViewGroup) getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event, and the pane returns true so it keeps receiving the rest
        // of the gesture.
        tapDetector.onTouchEvent(event);
        moveDetector.handleTouchEvent(event);
        // The request is repeated on every event because a disallow request lasts only until the
        // current gesture ends.
        if (isScaled() && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The border is drawn after the children so it sits over the video and overlay; the 1 px
        // inset keeps most of the 3 px stroke inside the view.
        if (focused && layoutType > 0) {
            canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, focusPaint);
        }
    }

    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
        // The text sizes come from PagedLayout's per-layout font size, and the overlay then
        // recomputes its text layout.
        overlay.setTextSizes(PagedLayout.LayoutHelper.getLayoutFontSize(layoutType));
        overlay.updateTextLayout();
    }

    public CameraOverlayView getCameraOverlay() {
        return overlay;
    }

    /** Back to a fresh pane: no frame, no zoom, filter and region closed, plain overlay. */
    public void reset() {
        // Clears the frame first so the surface stops drawing the old picture; closeFilter also
        // hides the region layer. The pane ends in the not-connected look with the focus border
        // off.
        surface.setFrame(null);
        resetZoom();
        closeFilter();
        overlay.reset();
        overlay.setAudioVisible(false);
        overlay.setMicVisible(false);
        overlay.showNotConnected();
        setFocused(false);
    }

    public void setCameraRectDelegate(CameraRectListener corner) {
        rectDelegate = corner;
    }

    public void setOnScreenPaneListener(OnScreenPaneListener listener) {
        paneListener = listener;
    }

    public void setVideoRoiDelegate(VideoRoiDelegate delegate) {
        roiDelegate = delegate;
    }

    public void setVideoScaleDelegate(VideoScaleDelegate delegate) {
        scaleDelegate = delegate;
    }

    public void setVideoScrollDelegate(ScrollDelegate delegate) {
        scrollDelegate = delegate;
    }

    public void setFilterListener(SmartFilterView.FilterListener listener) {
        filterListener = listener;
    }

    public void showFrame(Bitmap frame) {
        surface.setFrame(frame);
    }

    public Bitmap getFrame() {
        return surface.frame;
    }

    public void setStatus(PaneStatus status) {
        // Maps each pane status to one overlay look; any status not listed here gets a blank
        // overlay.
        switch (status) {
        case ACTIVE:
            overlay.showLive();
            break;
        case NO_VIDEO:
            overlay.showNoVideo();
            break;
        case NOT_CONNECTED:
            overlay.showNotConnected();
            break;
        case COVERT:
            overlay.showCovert();
            break;
        default:
            overlay.showBlank();
            break;
        }
    }

    public boolean isScaled() {
        // Zoom is clamped to at least 1, so any value above 1 means zoomed in.
        return surface.zoom > 1f;
    }

    public void resetZoom() {
        // Zoom 1 also zeroes the pan offset in setZoom, and clearing pinchDistance makes a pinch
        // in progress take a new baseline.
        surface.setZoom(1f, 0, 0);
        pinchDistance = 0;
    }

    /** Switches between the video's own ratio and filling the pane. */
    public void toggleAspectRatio() {
        // Read in the surface's onDraw: true letterboxes the frame to its own ratio, and false
        // stretches it over the whole pane.
        surface.fitVideo = !surface.fitVideo;
        surface.invalidate();
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
        invalidate();
    }

    /** Shows the smart-filter panel, or closes it with its region. */
    public void setFilterShown(boolean shown) {
        if (shown) {
            filterView.setShown(true);
        } else {
            closeFilter();
        }
    }

    /** Hides the region layer; the filter panel stays as it is. */
    public void closeRoi() {
        roiSelection.setVisibility(View.GONE);
    }

    /** Puts the filter panel back to auto, strength 100, and hides it. */
    public void closeFilter() {
        filterView.reset();
        closeRoi();
    }

    /**
     * Draws the current frame fitted or stretched into the view, with zoom and pan.
     */
    private static class VideoSurface extends View {
        /**
         * A null or recycled bitmap draws nothing, leaving the pane's black background.
         */
        private Bitmap frame = null;
        private boolean fitVideo = true;
        private float zoom = 1f;
        /**
         * The offsets are the top-left translation in view pixels; after clamp they always lie
         * between view size − view size × zoom and 0.
         */
        private float offsetX = 0;
        private float offsetY = 0;
        private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

        VideoSurface(Context context) {
            super(context);
        }

        void setFrame(Bitmap frame) {
            this.frame = frame;
            invalidate();
        }

        /** Zoom 1 to 4 about a point of the view. */
        void setZoom(float value, float pivotX, float pivotY) {
            float z = Math.max(1f, Math.min(MAX_ZOOM, value));
            if (z == 1f) {
                offsetX = 0;
                offsetY = 0;
            } else {
                // Keeps the content point under the pivot fixed. Zooming from 1 to 2 about x = 100
                // with offset 0 gives offset 100 − 100 × 2 = −100, so content x 100 is still drawn
                // at 100.
                offsetX = pivotX - (pivotX - offsetX) * z / zoom;
                offsetY = pivotY - (pivotY - offsetY) * z / zoom;
            }
            zoom = z;
            clamp();
            invalidate();
        }

        void pan(float dx, float dy) {
            // At zoom 1 panning does nothing, which leaves the offset at 0.
            if (zoom > 1f) {
                offsetX += dx;
                offsetY += dy;
                clamp();
                invalidate();
            }
        }

        private void clamp() {
            // Keeps the scaled view covering the pane: at width 400 and zoom 2, offsetX stays
            // between −400 and 0.
            offsetX = Math.min(0, Math.max(getWidth() - getWidth() * zoom, offsetX));
            offsetY = Math.min(0, Math.max(getHeight() - getHeight() * zoom, offsetY));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Bitmap f = frame;
            if (f == null || f.isRecycled()) {
                return;
            }
            float w = getWidth();
            float h = getHeight();
            RectF dest = new RectF(0, 0, w, h);
            // Fitting compares the frame's ratio with the view's. A wider frame spans the full
            // width with bars above and below; otherwise it spans the full height with bars at the
            // sides. A 1920×1080 frame in a 400×400 view has ratio 1.78 > 1, so it is 225 px high,
            // from 87.5 to 312.5.
            if (fitVideo && f.getHeight() > 0 && h > 0) {
                float videoRatio = (float) f.getWidth() / f.getHeight();
                if (videoRatio > w / h) {
                    float fh = w / videoRatio;
                    dest.set(0, (h - fh) / 2, w, (h + fh) / 2);
                } else {
                    float fw = h * videoRatio;
                    dest.set((w - fw) / 2, 0, (w + fw) / 2, h);
                }
            }
            // Translating before scaling puts content point p at offset + p × zoom, the mapping
            // that setZoom and clamp rely on; restore undoes it for later drawing.
            canvas.save();
            canvas.translate(offsetX, offsetY);
            canvas.scale(zoom, zoom);
            canvas.drawBitmap(f, null, dest, paint);
            canvas.restore();
        }
    }
}
