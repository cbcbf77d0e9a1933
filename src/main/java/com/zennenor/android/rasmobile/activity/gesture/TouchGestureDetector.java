package com.zennenor.android.rasmobile.activity.gesture;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Follows one- and two-finger touch gestures on a view and reports each move with the point
 * where the gesture started, the second finger's point (null with one finger) and the first
 * finger's current point, and the end of the gesture with the centre of the last points.
 */
public class TouchGestureDetector {
    private final Context context;
    private GestureListener listener = null;

    private TouchPoint start = null;
    private TouchPoint end = null;
    private TouchPoint second = null;

    /**
     * A touch position in view pixels with the time it was taken.
     */
    public static class TouchPoint {
        private final PointF position;
        private final long time;

        public TouchPoint(float x, float y, long time) {
            this.position = new PointF(x, y);
            this.time = time;
        }

        public PointF getPosition() {
            return new PointF(position.x, position.y);
        }

    }

    public interface GestureListener {
        void onGestureMove(TouchPoint start, TouchPoint second, TouchPoint end);

        void onGestureEnd(TouchPoint center);
    }

    public TouchGestureDetector(Context context) {
        this.context = context;
    }

    public void setGestureListener(GestureListener listener) {
        this.listener = listener;
    }

    /**
     * Returns true while a gesture is followed.
     */
    public boolean handleTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            start = point(event, 0);
            end = start;
            second = null;
            return true;
        case MotionEvent.ACTION_POINTER_DOWN:
        case MotionEvent.ACTION_MOVE:
            if (start == null) {
                return false;
            }
            end = point(event, 0);
            second = event.getPointerCount() > 1 ? point(event, 1) : null;
            if (listener != null) {
                listener.onGestureMove(start, second, end);
            }
            return true;
        case MotionEvent.ACTION_POINTER_UP:
            // the gesture goes on with the fingers left; a lifted first finger ends the pinch
            if (event.getPointerCount() <= 2) {
                second = null;
            }
            return true;
        case MotionEvent.ACTION_UP:
            if (start == null) {
                return false;
            }
            end = point(event, 0);
            TouchPoint center = second == null ? end
                    : new TouchPoint((end.position.x + second.position.x) / 2,
                            (end.position.y + second.position.y) / 2, end.time);
            start = null;
            second = null;
            if (listener != null) {
                listener.onGestureEnd(center);
            }
            return true;
        case MotionEvent.ACTION_CANCEL:
            start = null;
            second = null;
            return false;
        default:
            return false;
        }
    }

    private static TouchPoint point(MotionEvent event, int index) {
        return new TouchPoint(event.getX(index), event.getY(index), event.getEventTime());
    }
}
